/*
 * Maps the request op "touchpf" to LoginAction, so this op runs the full login flow, including the
 * session replacement.
 */
package com.fr.fs.web.service;

import com.fr.web.core.actions.NoSessionActionService;
import com.fr.web.core.ActionNoSessionCMD;

/**
 * 登陆入口
 *
 */
public class PlatFormTouchService extends NoSessionActionService {
	/*
	 * 浏览器发来的请求的标识
	 */
	public String actionOP() {
		return "touchpf";
	}

	@Override
	protected ActionNoSessionCMD createAction() {
		return new LoginAction();
	}
}
