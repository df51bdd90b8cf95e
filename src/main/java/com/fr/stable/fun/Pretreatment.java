package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Work a plug-in does on a report session before its page is written.
 */
public interface Pretreatment {

    void pretreat(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
