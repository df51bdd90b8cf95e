/*
 * Returns the detailed JSON of the process task named by the taskId parameter, for a valid current
 * user only. A missing id or an id with no task yields an object with an error field instead. An
 * invalid user gets no reply body.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取指定任务的详细信息
 *  
 */
public class GetTaskCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (ProcessUtils.invalidUser(ProcessUtils.getCurrentUserId(req))) {
            //用户无效，不返回数据
            return;
        }
        String idValue = WebUtils.getHTTPRequestParameter(req, "taskId");
        JSONObject jsonObject = new JSONObject();
        if (idValue != null) {
            // Long.parseLong throws NumberFormatException for an id that is not a number, so such
            // a request fails instead of returning an error field.
            ProcessTask task = ProcessTaskDAO.getInstance().findByID(Long.parseLong(idValue));
            if (task != null) {
                jsonObject = task.createDetailedJSONObject();
            } else {
                jsonObject.put("error", "failed to get task with id " + idValue);
            }
        } else {
            jsonObject.put("error", "no task id!");
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jsonObject.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "get_task";
    }
}
