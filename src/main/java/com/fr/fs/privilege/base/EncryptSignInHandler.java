package com.fr.fs.privilege.base;

import com.fr.privilege.PrivilegeHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request that asks to log in with an encrypted password: the platform takes no such login, so it goes to the sign-in page.
 */
public class EncryptSignInHandler implements PrivilegeHandler {

    private static final EncryptSignInHandler INSTANCE = new EncryptSignInHandler();

    public static EncryptSignInHandler getInstance() {
        return INSTANCE;
    }

    public void handler(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
    }
}
