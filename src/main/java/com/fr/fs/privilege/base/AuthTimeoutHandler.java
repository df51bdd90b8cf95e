package com.fr.fs.privilege.base;

import com.fr.privilege.PrivilegeHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request whose login timed out: it goes to the platform's sign-in page, as one that never logged in.
 */
public class AuthTimeoutHandler implements PrivilegeHandler {

    private static final AuthTimeoutHandler INSTANCE = new AuthTimeoutHandler();

    public static AuthTimeoutHandler getInstance() {
        return INSTANCE;
    }

    public void handler(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
    }
}
