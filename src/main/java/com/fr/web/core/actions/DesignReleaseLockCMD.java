/*
 * Releases a designer file lock for a validated user by delegating to
 * ResourcePermissionChecker.releaseLock with the shared lock object.
 */
package com.fr.web.core.actions;

import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignReleaseLockCMD implements UserActionCMD {

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext aContext, Object lock) throws Exception {
        // The value returned by getValidUser, not the raw "id" parameter, is what is passed on; a
        // null result throws InvalidUserException.
        String userID = aContext.getValidUser(WebUtils.getHTTPRequestParameter(req, "id"));
        if (userID == null) {
            throw new InvalidUserException("invalid user.");
        }
        ResourcePermissionChecker.releaseLock(req, res, lock, aContext, userID, false);
    }

    @Override
    public String getCMD() {
        return "design_release_lock";
    }
}
