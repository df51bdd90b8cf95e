/*
 * Marks a report process task as passed by the current user. It reads "taskId" and the session,
 * calls taskPass with the session's book path, checks the offline email, and logs the pass. The
 * reply is a JSON object; an "error" key describes any failure, and an empty object means success.
 */
package com.fr.web.core.actions;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaskPassCMD extends ActionNoSessionCMD {

    public TaskPassCMD() {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String str_TaskID = WebUtils.getHTTPRequestParameter(req, "taskId");
        // The "sessionId" parameter is the key used to look up the session information.
        String bookPath = WebUtils.getHTTPRequestParameter(req, "sessionId");

        ReportSessionIDInfor idInfo = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(bookPath);
        PrintWriter out = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();

        // The checks run in this order: a missing task id, then an unknown session, then a task
        // that does not exist; only the first one that fails is reported.
        if (str_TaskID == null) {
            jo.put("error", "task id is null");
        } else if (idInfo == null) {
            jo.put("error", "session id is invalid");
        } else {

            long user_id = ProcessUtils.getCurrentUserId(req);

            long task_id = ProcessUtils.getIdFromStr(str_TaskID);
            ProcessTaskImpl task = ProcessManager.getTask(task_id);

            if (task == null) {
                jo.put("error", "task does not exist");
            } else {
                try {
                    // The pass is logged only when both taskPass and checkAndSendOfflineEmail
                    // succeed. An exception from either is logged through ProcessManager.error and
                    // returned under "error".
                    task.taskPass(user_id, idInfo.getBookPath(), -1);
                    task.checkAndSendOfflineEmail(req, res);

                    ProcessManager.log(user_id, task, Inter.getLocText("RP_Pass"));
                } catch (Exception e) {
                    ProcessManager.error(user_id, task, e.getMessage());
                    jo.put("error", e.getMessage());
                }
            }
        }

        // Every branch ends here, so exactly one JSON object is written.
        jo.write(out);
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "task_pass";
    }

}
