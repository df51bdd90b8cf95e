/*
 * Answers with a JSON array of the users that findAllAuthUser returns for the caller, but only if
 * the caller holds both the custom module and the privilege module privileges. A user is kept when
 * the last keyword of the filter occurs in its username or real name, ignoring case. When mobile
 * is true, users accepted by isUserAllowedMobileLogin are skipped. When includeroot is true, the
 * root manager is added at the end.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllUserAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "auth_getallusers";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!(ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID) && ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentUserID))) {
            throw new NoPrivilegeException();
        }
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        String lastpart;
        if (filter == null) {
            lastpart = "";
        } else {
            // Keeps only the text after the last ASCII or full-width comma, so "alice,bo" gives
            // "bo". With no comma both indexes are -1, so the whole filter is used.
            lastpart = filter.substring(Math.max(filter.lastIndexOf(","), filter.lastIndexOf("，")) + 1);
        }
        // A missing mobile parameter parses to false.
        Boolean mobile = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(req, "mobile"));
        List temp = UserControl.getInstance().findAllAuthUser(currentUserID);
        JSONArray user_array = new JSONArray();
        int count = temp.size();
        for (int i = 0; i < count; i++) {
            User tuser = (User) temp.get(i);
            // Matching reads the uneditable info object, but the item put in the array is the
            // editable one. An empty keyword matches every user.
            if (isKeywordInUserInfo(tuser.createUnEditInfoJSONConfig(), lastpart)) {
                if (mobile && isUserAllowedMobileLogin(tuser.getUsername())) {
                    continue;
                }
                user_array.put(tuser.createEditInfoJSONConfig());
            }
        }

        // Only the exact string "true" adds the root entry, which carries just username and
        // realname and skips the keyword and mobile checks.
        if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "includeroot"), "true")) {
            JSONObject jo = new JSONObject();
            jo.put("username", PrivilegeManager.getInstance().getRootManagerName());
            jo.put("realname", PrivilegeManager.getInstance().getRootManagerRealname());
            user_array.put(jo);
        }
        pw.print(user_array.toString());
        pw.flush();
        pw.close();
    }


    private boolean isKeywordInUserInfo(JSONObject jo, String keyword) {
        // A missing field reads as empty text, which matches only an empty keyword.
        if (containsNoCase(jo.optString("username", ""), keyword)) {
            return true;
        }

        if (containsNoCase(jo.optString("realname", ""), keyword)) {
            return true;
        }

        return false;
    }

    private boolean containsNoCase(String src, String content) {
        // Both sides are upper-cased, so the substring test ignores case.
        String ucSrc = src.toUpperCase();
        String ucContent = content.toUpperCase();

        return ucSrc.contains(ucContent);
    }

    private boolean isUserAllowedMobileLogin(String username) {
        // Returns true when the configured limit is 0 or the username is present in the mobile
        // user set, and false otherwise.
        if (FSConfig.getInstance().getMobileUserAuthLimit() == 0) {
            return true;
        }
        if (FSConfig.getInstance().getMobileUserAuth().has(username)) {
            return true;
        }

        return false;
    }
}
