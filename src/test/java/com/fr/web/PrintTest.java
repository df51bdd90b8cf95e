package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.io.exporter.SWFExporter;
import com.fr.page.PageSetProvider;
import com.fr.print.standin.StandInPrintService;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_print and op=print_preview on a report session: settings, checks, the server's printer and the Flash print.
 */
public class PrintTest {

    private static String sessionID;

    @BeforeClass
    public static void openReport() throws Exception {
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(TestServer.open("reportlet=orders.cpt").text());
        assertTrue(matcher.find());
        sessionID = matcher.group(1);
    }

    private static String get(String query) throws Exception {
        return TestServer.get("op=fr_print&sessionID=" + sessionID + "&" + query).text();
    }

    @Test
    public void settingsFromTheConfiguration() throws Exception {
        assertEquals("true", get("cmd=get_fp_setting"));
        byte[] shipped = Files.readAllBytes(new File(TestServer.webInf(), "resources/config.xml").toPath());
        ConfigManager.readInputStream(new ByteArrayInputStream(new String(shipped, StandardCharsets.UTF_8)
                .replace("fitPaper=\"true\"", "fitPaper=\"false\"").getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals("false", get("cmd=fit_fs_paper"));
        } finally {
            ConfigManager.readInputStream(new ByteArrayInputStream(shipped));
        }
        assertEquals("ok", get("cmd=pt_check"));
        assertEquals("error_1", TestServer.get("op=fr_print&cmd=pt_check&sessionID=none").text());
    }

    @Test
    public void serverPrinterRecordsThePages() throws Exception {
        File folder = StandInPrintService.getFolder();
        int before = folder.exists() ? folder.list().length : 0;
        assertEquals("true", get("cmd=submit_print_server_dialog&range=all").trim());
        assertEquals(before + 1, folder.list().length);
        assertEquals("true", get("cmd=submit_print_server_dialog&range=current&pageIndex=0&serverPrinter="
                + StandInPrintService.NAME.replace(" ", "%20")).trim());
        assertEquals("false", get("cmd=submit_print_server_dialog&serverPrinter=none").trim());
    }

    @Test
    public void printerOffsetsOfTheAddress() throws Exception {
        Files.write(new File(TestServer.webInf(), "resources/printoffset.xml").toPath(), ("<PrinterOffset>"
                + "<Offset ip=\"10.0.0.9\" type=\"ALL\" x=\"1.0\" y=\"1.0\"/>"
                + "<Offset ip=\"127.0.0.1\" type=\"ALL\" x=\"2.5\" y=\"-1.0\"/>"
                + "<Offset ip=\"10.0.0.7\" type=\"SINGLE\" cptName=\"orders_by_region\" x=\"4\" y=\"4\"/>"
                + "<Offset ip=\"10.0.0.8\" type=\"SINGLE\" cptName=\"orders\" x=\"3.0\" y=\"0.5\"/>"
                + "<Offset ip=\"10.0.0.5\" type=\"SINGLE\" cptName=\"orders_by_region\" x=\"5\" y=\"6\"/>"
                + "<Offset ip=\"10.0.0.5\" type=\"SINGLE\" cptName=\"orders\" x=\"7\" y=\"8\"/>"
                + "</PrinterOffset>").getBytes(StandardCharsets.UTF_8));
        String page = get("cmd=pt_open");
        assertTrue(page.contains("<td id=\"globeOffset\">localOffset,2.5,-1.0</td>"));
        assertTrue(page.contains("<td id=\"IPListAll\">localOffset,2.5,-1.0|10.0.0.9,1.0,1.0</td>"));
        assertTrue(page.contains("<td id=\"singleOffset\">10.0.0.8,3.0,0.5</td>"));
        assertTrue(page.contains("<td id=\"IPListSingle\">newOffset,0.0,0.0|10.0.0.8,3.0,0.5|10.0.0.5,7,8</td>"));
        assertTrue(page.contains("<td id=\"type\">2</td>"));
        Files.delete(new File(TestServer.webInf(), "resources/printoffset.xml").toPath());
    }

    @Test
    public void previewShowsEachPage() throws Exception {
        String html = TestServer.get("op=print_preview&cmd=preview&sessionID=" + sessionID).text();
        assertTrue(html.contains("cmd=load&sessionID=" + sessionID + "&pn=0"));
        TestServer.Response png = TestServer.get("op=print_preview&cmd=load&pn=0&sessionID=" + sessionID);
        assertEquals("image/png", png.contentType);
        assertEquals(400, TestServer.get("op=print_preview&cmd=load&pn=99&sessionID=" + sessionID).status);
    }

    @Test
    public void flashPrintRefusedWithoutLicenceAndItsPagesBehindTheGate() throws Exception {
        TestServer.Response refused = TestServer.get("op=fr_print&cmd=fs_print&sessionID=" + sessionID);
        assertEquals(400, refused.status);
        assertTrue(refused.text().contains("The licence does not open FLASH_PRINT"));

        PageSetProvider pages = ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID)).getPrintPreviewPageSet4Traversing();
        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        new SWFExporter(false, false).export(swf, pages);
        byte[] bytes = swf.toByteArray();
        assertEquals("FWS", new String(bytes, 0, 3, StandardCharsets.US_ASCII));
        assertEquals(bytes.length, (bytes[4] & 0xff) | (bytes[5] & 0xff) << 8 | (bytes[6] & 0xff) << 16 | (bytes[7] & 0xff) << 24);
    }
}
