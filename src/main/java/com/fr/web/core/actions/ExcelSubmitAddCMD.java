/*
 * Creates an Excel submit task from the "task_name" and "report_path" request parameters without
 * needing a session. The task is saved through ExcelSubmitTaskDAO, and the response is the task's
 * JSON or an object with an "error" key.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitAddCMD extends ActionNoSessionCMD {

    public ExcelSubmitAddCMD() {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // Both parameters are CJK-decoded before the blank checks, so the checks see the decoded
        // text.
        String name = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "task_name"));
        String reportPath = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "report_path"));
        JSONObject jo = new JSONObject();
        PrintWriter out = WebUtils.createPrintWriter(res);

        // The name is checked first, so when both parameters are blank only the name error is
        // reported.
        if (StringUtils.isBlank(name)) {
            jo.put("error", "name is null!");
        } else if (StringUtils.isBlank(reportPath)) {
            jo.put("error", "path is null!");
        } else {
            try {
                ExcelSubmitTask task = new ExcelSubmitTask();
                task.setName(name);
                task.setReportPath(reportPath);
                task.setCreateTime(new Date());
                ExcelSubmitTaskDAO.getInstance().save(task);
                // On success jo is replaced by the task's own JSON; if saving fails, the exception
                // is logged and its message is put under "error" in the original object.
                jo = task.createJSONObject();
            } catch (Exception exc) {
                FRContext.getLogger().error(exc.getMessage(), exc);
                jo.put("error", exc.getMessage());
            }
        }

        // Every branch reaches this single write, so exactly one JSON object is sent.
        jo.write(out);
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "es_add";
    }

}
