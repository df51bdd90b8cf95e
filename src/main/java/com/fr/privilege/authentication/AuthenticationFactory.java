package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds the authentication of a request.
 */
public class AuthenticationFactory {

    /**
     * The session key under which a login keeps its authentication.
     */
    public static final String AUTHENTICATION_KEY = "fr_authentication_key";

    private AuthenticationFactory() {
    }

    /**
     * @return the authentication the request's session logged in with, null when it did not
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        return session == null ? null : (Authentication) session.getAttribute(AUTHENTICATION_KEY);
    }
}
