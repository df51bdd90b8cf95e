package com.fr.io.importer;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNITConstants;
import com.fr.web.TestServer;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Excel files made with POI read into template workbooks, and one of them shown by the report view.
 */
public class ExcelImportTest {

    /**
     * A sheet "Orders": "Orders" in A1 merged over A1:B2 (the merge's last row never made) in bold red Arial, 12.5 in C1 on
     * yellow with blue left, bottom and right borders, "x" in E1 with a fill colour but no fill pattern, "Pen", 3 and =B3*2
     * in row 3, column B 20 characters wide.
     */
    private static byte[] excel(Workbook wb) throws Exception {
        Sheet sheet = wb.createSheet("Orders");
        Row first = sheet.createRow(0);
        Font font = wb.createFont();
        font.setFontName("Arial");
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        font.setColor(IndexedColors.RED.getIndex());
        CellStyle bold = wb.createCellStyle();
        bold.setFont(font);
        first.createCell(0).setCellValue("Orders");
        first.getCell(0).setCellStyle(bold);
        sheet.addMergedRegion(new CellRangeAddress(0, 1, 0, 1));
        CellStyle fill = wb.createCellStyle();
        fill.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        fill.setFillPattern(CellStyle.SOLID_FOREGROUND);
        fill.setBorderLeft(CellStyle.BORDER_THIN);
        fill.setLeftBorderColor(IndexedColors.BLUE.getIndex());
        fill.setBorderBottom(CellStyle.BORDER_THIN);
        fill.setBottomBorderColor(IndexedColors.BLUE.getIndex());
        fill.setBorderRight(CellStyle.BORDER_THIN);
        fill.setRightBorderColor(IndexedColors.BLUE.getIndex());
        first.createCell(2).setCellValue(12.5);
        first.getCell(2).setCellStyle(fill);
        CellStyle unfilled = wb.createCellStyle();
        unfilled.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        first.createCell(4).setCellValue("x");
        first.getCell(4).setCellStyle(unfilled);
        Row third = sheet.createRow(2);
        third.createCell(0).setCellValue("Pen");
        third.createCell(1).setCellValue(3);
        third.createCell(2).setCellFormula("B3*2");
        sheet.setColumnWidth(1, 20 * 256);
        if (wb instanceof HSSFWorkbook) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            sheet.createDrawingPatriarch().createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 3, 4, (short) 4, 5),
                    wb.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    private static void assertSheet(WorkBook book) {
        assertEquals("Orders", book.getReportName(0));
        ECReport report = (ECReport) book.getReport(0);
        CellElement title = report.getCellElement(0, 0);
        assertEquals("Orders", title.getValue());
        assertEquals(2, title.getColumnSpan());
        assertEquals(2, title.getRowSpan());
        assertTrue(title.getStyle().getFRFont().isBold());
        assertEquals("Arial", title.getStyle().getFRFont().getFamily());
        assertEquals(Color.RED, title.getStyle().getFRFont().getForeground());
        CellElement amount = report.getCellElement(2, 0);
        assertEquals(12.5, ((Number) amount.getValue()).doubleValue(), 0);
        assertEquals(Color.YELLOW, ((ColorBackground) amount.getStyle().getBackground()).getColor());
        assertEquals(Style.LINE_THIN, amount.getStyle().getBorderLeft());
        assertEquals(Color.BLUE, amount.getStyle().getBorderLeftColor());
        assertEquals(Color.BLUE, amount.getStyle().getBorderBottomColor());
        assertEquals(Color.BLUE, amount.getStyle().getBorderRightColor());
        assertEquals(3, report.getCellValue(1, 2));
        assertEquals("B3*2", report.getCellValue(2, 2).toString().replace("=", ""));
        assertEquals(new OLDPIX(140).toFU(), report.getColumnWidthList_DEC().get(1).toFU());
        assertEquals(UNITConstants.DEFAULT_COL_WIDTH.toFU(), report.getColumnWidthList_DEC().get(0).toFU());
    }

    @Test
    public void xlsReadIntoTemplate() throws Exception {
        WorkBook book = new ExcelReportImporter().generateWorkBookByStream(new ByteArrayInputStream(excel(new HSSFWorkbook())));
        assertSheet(book);
        assertTrue(((ECReport) book.getReport(0)).getCellValue(3, 4) instanceof BufferedImage);
    }

    @Test
    public void xlsxReadIntoTemplate() throws Exception {
        WorkBook book = new Excel2007ReportImporter().generateWorkBookByStream(new ByteArrayInputStream(excel(new XSSFWorkbook())));
        assertSheet(book);
        assertNull(((ECReport) book.getReport(0)).getCellElement(4, 0).getStyle().getBackground());
    }

    @Test
    public void importedWorkbookShownByTheView() throws Exception {
        WorkBook book = new Excel2007ReportImporter().generateWorkBookByStream(new ByteArrayInputStream(excel(new XSSFWorkbook())));
        OutputStream out = new FileOutputStream(new File(TestServer.webInf(), "reportlets/imported.cpt"));
        book.export(out);
        out.close();
        String html = TestServer.open("reportlet=imported.cpt").text();
        assertTrue(html.contains(">Orders<") && html.contains("colSpan=\"2\""));
        assertTrue(html.contains(">Pen<") && html.contains(">6<"));
    }
}
