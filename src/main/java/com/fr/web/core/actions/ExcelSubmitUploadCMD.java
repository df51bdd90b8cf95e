/*
 * Handles an uploaded Excel file for a running submit process found by the processid parameter. It
 * loads the process's task, reads that task's template from the reportlets folder, and executes it
 * in write mode. It then parses the uploaded workbook and imports its data into the executed write
 * book. The progress calculator is stored under processTag in both the upload map and the
 * parameter map. This lets the upload parsing and the importer report into the same progress. The
 * response is {"success":true}.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SubmitProcess;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上传excel。
 *  
 */
public class ExcelSubmitUploadCMD extends ActionNoSessionCMD {
    public String getCMD() {
        return "es_upload";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The writer is created up front but written only after the import finishes; an exception
        // on the way skips the success reply.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        String processId = WebUtils.getHTTPRequestParameter(req, "processid");
        SubmitProcess spr = ExcelSubmitManager.getSubmitProcess(processId);
        ProgressCalculator progress = spr.getProcessPercent();

        progress.setStep1(0);
        long taskId = spr.getTaskId();
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance()
                .findByID(taskId);

        // 填报的cpt
        InputStream is = FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");

        Map map = new HashMap();
        map.put(ProgressCalculator.processTag, progress);
        progress.setStep2(2);
        progress.setStep2Done(0);
        // 打开cpt
        WorkBook originReport = new WorkBook();
        // The template stream is closed whether or not reading succeeds; a null stream is
        // tolerated only here, since readStream has already been called with it.
        try {
            originReport.readStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        // Executes the template with no parameters under the write actor, producing the book the
        // Excel data is imported into.
        WriteWorkBook report = (WriteWorkBook) originReport.execute(new HashMap(),
                ActorFactory.getActor("write"));

        // 回传的excel文件,后面将在内存中处理.
        TemplateWorkBook upWorkbook = WebExcelUtils.dealWithUploadExcel(req, res, map);

        // The process keeps both the executed book and the template, so later steps of the same
        // process can reach them.
        spr.setBook(report);
        spr.setTemplate(originReport);

        // 处理报表参数
        Map oldpar = ReportWebUtils.dealWithReportParameters(originReport, new HashMap());
        //作为全局key
        oldpar.put(ProgressCalculator.processTag, progress);
        progress.setStep2Done(1);
        // Runs after the parameters map carries the progress tag, so the importer can update the
        // same progress.
        ExcelReportImporter.importExcel2Book(report, originReport, upWorkbook, oldpar, false);

        JSONObject jo = new JSONObject();
        jo.put("success", true);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
