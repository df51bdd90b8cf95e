package com.fr.io;

import com.fr.base.FRContext;
import com.fr.io.exporter.StreamExcel2007Exporter;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.web.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Excel exporters that op=export reaches only by extype: whole sheets and a sheet a page.
 */
public class ExportersTest {

    private static String session;

    @BeforeClass
    public static void setUp() throws Exception {
        WorkBook template = new WorkBook();
        template.readStream(FRContext.getCurrentEnv().readBean("orders.cpt", "reportlets"));
        // a text that starts with two dashes, in a cell of number format, below the table
        ECReport orders = (ECReport) template.getReport(0);
        DefaultTemplateCellElement dashes = new DefaultTemplateCellElement(0, 4, "--");
        dashes.setStyle(orders.getCellElement(2, 2).getStyle());
        orders.addCellElement(dashes);
        OutputStream out = new FileOutputStream(new File(TestServer.webInf(), "reportlets/orders_dashes.cpt"));
        template.export(out);
        out.close();
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(TestServer.open("reportlet=orders_dashes.cpt").text());
        Assert.assertTrue(matcher.find());
        session = matcher.group(1);
    }

    private static XSSFWorkbook export(String extype) throws Exception {
        TestServer.Response res = TestServer.get("op=export&format=Excel&extype=" + extype + "&sessionID=" + session);
        Assert.assertEquals(200, res.status);
        return new XSSFWorkbook(new ByteArrayInputStream(res.body));
    }

    @Test
    public void excelKeepsCellsAndMerges() throws Exception {
        Sheet sheet = export("simple").getSheetAt(0);
        Assert.assertEquals("South", sheet.getRow(2).getCell(0).getStringCellValue());
        Assert.assertEquals(56, sheet.getRow(2).getCell(2).getNumericCellValue(), 0);
        Assert.assertEquals(840, sheet.getRow(22).getCell(2).getNumericCellValue(), 0);
        Assert.assertEquals("A1:D1", sheet.getMergedRegion(0).formatAsString());
        Assert.assertEquals("A3:A7", sheet.getMergedRegion(1).formatAsString());
        Assert.assertEquals("@", sheet.getRow(23).getCell(0).getCellStyle().getDataFormatString());
        XSSFWorkbook pages = export("sheet");
        Assert.assertEquals("South", pages.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
    }

    @Test
    public void sheetsWhoseLongNamesShareTheFirst31CharactersKeepTheirCells() throws Exception {
        String sheet = "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"Orders of the region in the year of %1$s\">"
                + "<CellElementList><C c=\"0\" r=\"0\"><O>%1$s</O></C></CellElementList></Report>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(("<WorkBook>" + String.format(sheet, "North") + String.format(sheet, "South")
                + "</WorkBook>").getBytes("UTF-8")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new StreamExcel2007Exporter().export(out, book.execute(Collections.EMPTY_MAP));
        XSSFWorkbook excel = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        Assert.assertEquals("Orders of the region in the (2)", excel.getSheetName(1));
        Assert.assertEquals("South", excel.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
    }

    @Test
    public void aFormulaAboveTheRowsKeptInMemoryReachesTheFile() throws Exception {
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"Long\">"
                + "<CellElementList><C c=\"0\" r=\"0\"><O>=1+2</O></C><C c=\"0\" r=\"10001\"><O>end</O></C></CellElementList>"
                + "</Report></WorkBook>").getBytes("UTF-8")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new StreamExcel2007Exporter().export(out, book.execute(Collections.EMPTY_MAP));
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
        Assert.assertEquals("1+2", sheet.getRow(0).getCell(0).getCellFormula());
        Assert.assertEquals("end", sheet.getRow(10001).getCell(0).getStringCellValue());
    }
}
