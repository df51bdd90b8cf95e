package com.fr.base;

import com.fr.web.core.actions.LoginPageCMD;
import com.fr.web.core.actions.LoginUIExecutor;
import com.fr.web.core.actions.WriteContentWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes the shared parts that modules hand over.
 */
public class BaseFactory {

    private static final LoginUIExecutor FORM_LOGIN_UI_EXECUTOR = new LoginUIExecutor() {
        public void writeLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
            new LoginPageCMD().showLoginPage(req, res);
        }
    };

    private BaseFactory() {
    }

    /**
     * @return what writes the content of a filled report's sheet
     */
    public static WriteContentWriter createContentWriter() {
        return new WriteContentWriter();
    }

    /**
     * @return the login page: the login form (LoginUI.frm), its user name and password sent to op=auth_login
     */
    public static LoginUIExecutor getFormLoginUIExecutor() {
        return FORM_LOGIN_UI_EXECUTOR;
    }
}
