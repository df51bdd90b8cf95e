package com.fr.report.cell.cellattr;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * What a copy of a written cell holds when a row is appended: nothing, a copy of the value of the cell the row
 * was appended after, or a default value. Written as {@code <CellInsertPolicy policy="copy|default"><O>..</O>
 * </CellInsertPolicy>}.
 */
public class CellInsertPolicyAttr implements XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "CellInsertPolicy";

    public static final String INSERT_POLICY_COPY = "copy";
    public static final String INSERT_POLICY_DEFAULT = "default";

    private String insertPolicy;
    private Object defaultInsertValue;

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            insertPolicy = reader.getAttrAsString("policy", null);
        } else if (GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
            defaultInsertValue = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("policy", insertPolicy);
        GeneralXMLTools.writeObject(writer, defaultInsertValue);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
