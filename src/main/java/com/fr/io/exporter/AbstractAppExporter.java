package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.OutputStream;

/**
 * An exporter that writes the pages of a workbook, each sheet on its paper.
 */
public abstract class AbstractAppExporter implements AppExporter {

    public void export(OutputStream out, ReportRepositoryDeal repo) throws Exception {
        export(out, ((ReportSessionIDInfor) repo.getSessionIDInfor()).getWorkBook2Show());
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    /**
     * Writes the pages one after the other: none for an exporter that writes no pages (the offline package).
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
    }
}
