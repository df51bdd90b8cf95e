/*
 * Returns all roles of the role provider to a filter combo widget, in check-box form when the
 * isCheckBox parameter is true, and single-select form otherwise. An invalid current user ends the
 * request without writing anything.
 */
package com.fr.web.core.actions;

import com.fr.form.data.FilterComboBoxData;
import com.fr.form.data.FilterComboCheckData;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回所有角色的内容
 */
public class GetAllRoleCMD2 extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if(ProcessUtils.invalidUser(ProcessUtils.getCurrentUserId(req))){
            return;
        }
        // Boolean.valueOf gives true only for the text true, ignoring case; a missing parameter
        // selects the single-select form.
        if(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isCheckBox"))){
            // Both branches supply the same role array through getJSONData; only the widget class
            // that formats and writes the reply differs.
            FilterComboCheckData fbc = new FilterComboCheckData() {
                protected JSONArray getJSONData() {
                    return ProcessUtils.getRoleProvider().getAllRoles();
                }
            };
            fbc.process(req, res);
        } else{
            FilterComboBoxData fbc = new FilterComboBoxData() {
                protected JSONArray getJSONData() {
                    return ProcessUtils.getRoleProvider().getAllRoles();
                }
            };
            fbc.process(req, res);
        }
    }

    /**
     * cmd
     * @return 命令
     */
    public String getCMD() {
        return "get_all_role";
    }

}
