package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How the page of a filled report looks: {@code <WebWrite viewAtLeft="true"/>}, the sheet at the left of the
 * page or in its middle.
 */
public class WebWrite implements XMLable {

    public static final String XML_TAG = "WebWrite";

    private boolean viewAtLeft = true;

    public boolean isViewAtLeft() {
        return viewAtLeft;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            viewAtLeft = reader.getAttrAsBoolean("viewAtLeft", viewAtLeft);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("viewAtLeft", viewAtLeft).end();
    }
}
