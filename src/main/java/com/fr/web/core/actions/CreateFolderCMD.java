/*
 * Creates a folder in the current environment from the "folder_path" parameter and writes "true"
 * or "false" as UTF-8. Paths containing a ".." segment are refused without calling the
 * environment.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 创建文件夹
 */
public class CreateFolderCMD implements UserActionCMD {

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext user, Object obj) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "folder_path");
        // The && short-circuits, so createFolder runs only when no ".." segment is present; for
        // example, "reports/../x" yields false at once.
        boolean f = !hasParentSegment(path) && FRContext.getCurrentEnv().createFolder(path);

        PrintWriter out = WebUtils.createPrintWriter(res, "UTF-8");
        out.print(f);
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "design_create_folder";
    }

    /**
     * Splits on both slash and backslash and trims each segment, so "a/ .. /b" matches while
     * "a/..b" does not; a null path returns false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        String[] parts = path.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim())) {
                return true;
            }
        }
        return false;
    }

}
