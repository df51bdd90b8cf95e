/*
 * Answers op "unit_resource" without a session by writing the web unit test file names from
 * WebUnitManager as one comma-separated line.
 */
package com.fr.web.core.actions;

import com.fr.stable.StableUtils;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnitResourceService extends NoSessionIDService {

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String actionCMD) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);
		// For example, files a.js and b.js are written as "a.js,b.js".
		out.print(StableUtils.join(WebUnitManager.getInstance().getFiles4WebUnitTest(), ","));
		out.flush();
		out.close();
	}

	@Override
	public String actionOP() {
		return "unit_resource";
	}

}
