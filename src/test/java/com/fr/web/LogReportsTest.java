package com.fr.web;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_log: the records the server keeps of errors and prints, shown and exported through the log templates.
 */
public class LogReportsTest {

    private static String sessionID(String html) {
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(html);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @BeforeClass
    public static void recordAnErrorAndAPrint() throws Exception {
        assertEquals(400, TestServer.get("op=fr_log&cmd=no_such_log_cmd").status);
        String report = sessionID(TestServer.open("reportlet=orders_by_region.cpt&region=West").text());
        assertEquals(200, TestServer.get("op=export&format=PDF&isPDFPrint=true&sessionID=" + report).status);
    }

    @Test
    public void logShownAndExported() throws Exception {
        String html = TestServer.get("op=fr_log&cmd=fg_exp").text();
        assertTrue(html.contains(">Unknown cmd: no_such_log_cmd<"));
        String csv = TestServer.get("op=export&format=CSV&sessionID=" + sessionID(html)).text();
        assertTrue(csv.contains("Unknown cmd: no_such_log_cmd"));
        assertTrue(csv.contains("pdf_print"));
    }

    @Test
    public void printsWithTheirParameters() throws Exception {
        String html = TestServer.get("op=fr_log&cmd=fg_param_prt").text();
        assertTrue(html.contains(">pdf_print<") && html.contains("region=West"));
        assertFalse(html.contains("no_such_log_cmd"));
    }

    @Test
    public void errorsOnOnePage() throws Exception {
        String html = TestServer.get("op=fr_log&cmd=fg_errinfo").text();
        assertTrue(html.contains(">Unknown cmd: no_such_log_cmd<"));
        assertFalse(html.contains("pdf_print"));
    }
}
