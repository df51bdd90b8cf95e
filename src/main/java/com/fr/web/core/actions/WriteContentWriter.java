package com.fr.web.core.actions;

import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.write.web.chwriter.WriteCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the content of a filled report's sheet (reportIndex) for the page it is filled in: its page (pn) as a
 * table of the cells, each with the control it is filled in by.
 */
public class WriteContentWriter extends CalWriteCellCMD {

    public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        readContent(req, res, sessionID);
    }

    protected CellHtmlWriter createCellWriter(Repository repo, int ri, Report r) {
        return new WriteCellWriter(repo, ri, (CalculatableReport) r);
    }
}
