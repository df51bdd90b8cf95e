package com.fr.web.core.actions;

import com.fr.web.core.ErrorHandlerHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the login page, by the executor of the module that offers one.
 */
public class LoginUIWriter {

    private static LoginUIExecutor executor;

    private LoginUIWriter() {
    }

    public static void registerLoginUIExecutor(LoginUIExecutor loginUIExecutor) {
        executor = loginUIExecutor;
    }

    public static void writeLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (executor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No module offers a login page");
        } else {
            executor.writeLoginPage(req, res);
        }
    }
}
