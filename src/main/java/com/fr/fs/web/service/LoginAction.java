/*
 * Handles a login request. It builds an Authentication, either from authorities already created
 * for the request or from credentials in the request parameters, and checks it with the configured
 * AuthenticationProvider. On success it replaces the HTTP session with a new one that keeps the
 * old attributes, then registers privilege info and stores the Authentication. loginSuccess then
 * chooses between an HTTP redirect, a JSON reply and the default success page, while a failure
 * gets a fixed JSON error. isLocalUrl is package-visible and LoginUIAction also uses it, so both
 * actions accept the same redirect targets.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 浏览器登陆入口
 * 步骤如下：
 * <p>
 * 1.根据客户的登陆信息，取得正确的用户名和密码验证器
 * </p>
 * <p>
 * 2.执行AuthenticationProvider,校验客户信息
 * </p>
 * <p>
 * 3.调用PrivilegeInfoSessionMananger登陆，存入PrivilegeInfoSession
 * </p>
 * <p>
 * 4.将Authentication存入session中
 * </p>
 *
 *
 */
public class LoginAction extends ActionNoSessionCMD {

	public LoginAction() {
	}

	public String getCMD() {
		return "ah_login";
	}

	/**
	 * 用户登录，有如下几种情况 1.用户已经拥有Authority集合 2.普通登录，用户名密码登录
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		AuthenticationProvider authProvider = PrivilegeManager.getInstance().getAuthenticationProvider();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		HttpSession session = req.getSession(true);
		Authentication auth = null;
		// 无论如何，如果有自定义认证，此处直接跳出认证，
		Authority[] sessionAuthorities = PlatformUtils.createSessionAuthorities(req, res);
		String username;
		String pw1;
		// When authorities already exist for the request, they take precedence and the request's
		// credential parameters are never read.
		if (sessionAuthorities.length > 0) {
			auth = new FreeAuthentication(sessionAuthorities);
		} else {
			// Both the plain and the fr_-prefixed parameter names are accepted; the prefixed one
			// is read only when the plain one is empty, and the same applies to the password
			// below.
			username = WebUtils.getHTTPRequestParameter(req, "username");
			if (StringUtils.isEmpty(username)) {
				username = WebUtils.getHTTPRequestParameter(req, "fr_username");
			}
			pw1 = WebUtils.getHTTPRequestParameter(req, "password");
			if (StringUtils.isEmpty(pw1)) {
				pw1 = WebUtils.getHTTPRequestParameter(req, "fr_password");
			}
			// With no username, a FreeAuthentication without authorities goes to the provider,
			// which alone decides whether it passes; any password sent is ignored.
			if (StringUtils.isEmpty(username)) {
				auth = new FreeAuthentication();
			} else {
				auth = new UsernamePasswordAuthentication(username, pw1);
			}
		}
		//判断是否登录成功
		try {
			// A false result and an exception from the provider both lead to the same JSON error
			// reply and an early return, so the session is left untouched.
			if (!authProvider.authenticate(auth)) {
				loginFailure(req, pw);
				return;
			}
		} catch (Exception ignore) {
			loginFailure(req, pw);
			return;
		}
		// 登录成功
		Map<String, Object> attrs = new HashMap<String, Object>();
		// Attributes are copied out before invalidate because the old session cannot be read
		// afterwards; the new session from getSession(true) gets the same attribute values under a
		// new session id.
		for (Enumeration<?> names = session.getAttributeNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			attrs.put(name, session.getAttribute(name));
		}
		session.invalidate();
		session = req.getSession(true);
		for (Map.Entry<String, Object> entry : attrs.entrySet()) {
			session.setAttribute(entry.getKey(), entry.getValue());
		}
		AuthorityBridge[] authorities = auth.getAuthorities();
		// The principal is cast to String, so the provider must supply a String principal here;
		// the login binds the privilege info to the new session and to the response.
		PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader((String)auth.getPrincipal(), PlatformUtils.obtainAuthority(authorities)), session, res);
		//添加Authentication
		session.setAttribute("fr_authentication_key", auth);
		session.setAttribute("fr_isroot", auth.isRoot());
		// The redirect target comes from fr_from, or else from the originalURL stored in the
		// session; a target that fails isLocalUrl is set to null before encoding.
		String from = WebUtils.getHTTPRequestParameter(req, "fr_from");
		if (StringUtils.isEmpty(from)) {
			from = (String) session.getAttribute("originalURL");
		}
		if (!isLocalUrl(req, from)) {
			from = null;
		}
		from = CodeUtils.cjkEncode(from);
		loginSuccess(req, res, pw, from, auth.isRoot());
	}

	/**
	 * 登录失败
	 * @param req 登录请求
	 * @param pw 登录响应打印流
	 */
	protected void loginFailure(HttpServletRequest req, PrintWriter pw) {
		// Writes the fixed failure JSON and closes the writer, so nothing more can be written to
		// this response afterwards.
		pw.print("{\"resError\":\"showError\"}");
		pw.flush();
		pw.close();
	}

	static boolean isLocalUrl(HttpServletRequest req, String url) {
		// A blank value means there is no redirect target, and that is allowed.
		if (StringUtils.isBlank(url)) {
			return true;
		}
		// Whitespace is removed and backslashes become slashes first, so " /\other.example" turns
		// into "//other.example" and the next check rejects it.
		String u = url.replaceAll("\\s", "").replace('\\', '/');
		if (u.startsWith("//")) {
			return false;
		}
		// A string with no scheme prefix (a letter, then letters, digits, '+', '.' or '-', then a
		// colon) counts as a relative URL.
		if (!u.matches("^[a-zA-Z][a-zA-Z0-9+.\\-]*:.*")) {
			return true;
		}
		String lower = u.toLowerCase();
		// Among URLs that have a scheme, only http and https can pass.
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return false;
		}
		try {
			// A URL that java.net.URL cannot parse fails the check.
			return req.getServerName().equalsIgnoreCase(new URL(u).getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**登录成功
	 * @param request 登录请求
	 * @param response 登录响应
	 * @param pw 登录相应打印流
	 * @param from 登录来源
	 * @param isRoot 是否有ROOT权限
	 * @throws Exception 如果有异常
	 * 来源地址为空或为平台首页且FS配置了跳转的地址，或者来源为ECP时，需要分情况：
	 * 1.没有ROOT权限：
	 *   返回错误信息
	 * 2.有ROOT权限：
	 *   非ECP来源时跳往FS配置的地址
	 * 其他情况跳往来源地址，没有来源地址时显示默认页面
	 */
	protected void loginSuccess(HttpServletRequest request, HttpServletResponse response, PrintWriter pw, String from, boolean isRoot) throws Exception {
		// This branch runs when a forward URL is configured and the target is blank or equals this
		// request URL plus "?op=fr_platform". Because && binds tighter than ||, a target
		// containing "ecp" also enters it, whether or not a forward URL is configured.
		if ((StringUtils.isBlank(from) || from.equals(request.getRequestURL().toString() + "?op=fr_platform")) && StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl())
				|| StringUtils.contains(from, "ecp")) {
			//没有ROOT权限,返回错误信息
			if (!isRoot) {
				// A non-root user gets a success status together with an error marker here, and is
				// not redirected.
				pw.print("{\"status\":\"success\",\"resError\":\"showError\"}");
				pw.flush();
				pw.close();
				return;
			} else if (!StringUtils.contains(from, "ecp")) {
				// A root user is sent to the rendered forward URL, but an "ecp" target is kept as
				// it is.
				from = TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl());
			}
		}

		//从来源地址登录
		if (StringUtils.isNotBlank(from)) {
			//是否需要跳转
			String redirect = WebUtils.getHTTPRequestParameter(request, "__redirect__");
			// When __redirect__ is "false", the client gets a JSON reply that carries the URL
			// instead of an HTTP redirect.
			if ("false".equals(redirect)) {
				pw.print("{\"status\":\"success\",\"url\":\"" + from + "\"}");
				pw.flush();
				pw.close();
			} else {
				response.sendRedirect(from);
			}
		} else {
			//默认登录后予以显示
			WebUtils.writeOutTemplate("/com/fr/fs/web/platform/html/loginSuc.html", response, Collections.EMPTY_MAP);
		}
	}
}
