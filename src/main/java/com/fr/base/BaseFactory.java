package com.fr.base;

import com.fr.web.core.actions.LoginUIExecutor;
import com.fr.web.core.actions.WriteContentWriter;
import com.fr.web.utils.WebUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes the shared parts that modules hand over.
 */
public class BaseFactory {

    private static final LoginUIExecutor FORM_LOGIN_UI_EXECUTOR = new LoginUIExecutor() {
        public void writeLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
            WebUtils.writeOutTemplate("/com/fr/web/core/login.html", res, Collections.EMPTY_MAP);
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
     * @return the login page of a form: user name and password, sent to op=auth_login
     */
    public static LoginUIExecutor getFormLoginUIExecutor() {
        return FORM_LOGIN_UI_EXECUTOR;
    }
}
