package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.page.PaperSetting;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The settings of a report sheet: paper, header and footer heights, background and shrink-to-fit mode.
 */
public class ReportSettings implements ReportSettingsProvider, XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "ReportSettings";

    private PaperSetting paperSetting = new PaperSetting();
    private int shrinkToFitMode = 0;
    private Background background;
    private UNIT headerHeight = UNIT.ZERO;
    private UNIT footerHeight = UNIT.ZERO;
    private int pageOrder = 0;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public Background getBackground() {
        return background;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public Object clone() throws CloneNotSupportedException {
        ReportSettings cloned = (ReportSettings) super.clone();
        cloned.paperSetting = (PaperSetting) paperSetting.clone();
        return cloned;
    }

    /**
     * @return null: the settings freeze no cell of a filled report's page
     */
    public ColumnRow getWriteFrozenColumnRow() {
        return null;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0));
            footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0));
            pageOrder = reader.getAttrAsInt("pageOrder", 0);
        } else if (PaperSetting.XML_TAG.equals(reader.getTagName())) {
            paperSetting = new PaperSetting();
            reader.readXMLObject(paperSetting);
        } else if (BaseXMLUtils.BACKGROUND_TAG.equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("shrinkToFitMode", shrinkToFitMode)
                .attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU())
                .attr("pageOrder", pageOrder);
        paperSetting.writeXML(writer);
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }
}
