package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the platform's services.
 */
public class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * @return the id of the user the request's session logged in as (the super manager's is -999), -1 when it did not log in
     */
    public static long getCurrentUserID(HttpServletRequest req) throws Exception {
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (auth == null || !auth.isAuthenticated() || auth.getPrincipal() == null) {
            return -1;
        }
        User user = UserControl.getInstance().getByUserName((String) auth.getPrincipal());
        return user == null ? -1 : user.getId();
    }
}
