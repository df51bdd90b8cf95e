package com.fr.web.request;

import javax.servlet.http.HttpServletRequest;

/**
 * A reportlet request made by a browser.
 */
public abstract class AbstractReportletRequest implements ReportletRequest {

    public static ReportletRequest getInstance(final HttpServletRequest req) {
        return new AbstractReportletRequest() {
            public Object getParameter(String name) {
                return req.getParameter(name);
            }
        };
    }
}
