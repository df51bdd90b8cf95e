package com.fr.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.module.EngineModule;
import com.fr.report.report.ECReport;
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
 * The Excel exporters that op=export reaches only by extype: whole sheets and a sheet a page.
 */
public class ExportersTest {

    private static ResultWorkBook book;

    @BeforeClass
    public static void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(TestServer.webInf().getPath()));
        new EngineModule().start();
        WorkBook template = new WorkBook();
        template.readStream(FRContext.getCurrentEnv().readBean("orders.cpt", "reportlets"));
        // a text that starts with two dashes, in a cell of number format, below the table
        ECReport orders = (ECReport) template.getReport(0);
        DefaultTemplateCellElement dashes = new DefaultTemplateCellElement(0, 4, "--");
        dashes.setStyle(orders.getCellElement(2, 2).getStyle());
        orders.addCellElement(dashes);
        book = template.execute(Collections.EMPTY_MAP);
    }

    private static byte[] export(AppExporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book);
        return out.toByteArray();
    }

    @Test
    public void excelKeepsCellsAndMerges() throws Exception {
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(export(new ExcelExporter()))).getSheetAt(0);
        Assert.assertEquals("South", sheet.getRow(2).getCell(0).getStringCellValue());
        Assert.assertEquals(56, sheet.getRow(2).getCell(2).getNumericCellValue(), 0);
        Assert.assertEquals(840, sheet.getRow(22).getCell(2).getNumericCellValue(), 0);
        Assert.assertEquals("A1:D1", sheet.getMergedRegion(0).formatAsString());
        Assert.assertEquals("A3:A7", sheet.getMergedRegion(1).formatAsString());
        Assert.assertEquals("@", sheet.getRow(23).getCell(0).getCellStyle().getDataFormatString());
        XSSFWorkbook pages = new XSSFWorkbook(new ByteArrayInputStream(export(new PageToSheetExcelExporter(null))));
        Assert.assertEquals("South", pages.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
    }
}
