package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * The maps of the server's map charts, resources/map.xml. The server keeps the file as a designer saves it.
 */
public class MapXMLHelper extends XMLFileManager {

    private static final MapXMLHelper INSTANCE = new MapXMLHelper();

    public static MapXMLHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to its file.
     */
    public static void readInputStream(InputStream in) throws Exception {
        INSTANCE.replaceXMLFile(in);
    }

    public String fileName() {
        return "map.xml";
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
