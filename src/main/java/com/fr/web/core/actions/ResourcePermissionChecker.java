package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The checks of the designers' file requests: a resource is read from inside resources/ only, and a file whose lock
 * one designer holds is written by no other.
 */
public class ResourcePermissionChecker {

    private ResourcePermissionChecker() {
    }

    /**
     * Writes the configuration file of resources/ that the request names (resource).
     */
    public static void openResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        InputStream in = resource == null || hasParentSegment(resource) ? null : FRContext.getCurrentEnv().readResource(resource);
        if (in == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No such resource: " + resource);
            return;
        }
        try {
            OutputStream out = res.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * Gives the designer the lock of the file unless another holds it, which the designer is told.
     *
     * @return whether the designer holds the lock
     */
    public static boolean checkPermission(HttpServletResponse res, String envPath, UserContext cxt, String id) throws Exception {
        String owner = cxt.getLockOwner(envPath);
        if (owner != null && !owner.equals(id)) {
            writeJSON(res, new JSONObject().put("exp", "some file is locked by others."));
            return false;
        }
        cxt.setLockOwner(envPath, id);
        return true;
    }

    /**
     * Frees the lock of the file the request names (file_path, from the environment's folder) when the designer
     * holds it, or it is forced.
     */
    public static void releaseLock(HttpServletRequest req, HttpServletResponse res, Object lock, UserContext cxt,
                                   String id, boolean force) throws Exception {
        String envPath = WebUtils.getHTTPRequestParameter(req, "file_path");
        synchronized (lock) {
            String owner = cxt.getLockOwner(envPath);
            if (force || owner == null || owner.equals(id)) {
                cxt.setLockOwner(envPath, null);
                writeJSON(res, new JSONObject().put("res", "success."));
            } else {
                writeJSON(res, new JSONObject().put("exp", "some file is locked by others."));
            }
        }
    }

    private static void writeJSON(HttpServletResponse res, JSONObject jo) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res, "UTF-8");
        out.print(jo.toString());
        out.flush();
        out.close();
    }

    private static boolean hasParentSegment(String path) {
        String[] parts = path.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                return true;
            }
        }
        return false;
    }
}
