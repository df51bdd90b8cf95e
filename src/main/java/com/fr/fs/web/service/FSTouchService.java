/*
 * Binds the touchfs operation to a new FSLoadLoginAction created by createAction.
 */
package com.fr.fs.web.service;

import com.fr.web.core.actions.NoSessionActionService;
import com.fr.web.core.ActionNoSessionCMD;

public class FSTouchService extends NoSessionActionService {
    public String actionOP() {
        return "touchfs";
    }

    @Override
    protected ActionNoSessionCMD createAction() {
        return new FSLoadLoginAction();
    }
}
