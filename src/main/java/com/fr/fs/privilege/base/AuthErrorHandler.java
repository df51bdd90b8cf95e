package com.fr.fs.privilege.base;

import com.fr.privilege.PrivilegeHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request that needs a login and has none: it goes to the platform's sign-in page.
 */
public class AuthErrorHandler implements PrivilegeHandler {

    private static final AuthErrorHandler INSTANCE = new AuthErrorHandler();

    public static AuthErrorHandler getInstance() {
        return INSTANCE;
    }

    public void handler(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
    }
}
