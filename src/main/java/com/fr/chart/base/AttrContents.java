package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * The label of a series' points (or the tooltip of a plot): a text in which ${VALUE}, ${PERCENT}, ${SERIES}
 * and ${CATEGORY} stand for the point's value, share, series and category and ${BR} breaks the line; the
 * formats of the value and the share, the text's look, and where the label sits (5 inside the shape's end,
 * 6 outside it, other values in its middle). An empty text shows no label.
 */
public class AttrContents extends DataSeriesCondition {

    public static final String XML_TAG = "AttrContents";

    private String seriesLabel = "";
    private int position = 0;
    private boolean showGuidLine = false;
    private Format format;
    private Format percentFormat;
    private TextAttr textAttr = new TextAttr();

    public AttrContents() {
    }

    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public int getPosition() {
        return position;
    }

    public boolean isShowGuidLine() {
        return showGuidLine;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getPercentFormat() {
        return percentFormat;
    }

    public void setPercentFormat(Format percentFormat) {
        this.percentFormat = percentFormat;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            seriesLabel = reader.getAttrAsString("seriesLabel", "");
            position = reader.getAttrAsInt("position", 0);
            showGuidLine = reader.getAttrAsBoolean("showGuidLine", false);
            return;
        }
        String tagName = reader.getTagName();
        if (TextAttr.XML_TAG.equals(tagName)) {
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if (BaseXMLUtils.FORMAT_TAG.equals(tagName)) {
            format = BaseXMLUtils.readFormat(reader);
        } else if ("PercentFormat".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        percentFormat = BaseXMLUtils.readFormat(reader);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("seriesLabel", seriesLabel).attr("position", position).attr("showGuidLine", showGuidLine);
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }
        if (percentFormat != null) {
            writer.startTAG("PercentFormat");
            BaseXMLUtils.writeFormat(writer, percentFormat);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrContents cloned = (AttrContents) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return super.equals(o) && ComparatorUtils.equals(((AttrContents) o).seriesLabel, seriesLabel)
                && ((AttrContents) o).position == position && ((AttrContents) o).showGuidLine == showGuidLine
                && ComparatorUtils.equals(((AttrContents) o).format, format)
                && ComparatorUtils.equals(((AttrContents) o).percentFormat, percentFormat)
                && ComparatorUtils.equals(((AttrContents) o).textAttr, textAttr);
    }
}
