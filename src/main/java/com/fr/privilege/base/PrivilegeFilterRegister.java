package com.fr.privilege.base;

import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeHandlerFactory;
import com.fr.privilege.authentication.AuthenticationFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The privilege check of a request: one whose session did not log in is refused, and answered by the handler of
 * refused logins.
 */
public class PrivilegeFilterRegister {

    private static final PrivilegeVote NOT_LOGGED_IN = new PrivilegeVote() {
        public boolean isPermitted() {
            return false;
        }

        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            PrivilegeHandlerFactory.getAuthErrorHandler().handler(req, res);
        }
    };

    private PrivilegeFilterRegister() {
    }

    /**
     * @return the refusal of the request, null when it may go on
     */
    public static PrivilegeVote doPrivilegeFilter(HttpServletRequest req) {
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        return auth != null && auth.isAuthenticated() ? null : NOT_LOGGED_IN;
    }
}
