package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The opacity of a series, from 0 (transparent) to 1.
 */
public class AttrAlpha extends DataSeriesCondition {

    public static final String XML_TAG = "AttrAlpha";

    private float alpha = 1f;

    public float getAlpha() {
        return alpha;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            alpha = reader.getAttrAsFloat("alpha", 1f);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("alpha", alpha).end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((AttrAlpha) o).alpha == alpha;
    }
}
