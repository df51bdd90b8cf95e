/*
 * Serves the login page op. Until a system password has been set, it shows the administrator setup
 * page. After that it shows the login page to unauthenticated requests and sends authenticated
 * users onward: first to a local fr_from, else to the configured forward URL, else to an info page
 * that names the principal.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.actions.LoginUIWriter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登陆界面，如果已经登陆，则直接跳转
 * 步骤如下：
 * <p>
 * 1.未设置系统管理员密码时，显示系统管理员设置页面
 * </p>
 * <p>
 * 2.通过AuthenticationFactory获取当前请求的身份认证Authentication
 * </p>
 * <p>
 * 3.若已认证成功，则跳往来源地址或FS配置的地址，否则显示已登录信息
 * </p>
 * <p>
 * 4.跳到登陆界面
 * </p>
 *
 */
public class LoginUIAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// This check comes before any authentication, so no login page can be reached until the
		// system password is set.
		if (!PrivilegeManager.getInstance().hasSetFSSystemPW()) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("company", FRContext.getCompanyName() + Inter.getLocText("DashBoard-ReportManagementPlatform"));
			parameterMap.put("isSupportFS", "false");
			WebUtils.writeOutTemplate("/com/fr/fs/web/system_manager_set.html", res, parameterMap);
			return;
		}
		Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
		if (auth == null || !auth.isAuthenticated()) {
			LoginUIWriter.writeLoginPage(req, res);
		} else {
			String from = WebUtils.getHTTPRequestParameter(req, "fr_from");
			// An fr_from that fails LoginAction.isLocalUrl is ignored rather than rejected, and
			// control falls through to the forward URL or the info page.
			if (StringUtils.isNotEmpty(from) && LoginAction.isLocalUrl(req, from)) {//Ecp等来源
				res.sendRedirect(CodeUtils.cjkEncode(from));
			} else if (StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl())) {
				res.sendRedirect(TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl()));
			} else {
				Map<String, String> parameterMap = new HashMap<String, String>();
				// The principal is joined as text, so a principal "admin" gives "admin has
				// Logged!".
				parameterMap.put("fr_info", auth.getPrincipal() + " has Logged!");
				WebUtils.writeOutTemplate("/com/fr/fs/web/platform/html/info.html", res, parameterMap);
			}
		}
	}

	public String getCMD() {
		return "ah_loginui";
	}
}
