package com.fr.data.impl.sap;

import com.fr.base.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * The SAP connections of the server, resources/sap.xml. The server keeps the file as a designer saves it.
 */
public class SAPTransferManager extends XMLFileManager {

    private static final SAPTransferManager INSTANCE = new SAPTransferManager();

    public static SAPTransferManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to its file.
     */
    public static void readInputStream(InputStream in) throws Exception {
        INSTANCE.replaceXMLFile(in);
    }

    public String fileName() {
        return "sap.xml";
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
