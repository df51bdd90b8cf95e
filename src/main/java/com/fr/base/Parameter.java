package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A parameter of a template or a data set: its name and its value, the default until a request gives one.
 * Written as {@code <Parameter name="..."><O>value</O></Parameter>}; a text value may also be read from the
 * value attribute, {@code <Parameter name="..." value="..."/>}.
 */
public class Parameter implements ParameterProvider, XMLable, Cloneable, Serializable {

    public static final String XML_TAG = "Parameter";

    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the parameters as Parameters, copied where they are other providers
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        Parameter[] parameters = new Parameter[providers == null ? 0 : providers.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = providers[i] instanceof Parameter ? (Parameter) providers[i]
                    : new Parameter(providers[i].getName(), providers[i].getValue());
        }
        return parameters;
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

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            name = reader.getAttrAsString("name", null);
            value = reader.getAttrAsString("value", null);
        } else if (GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
