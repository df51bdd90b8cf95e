package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The paper of a report. Written as
 * {@code <PaperSetting orientation="0"><PaperSize width="fu" height="fu"/><Margin top= left= bottom= right=/></PaperSetting>}.
 */
public class PaperSetting implements PaperSettingProvider, XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "PaperSetting";

    private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
    private int orientation = PORTRAIT;
    private Margin margin = new Margin(new INCH(0.27F), new INCH(0.75F), new INCH(0.27F), new INCH(0.75F));

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Object clone() throws CloneNotSupportedException {
        PaperSetting cloned = (PaperSetting) super.clone();
        cloned.margin = (Margin) margin.clone();
        return cloned;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            orientation = reader.getAttrAsInt("orientation", PORTRAIT);
        } else if ("PaperSize".equals(reader.getTagName())) {
            paperSize = new PaperSize(FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0)));
        } else if ("Margin".equals(reader.getTagName())) {
            margin = new Margin(FU.getInstance(reader.getAttrAsLong("top", 0)), FU.getInstance(reader.getAttrAsLong("left", 0)),
                    FU.getInstance(reader.getAttrAsLong("bottom", 0)), FU.getInstance(reader.getAttrAsLong("right", 0)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("orientation", orientation);
        writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU()).attr("height", paperSize.getHeight().toFU()).end();
        writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
        writer.end();
    }
}
