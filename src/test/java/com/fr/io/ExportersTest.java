package com.fr.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.module.EngineModule;
import com.fr.web.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each exporter writes a workbook executed by the classes the server uses into its format.
 */
public class ExportersTest {

    private static ResultWorkBook book;

    @BeforeClass
    public static void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(TestServer.webInf().getPath()));
        new EngineModule().start();
        WorkBook template = new WorkBook();
        template.readStream(FRContext.getCurrentEnv().readBean("orders.cpt", "reportlets"));
        book = template.execute(Collections.EMPTY_MAP);
    }

    private static byte[] export(AppExporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book);
        return out.toByteArray();
    }

    private static String text(AppExporter exporter) throws Exception {
        return new String(export(exporter), "ISO-8859-1");
    }

    @Test
    public void eachFormat() throws Exception {
        String rtf = text(new WordExporter());
        Assert.assertTrue(rtf.startsWith("{\\rtf1"));
        Assert.assertTrue(rtf.contains("Stapler") && rtf.contains("840") && rtf.contains("\\trrh"));
        Assert.assertTrue(text(new PDFExporter()).startsWith("%PDF-"));
        Assert.assertTrue(text(new ImageExporter("png")).startsWith("\u0089PNG"));
        Assert.assertTrue(text(new SVGExporter()).contains(">Stapler</text>"));
        Assert.assertTrue(text(new TextExporter()).contains("South\tStapler\t56"));
        Assert.assertTrue(text(new CSVExporter()).contains("South,Stapler,56"));
        Assert.assertTrue(text(new CPTExporter()).contains("<WorkBook"));
    }

    @Test
    public void exportOfNoSessionAnswersNothing() throws Exception {
        TestServer.start();
        TestServer.Response res = TestServer.get("op=export&format=PDF&sessionID=none");
        Assert.assertEquals(200, res.status);
        Assert.assertEquals(0, res.body.length);
    }

    @Test
    public void excelKeepsCellsAndMerges() throws Exception {
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(export(new ExcelExporter()))).getSheetAt(0);
        Assert.assertEquals("South", sheet.getRow(2).getCell(0).getStringCellValue());
        Assert.assertEquals(56, sheet.getRow(2).getCell(2).getNumericCellValue(), 0);
        Assert.assertEquals(840, sheet.getRow(22).getCell(2).getNumericCellValue(), 0);
        Assert.assertEquals("A1:D1", sheet.getMergedRegion(0).formatAsString());
        Assert.assertEquals("A3:A7", sheet.getMergedRegion(1).formatAsString());
        XSSFWorkbook pages = new XSSFWorkbook(new ByteArrayInputStream(export(new PageToSheetExcelExporter(null))));
        Assert.assertEquals("South", pages.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
    }
}
