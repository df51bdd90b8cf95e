package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A column of the data set an ad-hoc report is made of: {"name": column}, in XML {@code <Attr name="..."/>}; a
 * simple report shows it as it is.
 */
public class SimpleADHOCColumn implements XMLable, Cloneable {

    private String columnName;

    public String getColumnName() {
        return columnName;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        columnName = jo.getString("name");
    }

    public JSONObject createJSON() throws Exception {
        return new JSONObject().put("name", columnName);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            columnName = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("name", columnName).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
