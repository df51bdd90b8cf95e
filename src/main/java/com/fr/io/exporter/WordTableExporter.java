package com.fr.io.exporter;

import com.fr.io.core.ExporterUtils;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.third.com.lowagie.text.Table;

import com.lowagie.text.Document;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.OutputStream;

/**
 * Word export as one table: the rows of all pages one after the other, on the paper of the first page.
 */
public class WordTableExporter extends WordExporter {

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Document document = new Document();
        RtfWriter2.getInstance(document, out);
        ReportPageProvider first = pageSet.getPage(0);
        if (first != null) {
            initPaperSetting(first, document, 0);
        }
        document.open();
        try {
            int rowCount = 0;
            int columnCount = 1;
            for (int i = 0; i < pageSet.size(); i++) {
                ClippedPageProvider page = ExporterUtils.support(pageSet.getPage(i));
                if (page != null) {
                    rowCount += page.getRowCount();
                    columnCount = Math.max(columnCount, page.getColumnCount());
                }
            }
            Table table = new Table(columnCount, Math.max(1, rowCount));
            int logicRow = 0;
            for (int i = 0; i < pageSet.size(); i++) {
                ClippedPageProvider page = ExporterUtils.support(pageSet.getPage(i));
                if (page != null) {
                    if (i == 0) {
                        initTable(table, pageSet.getPage(i), columnCount, page, document);
                    }
                    logicRow = addToTable(page, table, logicRow, logicRow);
                }
            }
            document.add(table);
        } finally {
            document.close();
        }
    }
}
