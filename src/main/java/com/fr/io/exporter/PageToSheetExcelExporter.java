package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;

import java.io.OutputStream;
import java.util.List;

/**
 * Excel export of each page of a workbook on a sheet of its own.
 */
public class PageToSheetExcelExporter extends StreamExcel2007Exporter {

    public PageToSheetExcelExporter(List<PaperSettingProvider> paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pages = generatePages(book);
        try {
            export(out, pages);
        } finally {
            pages.release();
        }
    }
}
