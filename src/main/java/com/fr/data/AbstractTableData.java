package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A data set with parameters, written as {@code <Parameters><Parameter .../></Parameters>}.
 */
public abstract class AbstractTableData implements TableData, Serializable {

    private static final long serialVersionUID = 1L;

    protected Parameter[] parameters = new Parameter[0];

    public ParameterProvider[] getParameters(Calculator cal) {
        return parameters;
    }

    /**
     * @return the parameters with the values they take: the calculator's value of their name where it has one,
     * else their default
     */
    protected ParameterProvider[] processParameters(Calculator cal) {
        return Calculator.processParameters(cal, parameters);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List<Parameter> list = new ArrayList<Parameter>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                        list.add((Parameter) reader.readXMLObject(new Parameter()));
                    }
                }
            });
            parameters = list.toArray(new Parameter[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (parameters.length > 0) {
            writer.startTAG("Parameters");
            for (int i = 0; i < parameters.length; i++) {
                parameters[i].writeXML(writer);
            }
            writer.end();
        }
    }
}
