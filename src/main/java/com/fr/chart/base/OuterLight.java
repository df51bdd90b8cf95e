package com.fr.chart.base;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * The glow around a plot, as older documents keep it.
 */
public class OuterLight implements XMLReadable {

    private boolean noOuterLight = false;

    public boolean isNoOuterLight() {
        return noOuterLight;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            noOuterLight = reader.getAttrAsBoolean("noOuterLight", false);
        }
    }
}
