package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.Format;

/**
 * The settings of the table of a plot's values shown under it: whether it is shown, its font, the format of
 * its values, and its lines (the border of its general info).
 */
public class DataSheet extends GeneralInfo {

    public static final String XML_TAG = "DataSheet";

    private boolean visible = false;
    private FRFont font;
    private Format format;

    public DataSheet() {
        setBorderColor(Color.gray);
        setBorderStyle(1);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * @return the table of the plot's values, null when the sheet is not shown or the plot has no categories
     */
    public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] legendItems) {
        return visible && plotGlyph != null ? plotGlyph.createDataSheetGlyph(this, legendItems) : null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            visible = reader.getAttrAsBoolean("visible", false);
        } else if (BaseXMLUtils.FONT_TAG.equals(reader.getTagName())) {
            font = BaseXMLUtils.readFRFont(reader);
        } else if (BaseXMLUtils.FORMAT_TAG.equals(reader.getTagName())) {
            format = BaseXMLUtils.readFormat(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("visible", visible);
        super.writeXML(writer);
        BaseXMLUtils.writeFRFont(writer, font);
        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof DataSheet && super.equals(o) && ((DataSheet) o).visible == visible
                && ComparatorUtils.equals(((DataSheet) o).font, font) && ComparatorUtils.equals(((DataSheet) o).format, format);
    }
}
