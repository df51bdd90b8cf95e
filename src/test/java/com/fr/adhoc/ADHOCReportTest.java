package com.fr.adhoc;

import com.fr.web.TestServer;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_adhoc: ad-hoc reports of a JSON spec over the server data set Orders, shown in the report view and exported.
 */
public class ADHOCReportTest {

    private static String show(String spec) throws Exception {
        return TestServer.get("op=fr_adhoc&spec=" + URLEncoder.encode(spec, "UTF-8")).text();
    }

    @Test
    public void simpleReportGroupsAndSums() throws Exception {
        String html = show("{\"type\":0,\"title\":\"Orders by region\",\"viewname\":\"Orders\","
                + "\"displaycolumns\":[{\"name\":\"REGION\"},{\"name\":\"PRODUCT\"},{\"name\":\"AMOUNT\"}],"
                + "\"groupcolumns\":[{\"name\":\"REGION\"}],\"summarycolumns\":[{\"name\":\"AMOUNT\",\"function\":\"sum\"}]}");
        assertTrue(html.contains(">Orders by region<") && html.contains(">South<") && html.contains(">Summary<"));
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(html);
        assertTrue(matcher.find());
        String csv = TestServer.get("op=export&format=CSV&sessionID=" + matcher.group(1)).text().replace("\r", "");
        assertTrue(csv.startsWith("Orders by region,,\nREGION,PRODUCT,AMOUNT\nSouth,Stapler,110.6\n"));
        assertTrue(csv.contains(",Summary,3046.4\n"));
        assertTrue(csv.contains("\nSummary,,19857.6"));
    }

    @Test
    public void specsAreChecked() throws Exception {
        assertEquals(400, TestServer.get("op=fr_adhoc&spec=" + URLEncoder.encode("{\"type\":7,\"viewname\":\"Orders\"}", "UTF-8")).status);
        String untitled = show("{\"viewname\":\"Orders\",\"displaycolumns\":[{\"name\":\"PRODUCT\"}]}");
        assertTrue(untitled.contains(">PRODUCT<") && untitled.contains(">Stapler<"));
    }
}
