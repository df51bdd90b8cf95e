/*
 * Deletes one department, given by its integer id, if the caller holds the custom module
 * privilege. No response body is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveDepartAction extends ActionNoSessionCMD {
	public FSSetAuthRemoveDepartAction() {
	}

	public String getCMD() {
		return "auth_removedepart";
	}

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long currentUserID = ServiceUtils.getCurrentUserID(req);
    	if (!ModuleControl.getInstance().hasCustomModulePrivilege(
    			currentUserID)) {
			throw new NoPrivilegeException();
		}
        // The id is read as an int and passed straight to deleteDepartment. No existence check or
        // success flag is produced here.
        int id = WebUtils.getHTTPRequestIntParameter(req, "id");
        DepartmentControl.getInstance().deleteDepartment(id);
    }
}
