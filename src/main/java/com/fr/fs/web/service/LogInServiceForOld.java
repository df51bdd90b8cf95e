/*
 * Binds the auth_logout operation to a new LogoutAction created by createAction.
 */
package com.fr.fs.web.service;

import com.fr.web.core.actions.NoSessionActionService;
import com.fr.web.core.ActionNoSessionCMD;

public class LogInServiceForOld extends NoSessionActionService {

    public String actionOP() {
        return "auth_logout";
    }

    @Override
    public ActionNoSessionCMD createAction() {
        return new LogoutAction();
    }
}
