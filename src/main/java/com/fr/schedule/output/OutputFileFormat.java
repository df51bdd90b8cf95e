package com.fr.schedule.output;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The files a schedule task writes besides the report file (.cpr): Excel, PDF and Word, each a bit of the format.
 */
public class OutputFileFormat implements XMLable, Cloneable {

    public static final int EXCEL = 1;
    public static final int PDF = 2;
    public static final int WORD = 4;

    private int format;

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public boolean isConvertToExcel() {
        return (format & EXCEL) != 0;
    }

    public boolean isConvertToPdf() {
        return (format & PDF) != 0;
    }

    public boolean isConvertToWord() {
        return (format & WORD) != 0;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return new JSONObject().put("format", format);
    }

    public static OutputFileFormat analyzeJSON(JSONObject jo) {
        OutputFileFormat fileFormat = new OutputFileFormat();
        fileFormat.setFormat(jo.optInt("format", 0));
        return fileFormat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            format = reader.getAttrAsInt("format", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("OutputFileFormat").attr("format", format).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof OutputFileFormat && ((OutputFileFormat) obj).format == format;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
