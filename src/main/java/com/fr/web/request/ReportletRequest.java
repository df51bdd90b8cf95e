package com.fr.web.request;

/**
 * What opening a reportlet asks: its parameters.
 */
public interface ReportletRequest {

    Object getParameter(String name);
}
