/*
 * Answers get_pl_roles, which needs no session, with a JSON array holding one object per authority
 * allocation. The array is built from the auth control filter returned by AuthorityRoleDAOManager.
 * Each object carries the allocation's authority name as roleName and, as esTask, the paths of its
 * excel-submit entries. When no filter is returned, the response is an empty array "[]". The
 * writer is flushed and closed after the single print.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取当前填报权限信息(填报任务)
 */
public class PrivilegeRolesCMD extends ActionNoSessionCMD {
    public PrivilegeRolesCMD() {
        super();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray array = new JSONArray();
        PrivilegeManager.getInstance();
        AuthorityControlFilter authFilter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        // A null filter skips the loop, so the client still gets a valid, empty JSON array.
        if(authFilter != null){
            Iterator p = AuthorityRoleDAOManager.authorityAllocationIterator(authFilter);
            while(p.hasNext()) {
                // The iterator yields map entries, and only their values, the AuthorityAllocation
                // objects, are used.
                Map.Entry entry = (Map.Entry)p.next();
                AuthorityAllocation allocation = (AuthorityAllocation)entry.getValue();
                JSONObject object = buildRoleJson(allocation.getAuthority().getName(), allocation);
                array.put(object);
            }
        }
        writer.print(array.toString());
        writer.flush();
        writer.close();
    }

    private JSONObject buildRoleJson(String rolename, AuthorityAllocation allocation) throws Exception{
        JSONObject object = new JSONObject();
        object.put("roleName", rolename);
        JSONArray taskArr = new JSONArray();
        Allocation allo = allocation.getAllocation();
        for(int i = 0; i < allo.getExcelSubmitCount(); i++){
            String path = allo.getExcelSubmit(i).getPath();
            // Drops the first character of each path, so a stored path "/a/b.cpt" is sent as
            // "a/b.cpt"; an empty path would throw here.
            path = path.substring(1);
            taskArr.put(path);
        }
        object.put("esTask", taskArr);
        return object;
    }

    public String getCMD() {
        return "get_pl_roles";
    }
}
