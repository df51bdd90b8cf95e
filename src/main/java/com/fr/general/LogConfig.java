package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Which log records the server keeps: executions of pages and forms, exports, prints and errors.
 */
public class LogConfig implements XMLable {

    public static final String XML_TAG = "LogConfig";

    private boolean recordExe4page = true;
    private boolean recordExe4form = true;
    private boolean recordExp = true;
    private boolean recordPrt = true;
    private boolean recordErr = true;

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public boolean isRecordExe4form() {
        return recordExe4form;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public boolean isRecordErr() {
        return recordErr;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            recordExe4page = reader.getAttrAsBoolean("exe4page", true);
            recordExe4form = reader.getAttrAsBoolean("exe4form", true);
            recordExp = reader.getAttrAsBoolean("exp", true);
            recordPrt = reader.getAttrAsBoolean("prt", true);
            recordErr = reader.getAttrAsBoolean("err", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("exe4page", recordExe4page).attr("exe4form", recordExe4form)
                .attr("exp", recordExp).attr("prt", recordPrt).attr("err", recordErr).end();
    }
}
