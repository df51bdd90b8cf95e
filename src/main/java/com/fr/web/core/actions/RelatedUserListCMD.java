/*
 * Answers get_related_user, which needs no session, with a JSON array of user names tied to a
 * workflow. The user IDs come from a process found by processId or, when that parameter is absent
 * or empty, from a task found by taskId. When neither parameter is given, the array is empty.
 * Duplicate IDs are removed before the names are looked up.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 工作流相关用户
 */
public class RelatedUserListCMD extends ActionNoSessionCMD {

    public RelatedUserListCMD() {
        super();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String processId = WebUtils.getHTTPRequestParameter(req, "processId");
        String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing withEmail
        // parameter means no email filtering.
        boolean emailEmpty = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "withEmail"));

        PrintWriter writer = WebUtils.createPrintWriter(res);
        long[] userIDs = new long[0];
        JSONArray users = new JSONArray();
        // processId takes precedence: taskId is read only when processId is null or empty. A
        // non-numeric processId makes parseLong throw.
        if(processId != null && processId.length() > 0){
            long pid = Long.parseLong(processId);
            userIDs = ReportProcessDAO.getInstance().findByID(pid).getAllRelatedUsers();
        }else if(taskId != null && taskId.length() > 0){
            userIDs = ProcessManager.getTask(ProcessUtils.getIdFromStr(taskId)).getAllRelatedUsers();
        }

        userIDs = ProcessUtils.unique(userIDs);
        for(int i = 0; i < userIDs.length; i++){
            // When withEmail is true, a user is listed only if their email is not blank; otherwise
            // every unique user is listed.
            if(!emailEmpty || !StringUtils.isBlank(ProcessUtils.getUserEmail(userIDs[i]))){
                users.put(ProcessUtils.getUserName(userIDs[i], false));
            }
        }
        users.write(writer);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "get_related_user";
    }
}
