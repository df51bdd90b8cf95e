package com.fr.main.parameter;

import com.fr.base.parameter.ParameterUI;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How the parameters of a report are asked for: whether the report waits for them (delay playing),
 * whether the parameter pane shows as a window, and the pane itself.
 */
public class ReportParameterAttr implements XMLable, Serializable {

    public static final String XML_TAG = "ReportParameterAttr";

    private boolean delayPlaying = false;
    private boolean showWindow = true;
    private ParameterUI parameterUI;

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            delayPlaying = reader.getAttrAsBoolean("delayPlaying", false);
            showWindow = reader.getAttrAsBoolean("showWindow", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("delayPlaying", delayPlaying).attr("showWindow", showWindow).end();
    }
}
