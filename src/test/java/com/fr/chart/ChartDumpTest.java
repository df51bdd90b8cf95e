package com.fr.chart;

import com.fr.web.TestServer;
import org.junit.Test;

import java.io.FileOutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChartDumpTest {
    @Test
    public void dump() throws Exception {
        String html = TestServer.get("reportlet=charts.cpt").text();
        Matcher m = Pattern.compile("data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(html);
        int i = 0;
        while (m.find()) {
            FileOutputStream out = new FileOutputStream("/tmp/scratch/cell" + (i++) + ".png");
            out.write(Base64.getDecoder().decode(m.group(1)));
            out.close();
        }
        System.out.println("IMAGES " + i);
        FileOutputStream out = new FileOutputStream("/tmp/scratch/page.html");
        out.write(html.replaceAll("base64,[A-Za-z0-9+/=]+", "base64,...").getBytes("UTF-8"));
        out.close();
    }
}
