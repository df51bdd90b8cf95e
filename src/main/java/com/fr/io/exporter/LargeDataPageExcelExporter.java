package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ArrayPageSet;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.layer.cell.LargeDataReport;
import com.fr.report.core.layer.cell.LargeDataSheetReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Excel export of reports of large data: a zip of Excel files, one a page.
 */
public class LargeDataPageExcelExporter extends StreamExcel2007Exporter {

    private final boolean allSheet;

    /**
     * @param allSheet the pages of all sheets, or only of the sheets of large data
     */
    public LargeDataPageExcelExporter(List<PaperSettingProvider> paperSettingList, boolean allSheet) {
        super(paperSettingList);
        this.allSheet = allSheet;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List papers = paperSettingList == null ? ReportUtils.getPaperSettingListFromWorkBook(book) : paperSettingList;
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (!(report instanceof ResultECReport)
                    || !allSheet && !(report instanceof LargeDataReport || report instanceof LargeDataSheetReport)) {
                continue;
            }
            PageSetProvider pages = ((ResultECReport) report).generateReportPageSet((PaperSettingProvider) papers.get(i)).traverse4Export();
            try {
                for (int p = 0; p < pages.size(); p++) {
                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    export(file, toPageBook(new ArrayPageSet(new com.fr.page.ReportPageProvider[]{pages.getPage(p)}), true), false);
                    zip.putNextEntry(new ZipEntry(book.getReportName(i) + "_" + (p + 1) + ".xlsx"));
                    file.writeTo(zip);
                    zip.closeEntry();
                }
            } finally {
                pages.release();
            }
        }
        zip.finish();
    }
}
