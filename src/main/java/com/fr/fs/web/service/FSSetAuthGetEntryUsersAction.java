/*
 * Prints the JSON array that FSPrivilegeTools builds for the requested entryId. The caller must
 * hold the privilege module privilege, otherwise NoPrivilegeException is thrown before any
 * parameter is read.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetEntryUsersAction extends ActionNoSessionCMD {
	public FSSetAuthGetEntryUsersAction() {
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long currentUserID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(
				currentUserID)) {
			throw new NoPrivilegeException();
		}
		String entryId = WebUtils.getHTTPRequestParameter(req, "entryId");
		// entryId is passed on as a raw string without parsing, and the array is printed in its
		// string form.
		JSONArray ja = FSPrivilegeTools.getInstance().getEntryUsers(entryId);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(ja);
        pw.flush();
        pw.close();
	}


	public String getCMD() {
		return "auth_getEntryUsers";
	}


}
