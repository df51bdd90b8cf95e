package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The roles of a login.
 */
public class PlatformUtils {

    /**
     * The session key under which another application that authenticated the user puts the names of his roles (a String[]):
     * the login then takes them without asking for a password.
     */
    public static final String SESSION_AUTHORITIES_KEY = "fr_authorities";

    private PlatformUtils() {
    }

    /**
     * @return the roles another application put into the request's session, none when it put none
     */
    public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res) {
        HttpSession session = req.getSession(false);
        Object names = session == null ? null : session.getAttribute(SESSION_AUTHORITIES_KEY);
        if (!(names instanceof String[])) {
            return new Authority[0];
        }
        String[] roles = (String[]) names;
        Authority[] authorities = new Authority[roles.length];
        for (int i = 0; i < roles.length; i++) {
            authorities[i] = new Authority(roles[i]);
        }
        return authorities;
    }

    /**
     * @return the names of the roles
     */
    public static String[] obtainAuthority(AuthorityBridge[] authorities) {
        String[] names = new String[authorities == null ? 0 : authorities.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = authorities[i].getName();
        }
        return names;
    }
}
