/*
 * Maps the request op "auth_loginui" to LoginUIAction; createAction returns a new action object on
 * every call.
 */
package com.fr.fs.web.service;

import com.fr.web.core.actions.NoSessionActionService;
import com.fr.web.core.ActionNoSessionCMD;

/**
 * 登陆入口。
 * 
 *
 */
public class LogInUIServiceForOld extends NoSessionActionService {

	public String actionOP() {
		return "auth_loginui";
	}

	@Override
	public ActionNoSessionCMD createAction() {
		return new LoginUIAction();
	}

}
