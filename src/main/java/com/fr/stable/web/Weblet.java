package com.fr.stable.web;

import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Something a browser opens on the server: a template, a form, …
 */
public interface Weblet {

    /**
     * Shows the weblet to the request.
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * @return a new session of the weblet
     */
    SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception;
}
