package com.fr.io.exporter;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * Writes an executed workbook as a template (.cpt) whose cells hold the results.
 */
public class CPTExporter implements AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        WorkBook template = new WorkBook();
        for (int i = 0; i < book.getReportCount(); i++) {
            AbstractECReport result = (AbstractECReport) book.getReport(i);
            WorkSheet sheet = new WorkSheet();
            sheet.cloneWithoutCellCase(result);
            sheet.setReportSettings((ReportSettings) result.getReportSettings());
            for (Iterator it = result.cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                DefaultTemplateCellElement templateCell = new DefaultTemplateCellElement(cell.getColumn(), cell.getRow(),
                        cell.getColumnSpan(), cell.getRowSpan(), cell.getShowValue());
                templateCell.setStyle(cell.getStyle());
                sheet.addCellElement(templateCell);
            }
            template.addReport(book.getReportName(i), sheet);
        }
        template.export(out);
    }

    public void export(OutputStream out, ReportRepositoryDeal repo) throws Exception {
        export(out, ((ReportSessionIDInfor) repo.getSessionIDInfor()).getWorkBook2Show());
    }
}
