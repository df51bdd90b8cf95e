/*
 * Applies basic server settings from request parameters to the ConfigManager singleton, saves it
 * through the current environment, and replies with plain text: "success" or the error message.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigSetBasicAttrAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "sc_basic_set";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);

		String message = "success";
		try {
			ConfigManager.getInstance().setServerCharset(WebUtils.getHTTPRequestParameter(req, "serverCharSet"));
			ConfigManager.getInstance().setServletMapping(WebUtils.getHTTPRequestParameter(req, "serverletMapping"));
			// Boolean.valueOf gives true only for "true" in any letter case, so a missing or
			// different value turns the flag off.
			ConfigManager.getInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
			ConfigManager.getInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
			// serverAddress changes only when the parameter is present, while the four settings
			// above are set from the request whether or not their parameters were sent.
			if(WebUtils.getHTTPRequestParameter(req, "serverAddress") != null){
				ConfigManager.getInstance().setServerAddress(WebUtils.getHTTPRequestParameter(req, "serverAddress"));
			}

			// Writing the resource saves the changed configuration; this step is skipped if any
			// setter above throws.
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			message = e.getMessage();
		}

		pw.write(message);
		pw.flush();
		pw.close();
	}

}
