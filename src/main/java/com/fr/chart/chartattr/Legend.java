package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The legend of a chart: where it stands (1 top, 2 left, 3 bottom, 4 right), its font and look.
 */
public class Legend extends GeneralInfo {

    public static final String XML_TAG = "Legend";

    private int position = LegendGlyph.RIGHT;
    private FRFont font = FRFont.getInstance();

    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        LegendGlyph glyph = new LegendGlyph(items);
        glyph.setPosition(position);
        glyph.setFont(font);
        glyph.setGeneralInfo(this);
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            position = reader.getAttrAsInt("position", LegendGlyph.RIGHT);
        } else if (BaseXMLUtils.FONT_TAG.equals(reader.getTagName())) {
            font = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("position", position);
        super.writeXML(writer);
        BaseXMLUtils.writeFRFont(writer, font);
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Legend && super.equals(o) && ((Legend) o).position == position && ComparatorUtils.equals(((Legend) o).font, font);
    }
}
