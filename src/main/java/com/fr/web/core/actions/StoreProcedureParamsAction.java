/*
 * Handles design_sp_pars: it reads a stored procedure from the XML request body, asks the current
 * environment for its parameters and writes them back to the response as XML.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.ParameterProvider;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoreProcedureParamsAction implements UserActionCMD {

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, com.fr.web.core.actions.user.UserContext cxt, Object lock) throws Exception {
		StoreProcedure sp = DavXMLUtils.readXMLStoreProcedure(HttpClient.getInputStream(req));
		ParameterProvider[] pps = FRContext.getCurrentEnv().getStoreProcedureParameters(sp);
		
		OutputStream out = res.getOutputStream();

        // The whole parameter array goes out in one XML write, after which the stream is flushed
        // and closed.
        DavXMLUtils.writeXMLFileParameters(pps ,out);
        out.flush();
        out.close();
	}

	@Override
	public String getCMD() {
		return "design_sp_pars";
	}
}
