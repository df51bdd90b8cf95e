package com.fr.file;

import com.fr.base.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * How data entry behaves, resources/customconfig.xml: {@code <CustomConfig><Attr importDoubleDir="false"
 * printWidget="false"/></CustomConfig>}.
 */
public class CustomConfigManager extends XMLFileManager {

    private static CustomConfigManager instance;

    private boolean importDoubleDir = false;
    private boolean printWidget = false;

    public static synchronized CustomConfigManager getInstance() {
        if (instance == null) {
            instance = new CustomConfigManager();
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "customconfig.xml";
    }

    /**
     * @return whether an Excel import fills records of data columns that group their data too
     */
    public boolean isImportDoubleDir() {
        return importDoubleDir;
    }

    /**
     * @return whether the controls of a filled report are printed, as images
     */
    public boolean isPrintWidget() {
        return printWidget;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            importDoubleDir = reader.getAttrAsBoolean("importDoubleDir", importDoubleDir);
            printWidget = reader.getAttrAsBoolean("printWidget", printWidget);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomConfig").startTAG("Attr").attr("importDoubleDir", importDoubleDir).attr("printWidget", printWidget).end().end();
    }
}
