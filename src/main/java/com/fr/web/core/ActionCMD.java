package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action that runs in the context of a report session.
 */
public interface ActionCMD extends AcceptCMD {

    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
