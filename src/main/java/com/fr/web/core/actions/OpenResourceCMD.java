package com.fr.web.core.actions;

import com.fr.web.core.actions.user.UserContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开资源
 */
public class OpenResourceCMD implements UserActionCMD {

    /**
     * 打开资源
     *
     * @param req  HttpServletRequest, 用于得到请求报表的HTTP信息
     * @param res  HttpServletResponse, 用于得到请求报表的HTTP信息
     * @param user 操作的用户信息
     */
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext user, Object obj) throws Exception {
        ResourcePermissionChecker.openResource(req, res);
    }

    /**
     * Actor接受的CMD命令
     *
     * @return CMD 返回值平台会判断这个CMD命令有无对应的Actor
     */
    public String getCMD() {
        return "design_open_resource";
    }
}
