package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A parameter of a template or a data set: its name and its value, the default until a request gives one.
 * Written as {@code <Parameter name="..."><O>value</O></Parameter>}.
 */
public class Parameter implements ParameterProvider, XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "Parameter";

    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            name = reader.getAttrAsString("name", null);
        } else if (GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }
}
