package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * The preset styles of the server's charts, resources/chartpre.xml. The server keeps the file as a designer saves it.
 */
public class ChartPreStyleServerManager extends XMLFileManager {

    private static final ChartPreStyleServerManager INSTANCE = new ChartPreStyleServerManager();

    private String baiduSource = "";
    private String googleSource = "";

    public static ChartPreStyleServerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to its file.
     */
    public static void readInputStream(InputStream in) throws Exception {
        INSTANCE.replaceXMLFile(in);
    }

    public String fileName() {
        return "chartpre.xml";
    }

    /**
     * @return the address of the Baidu map script that map charts load, empty when none is set
     * ({@code <MapSource baidu=".." google=".."/>})
     */
    public String getBaiduSource() {
        return baiduSource;
    }

    public String getGoogleSource() {
        return googleSource;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "MapSource".equals(reader.getTagName())) {
            baiduSource = reader.getAttrAsString("baidu", "");
            googleSource = reader.getAttrAsString("google", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
