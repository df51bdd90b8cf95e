package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Submits a filled report. The records deleted in the browser are deleted first: deleted names the places of
 * their delete buttons in the sheet editReportIndex, as ["G4"]. Then the verifiers of each sheet check it, and
 * when none fails the submitters of each sheet write it. Answers {"success":true}; or {"success":false,
 * "verify":[{"reportIndex","message","columnRows"}]} with what the verifiers that failed say; or the error met.
 */
public class WriteSubmitCMD implements ActionCMD {

    public String getCMD() {
        return "write_submit";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        WriteWorkBook book = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
        JSONObject jo = new JSONObject();
        try {
            String deleted = WebUtils.getHTTPRequestParameter(req, "deleted");
            if (deleted != null) {
                JSONArray cells = new JSONArray(deleted);
                WriteECReport report = book.getWriteReport(WebUtils.getHTTPRequestIntParameter(req, "editReportIndex", 0));
                for (int i = 0; i < cells.length(); i++) {
                    report.deleteData(ColumnRow.valueOf(cells.getString(i)));
                }
            }
            JSONArray failed = new JSONArray();
            for (int i = 0; i < book.getReportCount(); i++) {
                Verifier[] verifiers = book.getWriteReport(i).checkVerifiers();
                for (int j = 0; j < verifiers.length; j++) {
                    if (verifiers[j].getType() != 0) {
                        failed.put(new JSONObject().put("reportIndex", i).put("message", verifiers[j].getMessage())
                                .put("columnRows", new JSONArray(Arrays.asList(verifiers[j].getColumnRows()))));
                    }
                }
            }
            if (failed.length() > 0) {
                jo.put("success", false).put("verify", failed);
            } else {
                for (int i = 0; i < book.getReportCount(); i++) {
                    submit(book.getWriteReport(i), sessionIDInfor);
                }
                jo.put("success", true);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            jo = new JSONObject().put("success", false).put("error", e.getMessage());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Runs the submitters of the sheet, each with a calculator that knows the sheet and the session's parameters.
     */
    private static void submit(WriteECReport report, ReportSessionIDInfor sessionIDInfor) throws Exception {
        ReportWriteAttrProvider attr = report.getReportWriteAttr();
        for (int i = 0; attr != null && i < attr.getSubmiterCount(); i++) {
            Calculator calculator = Calculator.createCalculator();
            calculator.setAttribute(DMLReport.class, report);
            calculator.setAttribute(TableDataSource.class, sessionIDInfor.getContextBook());
            calculator.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
            attr.getSubmiter(i).doJob(calculator);
        }
    }
}
