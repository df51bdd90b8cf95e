package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes the text of the pages of a report: a line a row, the cells of a row parted by a tab.
 */
public class TextExporter extends AbstractAppExporter {

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        for (int i = 0; i < pageSet.size(); i++) {
            ClippedPageProvider[] clippedPages = pageSet.getPage(i).getClippedPages();
            for (int p = 0; p < clippedPages.length; p++) {
                ClippedECPage page = (ClippedECPage) clippedPages[p];
                for (int r = 0; r < page.getRowCount(); r++) {
                    String[] texts = new String[page.getColumnCount()];
                    for (Iterator it = page.getRow(r); it.hasNext(); ) {
                        CellElement cell = (CellElement) it.next();
                        if (cell.getColumn() < texts.length) {
                            Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
                            texts[cell.getColumn()] = Style.valueToText(cell.getShowValue(), style.getFormat());
                        }
                    }
                    for (int c = 0; c < texts.length; c++) {
                        if (c > 0) {
                            writer.write(getSeparator());
                        }
                        writer.write(texts[c] == null ? "" : quote(texts[c]));
                    }
                    writer.write("\r\n");
                }
            }
        }
        writer.flush();
    }

    protected char getSeparator() {
        return '\t';
    }

    /**
     * @return the text of a cell as it is written
     */
    protected String quote(String text) {
        return text.replaceAll("[\\t\\r\\n]+", " ");
    }
}
