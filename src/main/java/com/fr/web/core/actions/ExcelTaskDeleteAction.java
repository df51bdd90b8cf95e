/*
 * Handles es_del by deleting Excel submit tasks whose ids arrive as a bracketed, comma-separated
 * list. It replies with a JSON object that carries either success true or an error message.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除Excel提交任务
 */
public class ExcelTaskDeleteAction extends ActionNoSessionCMD {
    @Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
        String idsStr = WebUtils.getHTTPRequestParameter(req, "ids");
        JSONObject json = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String[] ids = null;


        // A trimmed value of two characters or fewer, such as "[]", holds no id and is rejected.
        if ((idsStr == null) || (idsStr.trim().length() <= 2)) {
            json.put("error", "ids is null");
        } else {
            // Drops the first and last characters and splits the rest, so "[12,34]" gives "12" and
            // "34". Spaces are kept, so "[12, 34]" yields " 34", which Long.parseLong rejects and
            // the catch below reports.
            ids = idsStr.substring(1, idsStr.length() - 1).split(",");

            // Reached for input such as "[,]", because String.split drops trailing empty strings
            // and returns no elements.
            if (ids.length <= 0) {
                json.put("error", "ids is null");
            } else {
                try {
                    boolean suc = true;

                    // Stops at the first id the DAO fails to delete, and ids deleted before it
                    // stay deleted.
                    for (int i = 0; i < ids.length; i++) {
                        long id = Long.parseLong(ids[i]);
                        suc = ExcelSubmitTaskDAO.getInstance().deleteByID(id);

                        if (!suc) {
                            break;
                        }
                    }

                    if (!suc) {
                        json.put("error", "Do delete task failed!");
                    } else {
                        json.put("success", true);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);

                    json.put("error", e.getMessage());
                }
            }
        }


        // The JSON is written in every branch, so the client always gets a body.
        json.write(writer);

        writer.flush();
        writer.close();

    }

    @Override
	public String getCMD()
    {
        return "es_del";
    }
}
