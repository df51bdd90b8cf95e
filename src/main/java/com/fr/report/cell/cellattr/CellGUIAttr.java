package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell shows its value: as text, HTML, an image or a download; what it prints; its tooltip;
 * and how the cell adjusts to its content (adjustMode 0 none, 1 row height, 2 column width, 3 as the report).
 */
public class CellGUIAttr implements XMLable, Cloneable, Serializable {

    public static final String XML_TAG = "CellGUIAttr";

    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    private int adjustMode = 3;
    private boolean showAsImage = false;
    private boolean showAsHTML = false;
    private boolean showAsDownload = false;
    private String fileName;
    private String tooltipText;
    private boolean previewContent = true;
    private boolean previewBackground = true;
    private boolean printContent = true;
    private boolean printBackground = true;

    public int getAdjustMode() {
        return adjustMode;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    /**
     * @param shrinkToFitMode the report's mode, used when the cell adjusts as the report
     * @return whether the column widens to the content
     */
    public boolean needFitWidth(int shrinkToFitMode) {
        return adjustMode == 2 || (adjustMode == 3 && shrinkToFitMode == 2);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            return;
        }
        adjustMode = reader.getAttrAsInt("adjustMode", 3);
        showAsImage = reader.getAttrAsBoolean("showAsImage", false);
        showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
        showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
        fileName = reader.getAttrAsString("fileName", null);
        tooltipText = reader.getAttrAsString("tooltip", null);
        previewContent = reader.getAttrAsBoolean("previewContent", true);
        previewBackground = reader.getAttrAsBoolean("previewBackground", true);
        printContent = reader.getAttrAsBoolean("printContent", true);
        printBackground = reader.getAttrAsBoolean("printBackground", true);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("adjustMode", adjustMode).attr("showAsImage", showAsImage)
                .attr("showAsHTML", showAsHTML).attr("showAsDownload", showAsDownload).attr("fileName", fileName)
                .attr("tooltip", tooltipText).attr("previewContent", previewContent)
                .attr("previewBackground", previewBackground).attr("printContent", printContent)
                .attr("printBackground", printBackground).end();
    }
}
