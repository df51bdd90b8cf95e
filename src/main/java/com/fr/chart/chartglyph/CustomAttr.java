package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The attributes of the series of a combined plot, with how they are drawn: 1 bars, 2 and 4 lines, 3 stacked
 * bars, 5 and 6 stacked areas.
 */
public class CustomAttr extends ConditionAttr {

    private int renderer = 1;

    public CustomAttr() {
    }

    public CustomAttr(int renderer) {
        this.renderer = renderer;
    }

    public int getRenderer() {
        return renderer;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            renderer = reader.getAttrAsInt("renderer", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("renderer", renderer);
        super.writeXML(writer);
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((CustomAttr) o).renderer == renderer;
    }
}
