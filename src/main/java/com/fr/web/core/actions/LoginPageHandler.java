package com.fr.web.core.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the login page.
 */
public interface LoginPageHandler {

    void showLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
