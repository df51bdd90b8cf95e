package com.fr.file;

import com.fr.base.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * The server's own formula functions, resources/functions.xml. The server keeps the file as a designer saves it.
 */
public class FunctionManager extends XMLFileManager {

    private static final FunctionManager INSTANCE = new FunctionManager();

    public static FunctionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to its file.
     */
    public static void readInputStream(InputStream in) throws Exception {
        INSTANCE.replaceXMLFile(in);
    }

    public String fileName() {
        return "functions.xml";
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
