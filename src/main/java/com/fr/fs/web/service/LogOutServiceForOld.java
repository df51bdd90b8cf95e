/*
 * Maps the request op "auth_login" to LoginAction, so this op runs the same credential check and
 * session handling as the other login ops.
 */
package com.fr.fs.web.service;

import com.fr.web.core.actions.NoSessionActionService;
import com.fr.web.core.ActionNoSessionCMD;

/**
 * 处理浏览器登陆请求
 * 
 *
 */
public class LogOutServiceForOld extends NoSessionActionService {

	public String actionOP() {
		return "auth_login";
	}

	@Override
	public ActionNoSessionCMD createAction() {
		return new LoginAction();
	}

}
