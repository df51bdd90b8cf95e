/*
 * Stands in for the table of the maker's copy of iText (com.fr.third.com.lowagie.text.Table): the stock
 * iText 2.1.7 table, plus the rows by index and their heights that the copy adds. In an RTF document it is
 * written as the stock RTF table, each row given its height (\trrh, in twips; a negative height is exact).
 */
package com.fr.third.com.lowagie.text;

import com.lowagie.text.BadElementException;
import com.lowagie.text.rtf.RtfBasicElement;
import com.lowagie.text.rtf.document.RtfDocument;
import com.lowagie.text.rtf.table.RtfTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class Table extends com.lowagie.text.Table implements RtfBasicElement {

    private static final String ROW_BEGIN = "\\trowd";

    final Map<com.lowagie.text.Row, Integer> heights = new IdentityHashMap<com.lowagie.text.Row, Integer>();
    private RtfDocument document;
    private boolean inTable;
    private boolean inHeader;

    public Table(int columns, int rows) throws BadElementException {
        super(columns, rows);
    }

    /**
     * @return the row at the index, from 0
     */
    public Row getRow(int index) {
        Iterator it = iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return new Row(this, (com.lowagie.text.Row) it.next());
    }

    public void setRtfDocument(RtfDocument document) {
        this.document = document;
    }

    public void setInTable(boolean inTable) {
        this.inTable = inTable;
    }

    public void setInHeader(boolean inHeader) {
        this.inHeader = inHeader;
    }

    public void writeContent(OutputStream out) throws IOException {
        RtfTable table = new RtfTable(document, this);
        table.setInTable(inTable);
        table.setInHeader(inHeader);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        table.writeContent(buffer);
        String rtf = buffer.toString("ISO-8859-1");
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Iterator it = iterator(); it.hasNext(); ) {
            Object row = it.next();
            int at = rtf.indexOf(ROW_BEGIN, from);
            if (at < 0) {
                break;
            }
            at += ROW_BEGIN.length();
            sb.append(rtf, from, at);
            Integer height = heights.get(row);
            if (height != null) {
                sb.append("\\trrh").append(height);
            }
            from = at;
        }
        sb.append(rtf.substring(from));
        out.write(sb.toString().getBytes("ISO-8859-1"));
    }
}
