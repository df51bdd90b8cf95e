/*
 * Lists every stored Excel submit task as a JSON array, one object per task, built by the task
 * itself. Null entries returned by the DAO are left out, so the array can be shorter than the
 * list.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 列出所有已经提交的excel文件
 *  
 */
public class ExcelSubmitShowCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List list = ExcelSubmitTaskDAO.getInstance().findAll();
        JSONArray jsonArray = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ExcelSubmitTask task = (ExcelSubmitTask) list.get(i);
            if (task != null) {
                jsonArray.put(task.createJSONObject());
            }
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jsonArray.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "es_show";
    }

}
