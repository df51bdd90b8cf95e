package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;

import java.io.OutputStream;
import java.util.List;

/**
 * Excel export of the pages of a workbook one below the other on one sheet.
 */
public class PageExcelExporter extends StreamExcel2007Exporter {

    public PageExcelExporter(List<PaperSettingProvider> paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pages = generatePages(book);
        try {
            export(out, toPageBook(pages, false), false);
        } finally {
            pages.release();
        }
    }
}
