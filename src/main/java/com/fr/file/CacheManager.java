package com.fr.file;

import com.fr.base.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * The cache settings of the server's templates and data, resources/cache.xml. The server keeps the file as a designer saves it.
 */
public class CacheManager extends XMLFileManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to its file.
     */
    public static void readInputStream(InputStream in) throws Exception {
        INSTANCE.replaceXMLFile(in);
    }

    public String fileName() {
        return "cache.xml";
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
