package com.fr.web;

import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=export of the grouped sample report in each format, as a browser asks for it.
 */
public class ExportServiceTest {

    private static String ordersSession;

    /**
     * Opens the template as the report view does and gives the session of the page.
     */
    private static String session(String reportlet) throws Exception {
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(TestServer.open("reportlet=" + reportlet).text());
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private static synchronized String ordersSession() throws Exception {
        if (ordersSession == null) {
            ordersSession = session("orders.cpt");
        }
        return ordersSession;
    }

    private static TestServer.Response export(String format) throws Exception {
        TestServer.Response res = TestServer.get("op=export&format=" + format + "&sessionID=" + ordersSession());
        assertEquals(200, res.status);
        return res;
    }

    private static String latin1(TestServer.Response res) throws Exception {
        return new String(res.body, "ISO-8859-1");
    }

    @Test
    public void pdfStraightFromTheReportlet() throws Exception {
        TestServer.Response res = TestServer.open("reportlet=orders.cpt&format=PDF");
        assertEquals("application/pdf", res.contentType);
        assertTrue(latin1(res).startsWith("%PDF-"));
        String text = new PdfTextExtractor(new PdfReader(res.body)).getTextFromPage(1);
        assertTrue(text.contains("Orders by region") && text.contains("Desk Lamp") && text.contains("19,857.60"));
    }

    @Test
    public void pdfPrintPageLoadsThePdfToPrint() throws Exception {
        String page = TestServer.open("reportlet=orders.cpt&format=pdfprint").text();
        Matcher frame = Pattern.compile("src=\"[^\"?]*\\?([^\"]*)\"").matcher(page);
        assertTrue(frame.find());
        String query = frame.group(1).replace("&amp;", "&");
        assertTrue(query.contains("format=PDF&isPDFPrint=true"));
        TestServer.Response res = TestServer.open(query);
        assertEquals("application/pdf", res.contentType);
        assertTrue(new PdfTextExtractor(new PdfReader(res.body)).getTextFromPage(1).contains("Desk Lamp"));
    }

    @Test
    public void excel() throws Exception {
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(export("Excel").body)).getSheetAt(0);
        Cell south = sheet.getRow(2).getCell(0);
        assertEquals("South", south.getStringCellValue());
        assertEquals(1728, sheet.getRow(4).getCell(3).getNumericCellValue(), 0);
        assertEquals("A3:A7", sheet.getMergedRegion(1).formatAsString());
        assertTrue(sheet.getWorkbook().getFontAt(sheet.getRow(1).getCell(0).getCellStyle().getFontIndex()).getBold());
    }

    @Test
    public void layeredReportGoesToExcelAsAZipOfPages() throws Exception {
        TestServer.Response res = TestServer.get("op=export&format=Excel&sessionID=" + session("orders_layered.cpt"));
        assertEquals("application/zip", res.contentType);
        assertTrue(latin1(res).startsWith("PK") && latin1(res).contains("All orders_4.xlsx"));
    }

    @Test
    public void noFormatIsAnUnknownFormat() throws Exception {
        assertTrue(TestServer.get("op=export&sessionID=" + ordersSession()).text().contains("Cannot recognize the specifed export format"));
    }

    @Test
    public void word() throws Exception {
        String rtf = latin1(export("Word"));
        assertTrue(rtf.startsWith("{\\rtf1"));
        assertTrue(rtf.contains("Desk Lamp") && rtf.contains("19,857.60") && rtf.contains("\\trrh"));
    }

    @Test
    public void svg() throws Exception {
        String svg = export("SVG").text();
        assertTrue(svg.contains("<svg") && svg.contains(">Desk Lamp</text>"));
    }

    @Test
    public void csv() throws Exception {
        assertTrue(export("CSV").text().contains("\n,Desk Lamp,72.00,\"1,728.00\""));
    }

    @Test
    public void text() throws Exception {
        assertTrue(export("Text").text().contains("\tDesk Lamp\t72.00\t1,728.00"));
    }

    @Test
    public void image() throws Exception {
        TestServer.Response res = export("image");
        assertEquals("image/png", res.contentType);
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(res.body));
        boolean headerFill = false;
        for (int y = 0; y < page.getHeight() / 4 && !headerFill; y++) {
            headerFill = (page.getRGB(page.getWidth() / 5, y) & 0xFFFFFF) == 0xCCCCFF;
        }
        assertTrue(headerFill);
    }

    @Test
    public void cptReadsBackAsAWorkbook() throws Exception {
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(export("cpt").body));
        CellElement south = ((ECReport) book.getReport(0)).getCellElement(0, 2);
        assertEquals("South", south.getValue());
        assertEquals(5, south.getRowSpan());
    }

    @Test
    public void html() throws Exception {
        String html = export("html").text();
        assertTrue(html.contains(">Desk Lamp<") && html.contains(">19,857.60<"));
    }

    @Test
    public void offlineWriteRefusedAtItsLicenceGate() throws Exception {
        TestServer.Response res = TestServer.get("op=export&format=write_html&sessionID=" + ordersSession());
        assertEquals(400, res.status);
        assertTrue(res.text().contains("The licence does not open OFFLINE_WRITE"));
    }

    @Test
    public void unknownFormatAndMissingSession() throws Exception {
        TestServer.Response unknown = TestServer.get("op=export&format=nonsense&sessionID=" + ordersSession());
        assertEquals(400, unknown.status);
        assertTrue(unknown.text().contains("Cannot recognize the specifed export format:nonsense"));
        TestServer.Response missing = TestServer.get("op=export&format=PDF&sessionID=none");
        assertEquals(200, missing.status);
        assertEquals(0, missing.body.length);
    }
}
