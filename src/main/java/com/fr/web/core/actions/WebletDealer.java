/*
 * Runs a requested weblet. It first logs the session's role, if one is stored, and substitutes the
 * license page weblet when registration must be prompted.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionDealWith;
import com.fr.web.factory.WebletFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 处理Weblet的辅助类
 */
public class WebletDealer {

    /**
     * 处理weblet请求，需要提示注册时改为展示lic页面
     *
     * @param req  HttpServletRequest, 用于得到请求报表的HTTP信息
     * @param res  HttpServletResponse, 用于得到请求报表的HTTP信息
     * @param reqWeblet  请求的weblet
     * @param isSTAction 未使用
     */
    public static void dealWithWeblet(HttpServletRequest req, HttpServletResponse res, Weblet reqWeblet, boolean isSTAction) throws Exception {
        Weblet webLet = reqWeblet;
        // getSession(false) never creates a session, so requests without one skip the role log.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object role = session.getAttribute("fr_authority");
            if (role != null) {
                FRContext.getLogger().info(Inter.getLocText("INFO-Current_Role") + ":" + role);
            }
        }

        // 需要提示注册, 展示lic页面
        if (SessionDealWith.generateSessionID_isPromptRegisted(req)) {
            // Reassigning webLet means the requested weblet is not run at all while the license
            // page is shown.
            webLet = WebletFactory.createEmbeddedWeblet("/com/fr/web/tpl/lic.frm");
        }

        webLet.dealWeblet(req, res);
    }
}
