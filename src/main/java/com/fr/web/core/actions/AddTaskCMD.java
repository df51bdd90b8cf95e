/*
 * Creates a workflow task node from request parameters for the signed-in user and answers with a
 * JSON object. The task is saved through ProcessTaskDAO. A returned id of 0 is reported as
 * {"error":"Failed"}. Any other id leads to an add-task log entry, a hand-off from the parent task
 * when one is given, and issuing the task according to issueControl, after which an empty JSON
 * object is written.
 */
package com.fr.web.core.actions;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加任务节点
 */
public class AddTaskCMD extends ActionNoSessionCMD {

    public static HttpServletRequest lastRequest = null;
    public static HttpServletResponse lastResponse = null;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long authorId = ProcessUtils.getCurrentUserId(req);
        // An invalid user returns here before the writer is created, so the response body stays
        // empty.
        if (ProcessUtils.invalidUser(authorId)) {
            //用户无效，不添加任务
            return;
        }
        String authorName = ProcessUtils.getUserNameById(authorId);

        PrintWriter process = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();

        String name = WebUtils.getHTTPRequestParameter(req, "name");
        // The int parameter widens into the long processId.
        long processId = WebUtils.getHTTPRequestIntParameter(req, "processId");
        long parentId = ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "parentId"));
        String remindControl = WebUtils.getHTTPRequestParameter(req, "remindControl");
        int deadLineDate = WebUtils.getHTTPRequestIntParameter(req, "deadLineDate");
        String deadLineType = WebUtils.getHTTPRequestParameter(req, "deadLineType");
        String issueControl = WebUtils.getHTTPRequestParameter(req, "issueControl");

        //创建一个新的节点
        ProcessTask pt = new ProcessTask(name, authorId, authorName, processId, parentId, issueControl, deadLineDate, deadLineType, remindControl);
        // The creation time is set before save so that it is part of what the DAO stores.
        pt.setCreateTime(new Date());
        long id = ProcessTaskDAO.getInstance().save(pt);
        // The DAO signals a failed save with id 0, and only that value selects the error reply.
        if (id == 0) {
            jo.put("error", "Failed");
        } else {
            // 此处只记录添加任务节点日志
            ProcessManager.log(authorId, processId, name, Inter.getLocText("RP_Add_Task"));
            //父节点分配给子节点
            if (parentId >= 0) {
                // A negative parentId means the task has no parent; for 0 or more, the parent task
                // distributes the newly saved id on behalf of the author.
                ProcessTaskImpl parentTask = ProcessManager.getTask(parentId);
                parentTask.taskDistribute(authorId, id);
            }
            lastRequest = req;
            lastResponse = res;
            //下发任务
            ProcessManager.issue(issueControl, pt);
        }
        // On success jo is still empty, so the client receives "{}".
        jo.write(process);
        process.flush();
        process.close();
    }

    @Override
    public String getCMD() {
        return "add_task";
    }
}
