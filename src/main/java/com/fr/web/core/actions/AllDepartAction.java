/*
 * Answers get_all_depart with the full department list as JSON for a filter combo widget, and
 * needs no report session. An invalid current user gets an empty response. Otherwise the
 * isCheckBox parameter selects the checkbox or the single-select data builder. Both builders read
 * the same list from the department provider, and their process method writes the response.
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
 * 展示所有部门
 */

public class AllDepartAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ProcessUtils.getCurrentUserId(req);
        if (ProcessUtils.invalidUser(userId)) {
            //用户无效，不返回数据
            return;
        }

        // Boolean.valueOf gives false for a missing parameter or any text other than a
        // case-insensitive "true", so the single-select branch is the default.
        boolean isCheckbox = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isCheckBox")).booleanValue();
        if (isCheckbox) {
            new FilterComboCheckData() {
                protected JSONArray getJSONData() {
                    return ProcessUtils.getDepartmentProvider().getAllDepart();
                }
            }.process(req, res);
        } else {
            new FilterComboBoxData() {
                protected JSONArray getJSONData() {
                    return ProcessUtils.getDepartmentProvider().getAllDepart();
                }
            }.process(req, res);
        }
    }

    public String getCMD() {
        return "get_all_depart";
    }
}
