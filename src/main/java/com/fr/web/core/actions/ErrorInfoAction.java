/*
 * Serves the fg_errinfo command without a session by rendering a bundled error-log template as an
 * embedded reportlet.
 */
package com.fr.web.core.actions;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 错误信息提示类。
 * 
 */
public class ErrorInfoAction extends ActionNoSessionCMD {
	
	public ErrorInfoAction(){
		super();
	}

    @Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		
    	// Renders the template at this classpath path with the actor named nopage and an empty
    	// parameter map, so the template receives no request parameters.
    	ReportletDealWith.dealWithEmbeddedReportlet(req, res,
    			ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logerr_info.cpt", ActorFactory.getActor("nopage"), Collections.EMPTY_MAP));
	}
    
    public String getCMD(){
    	return "fg_errinfo";
    }
    
}
