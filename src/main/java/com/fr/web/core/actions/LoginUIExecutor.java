package com.fr.web.core.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the login page a module offers.
 */
public interface LoginUIExecutor {

    void writeLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
