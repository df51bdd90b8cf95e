package com.fr.stable.web;

import com.fr.script.Calculator;
import com.fr.web.Browser;
import com.fr.web.Device;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the writers of a web page need of the request and the report session.
 */
public interface Repository {

    HttpServletRequest getHttpServletRequest();

    String getSessionID();

    /**
     * @return the dots per inch of the page, 96
     */
    int getResolution();

    Browser getBrowser();

    Device getDevice();

    Calculator getCalculator();

    Map getReportParameterMap();

    /**
     * Keeps an object (an image, …) in the session for the page to fetch.
     *
     * @return the address the page fetches it at
     */
    String checkoutObject(Object object, String type);
}
