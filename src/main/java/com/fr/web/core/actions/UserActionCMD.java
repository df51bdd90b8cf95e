/*
 * Commands that run with a user context and model, in addition to the accepted command name.
 */
package com.fr.web.core.actions;

import com.fr.web.core.AcceptCMD;
import com.fr.web.core.actions.user.UserContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UserActionCMD extends AcceptCMD {
	void actionCMD4User(HttpServletRequest req, HttpServletResponse resp, UserContext uc, Object model) throws Exception;
}
