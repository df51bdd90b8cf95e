package com.fr.io;

import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.worksheet.PageRWorkSheet;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each exporter writes an executed workbook into its format.
 */
public class ExportersTest {

    static PageRWorkBook book() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        DefaultPageCellElement title = new DefaultPageCellElement(0, 0, 2, 1, "Sales");
        title.setStyle(Style.getInstance().deriveFRFont(FRFont.getInstance("SansSerif", Font.BOLD, 12)));
        sheet.addCellElement(title);
        sheet.addCellElement(new DefaultPageCellElement(0, 1, 1, 1, "East"));
        sheet.addCellElement(new DefaultPageCellElement(1, 1, 1, 1, new Double(120)));
        PageRWorkBook book = new PageRWorkBook(null, new HashMap());
        book.addReport("sheet1", sheet);
        sheet.setResultWorkBook(book);
        return book;
    }

    private static String export(AppExporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book());
        return out.toString("ISO-8859-1");
    }

    @Test
    public void eachFormat() throws Exception {
        String rtf = export(new WordExporter());
        Assert.assertTrue(rtf.startsWith("{\\rtf1"));
        Assert.assertTrue(rtf.contains("East") && rtf.contains("120") && rtf.contains("\\trrh"));
        Assert.assertTrue(export(new PDFExporter()).startsWith("%PDF-"));
        Assert.assertTrue(export(new ImageExporter("png")).startsWith("\u0089PNG"));
        String svg = export(new SVGExporter());
        Assert.assertTrue(svg.contains("<svg") && svg.contains(">Sales</text>") && svg.contains("font-weight=\"bold\""));
        Assert.assertEquals("Sales\t\r\nEast\t120\r\n", export(new TextExporter()));
        Assert.assertEquals("Sales,\r\nEast,120\r\n", export(new CSVExporter()));
        String cpt = export(new CPTExporter());
        Assert.assertTrue(cpt.contains("<WorkBook") && cpt.contains("East"));
    }
}
