package com.fr.privilege.session;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps the privilege information of a login in its session.
 */
public class PrivilegeInfoSessionMananger {

    public static final String PRIVILEGE_INFO_KEY = "fr_privilege_info";

    private PrivilegeInfoSessionMananger() {
    }

    public static void login(BasePrivilegeLoader loader, HttpSession session, HttpServletResponse res) {
        session.setAttribute(PRIVILEGE_INFO_KEY, loader);
    }

    /**
     * Ends the session, and with it what the login kept in it.
     */
    public static void logout(HttpSession session) {
        session.invalidate();
    }
}
