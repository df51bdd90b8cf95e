/*
 * Closes a report opened in the designer for a user. It validates the "id" parameter, resolves
 * "report_path" under "reportlets", and clears the lock on the first matching file when the lock
 * is free or held by the same user. The result is sent as JSON with "res" on success or "exp" when
 * another user holds the lock.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignCloseReportCMD implements UserActionCMD {

    public String getCMD() {
        return "design_close_report";
    }

    // 关闭报表, 锁不被他人占用时释放该文件的锁
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext aContext, Object lock) throws Exception {
        String userID = WebUtils.getHTTPRequestParameter(req, "id");
        String isUserValid = aContext.getValidUser(userID);

        // An unknown id throws InvalidUserException, and nothing is written to the response.
        if (isUserValid == null) {
            throw new InvalidUserException("invalid user.");
        }

        String report_path = WebUtils.getHTTPRequestParameter(req, "report_path");
        String filePath = StableUtils.pathJoin("reportlets", report_path);
        FileNode[] files = FRContext.getCurrentEnv().listFile(filePath);
        // When no file matches, the method returns with an empty response body.
        if (files.length < 1) {
            return;
        }
        // Reading and clearing the lock owner happen inside the shared lock, so requests that
        // synchronize on the same object cannot interleave between the check and the release.
        synchronized (lock) {
            FileNode file = files[0];
            String lockObject = aContext.getLockOwner(file.getEnvPath());

            boolean success = true;
            // Success fails only when someone else owns the lock. Example: owner "u2" and request
            // "u1" gives "exp" and keeps the lock; owner null or "u1" clears it.
            if (lockObject != null && !ComparatorUtils.equals(lockObject, userID)) {
                success = false;
            }

            JSONObject object = new JSONObject();
            if (success) {
                aContext.setLockOwner(file.getEnvPath(), null);
                object.put("res", "success.");
            } else {
                object.put("exp", "some file is locked by others.");
            }

            PrintWriter out = WebUtils.createPrintWriter(res);
            out.print(object.toString());
            out.flush();
            out.close();
        }
    }
}
