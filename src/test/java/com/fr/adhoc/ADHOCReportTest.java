package com.fr.adhoc;

import com.fr.chart.base.ChartUtils;
import com.fr.web.TestServer;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_adhoc: ad-hoc reports of a JSON spec over the server data set Orders, shown in the report view and exported.
 */
public class ADHOCReportTest {

    private static final String CROSS = "{\"type\":1,\"title\":\"Amount\",\"viewname\":\"Orders\",\"rows\":[{\"name\":\"REGION\"}],"
            + "\"columns\":[{\"name\":\"PRODUCT\"}],\"summarycolumns\":[{\"name\":\"AMOUNT\",\"function\":\"sum\"}]";

    private static String show(String spec) throws Exception {
        return TestServer.open("op=fr_adhoc&spec=" + URLEncoder.encode(spec, "UTF-8")).text();
    }

    /**
     * @return the report of the page as CSV, its pages one after another
     */
    private static String csv(String html) throws Exception {
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(html);
        assertTrue(matcher.find());
        return TestServer.get("op=export&format=CSV&sessionID=" + matcher.group(1)).text().replace("\r", "");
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
        assertTrue(csv.startsWith("Orders by region,,\nREGION,PRODUCT,AMOUNT\nSouth,Stapler,110.60\n"));
        assertTrue(csv.contains(",Summary,3046.4\n"));
        assertTrue(csv.contains("\nSummary,,19857.6"));
        String byRegion = "{\"type\":0,\"viewname\":\"Orders\",\"displaycolumns\":[{\"name\":\"REGION\"},{\"name\":\"AMOUNT\"}],"
                + "\"groupcolumns\":[{\"name\":\"REGION\"}],\"summarycolumns\":[{\"name\":\"AMOUNT\",\"function\":\"";
        assertTrue(csv(show(byRegion + "sum\"}]}")).contains("\nNorth,3638.40\n"));
        String count = csv(show(byRegion + "count\"}]}"));
        assertTrue(count.contains("\nNorth,20\n") && count.endsWith("\nSummary,80\n"));
        // the summary's header over the summary, not over the sort column
        assertTrue(csv(show("{\"type\":0,\"viewname\":\"Orders\",\"displaycolumns\":[{\"name\":\"REGION\"},{\"name\":\"PRODUCT\"},{\"name\":\"AMOUNT\"}],"
                + "\"groupcolumns\":[{\"name\":\"REGION\"}],\"sortcolumn\":{\"name\":\"PRODUCT\"},"
                + "\"summarycolumns\":[{\"name\":\"AMOUNT\",\"function\":\"sum\"}]}")).startsWith("REGION,,AMOUNT\n"));
    }

    @Test
    public void specsAreChecked() throws Exception {
        assertEquals(400, TestServer.open("op=fr_adhoc&spec=" + URLEncoder.encode("{\"type\":7,\"viewname\":\"Orders\"}", "UTF-8")).status);
        String untitled = show("{\"viewname\":\"Orders\",\"simplestyle\":{},\"displaycolumns\":[{\"name\":\"PRODUCT\"}],"
                + "\"summarycolumns\":[{\"name\":\"AMOUNT\",\"function\":\"sum\"}]}");
        assertTrue(untitled.contains(">PRODUCT<") && untitled.contains(">Stapler<"));
    }

    @Test
    public void crossedReportSumsRegionsByProductUnderItsChart() throws Exception {
        String html = show(CROSS + ",\"chart\":{\"content\":\"Bar\",\"type\":0}}");
        String csv = csv(html);
        assertTrue(csv.contains("\nAMOUNT:sum,Stapler,Chair,Notebook,Desk Lamp\nSouth,442.40,712.00,128.00,\"1,728.00\"\n"));
        assertTrue(csv.contains("\nSummary,\"1,453.60\",\"13,528.00\",640.00,\"4,032.00\"\n"));
        assertTrue(csv.contains("\nPen,Summary(AMOUNT:sum)\n36.00,\"3,046.40\"\n"));
        assertTrue(csv.endsWith("\n204.00,\"19,857.60\"\n"));
        assertTrue(csv(show("{\"type\":1,\"viewname\":\"Orders\",\"rows\":[{\"name\":\"REGION\"}],"
                + "\"summarycolumns\":[{\"name\":\"AMOUNT\",\"function\":\"sum\"}]}")).contains("\nSouth,\"3,046.40\"\n"));
        Matcher png = Pattern.compile("data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(html);
        BufferedImage chart = null;
        while (png.find()) {
            chart = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png.group(1))));
        }
        // a bar of each region's colour
        for (int i = 0; i < 4; i++) {
            boolean found = false;
            for (int x = 0; x < chart.getWidth() && !found; x++) {
                for (int y = 0; y < chart.getHeight() && !found; y++) {
                    found = chart.getRGB(x, y) == ChartUtils.DEFAULT_COLORS[i].getRGB();
                }
            }
            assertTrue(found);
        }
    }

    @Test
    public void crossedReportAddsColumnsAndAppliesCellSettings() throws Exception {
        String csv = csv(show(CROSS + ",\"addcolumns\":{\"AMOUNT-:-col\":[{\"name\":\"Share\","
                + "\"formula\":\"{AMOUNT-:-col}/{AMOUNT-:-sum}\",\"percent\":true,\"needparse\":true}]},"
                + "\"cellsettings\":{\"REGION\":{\"sort\":\"desc\"},\"PRODUCT\":{\"filter\":{\"op\":\"!=\",\"value\":\"Pen\"}}}}"));
        // the share of a region's amount without pens, and of all regions' in the summary row
        assertTrue(csv.contains("\nWest,126.40,2.33%,\"4,272.00\",78.78%\n"));
        assertTrue(csv.contains("\nSummary,\"1,453.60\",7.40%,"));
        assertTrue(csv.indexOf("\nSouth,") < csv.indexOf("\nNorth,") && !csv.contains("Pen"));
    }

    @Test
    public void crossedReportWithoutSummaryShowsItsGroups() throws Exception {
        String csv = csv(show("{\"type\":1,\"viewname\":\"Orders\",\"rows\":[{\"name\":\"REGION\"}],\"columns\":[{\"name\":\"PRODUCT\"}]}"));
        assertTrue(csv.contains(",Stapler,Chair,Notebook,Desk Lamp,Pen\nSouth,,,,,\n"));
    }
}
