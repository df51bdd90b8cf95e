package com.fr.web;

import com.fr.json.JSONObject;
import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Templates of the reportlets folder opened as a browser opens them.
 */
public class ReportViewTest {

    private static String sessionID(String html) {
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(html);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @Test
    public void groupedTemplateShowsEachGroupWithItsSum() throws Exception {
        TestServer.Response res = TestServer.open("reportlet=orders.cpt");
        assertEquals(200, res.status);
        String html = res.text();
        assertTrue(html.contains("<title>orders</title>"));
        assertTrue(html.contains(">South<") && html.contains(">Desk Lamp<"));
        assertTrue(html.contains(">1,728.00<"));
        assertTrue(html.contains(">840.00<") && html.contains(">19,857.60<"));
        assertTrue(html.contains("rowSpan=\"5\""));
    }

    @Test
    public void parameterNarrowsTheRows() throws Exception {
        String html = TestServer.open("reportlet=orders_by_region.cpt&REGION=West").text();
        assertTrue(html.contains(">Orders of West<"));
        assertTrue(html.contains(">1,068.00<"));
        assertFalse(html.contains(">1,513.00<"));
        assertTrue(TestServer.open("reportlet=orders_by_region.cpt").text().contains(">Orders of East<"));
    }

    @Test
    public void laterPagesComeBySessionAndNumber() throws Exception {
        String first = TestServer.open("reportlet=orders_layered.cpt").text();
        assertTrue(first.contains("1/4"));
        String second = TestServer.get("op=page_content&sessionID=" + sessionID(first) + "&pn=2").text();
        assertTrue(second.contains("2/4"));
        assertTrue(second.contains(">Id<") && second.contains(">21<") && second.contains(">40<"));
        assertFalse(second.contains(">41<"));
    }

    @Test
    public void mobileBrowsersGetJson() throws Exception {
        JSONObject jo = new JSONObject(new TestServer.Client("Mozilla/5.0 (iPhone; CPU iPhone OS 16_0)").open("reportlet=orders.cpt").text());
        assertTrue(jo.getString("sessionid").length() > 0);
    }

    @Test
    public void missingTemplateAndLostSessionGetTheErrorPage() throws Exception {
        TestServer.Response missing = TestServer.open("reportlet=no_such.cpt");
        assertEquals(400, missing.status);
        assertTrue(missing.text().contains("Reportlet not found: no_such.cpt"));
        TestServer.Response lost = TestServer.get("op=page_content&sessionID=nothing&pn=2");
        assertEquals(400, lost.status);
        assertTrue(lost.text().contains("time out"));
    }
}
