package com.fr.chart;

import com.fr.chart.base.ChartUtils;
import com.fr.web.TestServer;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart template of the reportlets folder opened as a browser opens it, and exported.
 */
public class ChartViewTest {

    private static final int BAR = ChartUtils.DEFAULT_COLORS[0].getRGB();

    private static List<BufferedImage> images(String html) throws Exception {
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        Matcher m = Pattern.compile("data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(html);
        while (m.find()) {
            images.add(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(m.group(1)))));
        }
        return images;
    }

    /**
     * @return the heights of the runs of columns holding the colour, left to right
     */
    static List<Integer> barHeights(BufferedImage image, int rgb) {
        List<Integer> heights = new ArrayList<Integer>();
        int last = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            int count = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                count += image.getRGB(x, y) == rgb ? 1 : 0;
            }
            if (count > 0 && last == 0) {
                heights.add(count);
            }
            last = count;
        }
        return heights;
    }

    static boolean isBlank(BufferedImage image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if ((image.getRGB(x, y) >>> 24) != 0 && image.getRGB(x, y) != image.getRGB(0, 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void eachChartOfThePageIsAnImageOfItsCellDrawnFromTheReportData() throws Exception {
        String html = TestServer.open("reportlet=charts.cpt").text();
        List<BufferedImage> charts = images(html);
        assertEquals(6, charts.size());
        for (int i = 0; i < charts.size(); i++) {
            assertEquals(288, charts.get(i).getWidth());
            assertEquals(239, charts.get(i).getHeight());
            assertTrue(!isBlank(charts.get(i)));
        }
        // the amounts of South, North, West and East: 3046.40, 3638.40, 5518.40, 7654.40
        List<Integer> bars = barHeights(charts.get(0), BAR);
        assertEquals(5, bars.size());
        assertEquals(7654.4 / 3046.4, (double) bars.get(3) / bars.get(0), 0.05);
        assertTrue(bars.get(0) < bars.get(1) && bars.get(1) < bars.get(2));
        // 840 pieces sold lie in the meter's last band
        assertTrue(barHeights(charts.get(5), new Color(248, 149, 136).getRGB()).size() > 0);
    }

    @Test
    public void exportsDrawTheCharts() throws Exception {
        TestServer.Response image = TestServer.open("reportlet=charts.cpt&format=image");
        assertEquals("image/png", image.contentType);
        assertTrue(barHeights(ImageIO.read(new ByteArrayInputStream(image.body)), BAR).size() > 3);
        TestServer.Response excel = TestServer.open("reportlet=charts.cpt&format=Excel");
        assertEquals(6, new XSSFWorkbook(new ByteArrayInputStream(excel.body)).getAllPictures().size());
    }
}
