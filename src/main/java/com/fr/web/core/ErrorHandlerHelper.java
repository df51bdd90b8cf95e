package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the error page of a request that can not be served.
 */
public class ErrorHandlerHelper {

    private static final ErrorHandlerHelper HANDLER = new ErrorHandlerHelper();

    private ErrorHandlerHelper() {
    }

    public static ErrorHandlerHelper getErrorHandler() {
        return HANDLER;
    }

    public void error(HttpServletRequest req, HttpServletResponse res, Exception e) throws Exception {
        FRContext.getLogger().error(e.getMessage(), e);
        error(req, res, e.getMessage());
    }

    public void error(HttpServletRequest req, HttpServletResponse res, String message) throws Exception {
        FRContext.getLogger().error(message);
        res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print("<html><head><title>Error</title></head><body><h3>" + CodeUtils.htmlEncode(message) + "</h3></body></html>");
        out.flush();
        out.close();
    }
}
