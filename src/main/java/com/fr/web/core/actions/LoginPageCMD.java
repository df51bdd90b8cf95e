/*
 * Renders the login page by taking the loginboard parameter map, setting its "WEBTITLE" entry, and
 * rendering the embedded LoginUI.frm form with that map as parameters.
 */
package com.fr.web.core.actions;

import com.fr.file.LoginboardManager;
import com.fr.web.core.reserve.FormletDealWith;
import com.fr.web.factory.WebletFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginPageCMD implements LoginPageHandler {
    public void showLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //绘制Login页面
        Map loginPageMap = LoginboardManager.getInstance().getLoginboardMap();
        // This put replaces any existing WEBTITLE entry in the map the manager returned.
        loginPageMap.put("WEBTITLE", "登录");
        LoginformletDealWith(req, res, loginPageMap);
    }

    /**
     * Login页面的绘制
     *
     * @param req      servlet请求
     * @param res      servlet应答
     * @param parameterMap 参数
     * @throws Exception 渲染异常时抛出
     */
    private void LoginformletDealWith(HttpServletRequest req, HttpServletResponse res, Map parameterMap)
            throws Exception {
        // The weblet is created from a classpath resource path and receives the map as its
        // parameters before FormletDealWith renders it.
        FormletDealWith.dealWithFormlet(req, res,
                WebletFactory.createEmbeddedWeblet("/com/fr/web/weblet/LoginUI.frm", parameterMap));
    }
}
