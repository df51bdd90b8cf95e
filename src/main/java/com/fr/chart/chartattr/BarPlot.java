package com.fr.chart.chartattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of bars, standing up or lying down (horizontal), side by side or stacked.
 */
public abstract class BarPlot extends RectanglePlot {

    private boolean horizontal = false;
    private boolean stacked = false;

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isStacked() {
        return stacked;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "BarAttr".equals(reader.getTagName())) {
            horizontal = reader.getAttrAsBoolean("isHorizontal", false);
            stacked = reader.getAttrAsBoolean("isStacked", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("BarAttr").attr("isHorizontal", horizontal).attr("isStacked", stacked).end();
    }

    public boolean equals(Object o) {
        return o instanceof BarPlot && super.equals(o) && ((BarPlot) o).horizontal == horizontal && ((BarPlot) o).stacked == stacked;
    }
}
