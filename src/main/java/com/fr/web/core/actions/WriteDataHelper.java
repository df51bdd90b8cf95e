package com.fr.web.core.actions;

import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.JSONWriteOutlet;
import com.fr.web.utils.WebUtils;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Changes the records of a filled report.
 */
public class WriteDataHelper {

    private WriteDataHelper() {
    }

    /**
     * Appends records to the sheet (editReportIndex) at the cell (editcol, editrow): the records of its append
     * button, else a record after the cell's own. Answers the sheet's page (pn) as JSON, with the cell appended
     * after and the number of rows added, or the error.
     */
    public static void appendData(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "editReportIndex", 0);
        ColumnRow cr = ColumnRow.valueOf(WebUtils.getHTTPRequestIntParameter(req, "editcol"), WebUtils.getHTTPRequestIntParameter(req, "editrow"));
        WriteECReport report = ((WriteWorkBook) sessionIDInfor.getWorkBook2Show()).getWriteReport(reportIndex);
        JSONObject jo;
        try {
            WriteCellElement cell = report.getWriteCellElement(cr.column, cr.row);
            Widget widget = cell == null ? null : cell.getWidget();
            AppendRowData data = widget instanceof AppendRowButton
                    ? report.appendData(cr, false, ((AppendRowButton) widget).getCount())
                    : report.simpleAppendData(cr, false, 1, false);
            if (data == null) {
                throw new WriteException("Nothing to append at " + cr);
            }
            ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor);
            WebWriteByPageReportCase reportCase = new WebWriteByPageReportCase(report, repository, WebUtils.receivePageNumber(req));
            jo = new JSONWriteOutlet(reportCase, repository, null, report.getReportSettings()).out();
            jo.put("appendCell", String.valueOf(data.getAppendCell())).put("insertRowCount", data.getInsertRowCount());
        } catch (WriteException e) {
            jo = new JSONObject().put("error", e.getMessage());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
