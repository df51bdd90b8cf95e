/*
 * Exports offline report data for the current user. The output is built in memory, either from the
 * session's report through WriteHTMLExporter when "sessionID" is given, or from the process task
 * named by "taskId". It is then copied to the response in one write.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.utils.WebUtils;
import com.fr.write.io.exporter.WriteHTMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出离线报表数据。
 */
public class SendOfflineCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ProcessUtils.getCurrentUserId(req);
        // Export response handling is applied before any data is produced.
        ExportService.dealResponse4Export(res);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // For an invalid user the buffer stays empty, but an empty body is still written to the
        // response.
        if (!ProcessUtils.invalidUser(userId)) {
            String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
            // A "sessionID" parameter takes precedence; "taskId" is read only when it is absent.
            if (sessionID != null) {
                ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
                WriteHTMLExporter htmlExporter = new WriteHTMLExporter();
                htmlExporter.export(outputStream, req, sessionIDInfor);
            } else {
                long processTaskID = ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "taskId"));
                // The task writes its offline data into the same buffer and also receives req and
                // res.
                ProcessTaskImplDAO.getInstance().findByID(processTaskID).makeOfflineReportData(req, res, userId, outputStream);
            }
        }
        writeStreamToResponse(res, outputStream);
    }

    // 把ByteStream写到Response的OutputStream
    private void writeStreamToResponse(HttpServletResponse res, ByteArrayOutputStream outputStream) throws Exception {
        // All output is held in memory until this point and is then sent in one write before the
        // stream is closed.
        OutputStream os = res.getOutputStream();
        os.write(outputStream.toByteArray());
        os.flush();
        os.close();
    }

    public String getCMD() {
        return "send_offline";
    }
}
