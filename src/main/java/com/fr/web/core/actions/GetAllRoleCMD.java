/*
 * Lists role names for privilege setup as a JSON array of {"name": role} objects for command
 * "get_all_role". The isFS request flag selects which role set the environment returns, and the
 * array is written as UTF-8.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得所有角色名称
 */
public class GetAllRoleCMD implements UserActionCMD {

    /**
     * Actor接受的CMD命令
     * @return CMD 返回值平台会判断这个CMD命令有无对应的Actor
     */
    public String getCMD() {
        return "get_all_role";
    }

    /**
     * Actor处理CMD命令的接口
     * @param req HttpServletRequest对象，用于得到请求信息
     * @param res HttpServletResponse对象，用于响应
     */
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext user, Object obj) throws Exception {
        JSONArray ja = new JSONArray();
        // Boolean.valueOf is true only for "true", ignoring case; a missing or different value
        // gives false.
        boolean isFS = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFS"));
        ArrayList ARL = FRContext.getCurrentEnv().getAllRole4Privilege(isFS);
        // An empty role list produces "[]".
        for(int i = 0; i < ARL.size(); i++){
            JSONObject jo = new JSONObject();
            jo.put("name", ARL.get(i));
            ja.put(jo);
        }
        PrintWriter out = WebUtils.createPrintWriter(res, "UTF-8");
        out.print(ja.toString());
        out.flush();
        out.close();
    }
}
