package com.fr.file;

import com.fr.base.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Settings of the server that adjust its exports and its data entry; those of data entry are read from
 * resources/customconfig.xml: {@code <CustomConfig><Attr importDoubleDir="false" printWidget="false"/>
 * </CustomConfig>}.
 */
public class CustomConfigManager extends XMLFileManager {

    private static CustomConfigManager instance;

    /**
     * Excel measures a column in 1/256 of the width of a character, 7 pixels wide in its default font.
     */
    private float excelAdjustWidth = 256F / 7F;
    /**
     * Excel measures a row in 1/20 of a point.
     */
    private float excelAdjustHeight = 20F;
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
     * @return the Excel width of a column a pixel wide
     */
    public float getExcelAdjustWidth() {
        return excelAdjustWidth;
    }

    /**
     * @return the Excel height of a row a point high
     */
    public float getExcelAdjustHeight() {
        return excelAdjustHeight;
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
