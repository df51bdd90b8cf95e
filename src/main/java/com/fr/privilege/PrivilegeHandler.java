package com.fr.privilege;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that a privilege check refused.
 */
public interface PrivilegeHandler {

    void handler(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
