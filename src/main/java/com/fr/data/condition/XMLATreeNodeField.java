package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A condition on one field of a multidimensional data set: the field (a level such as [Time].[Year], or the
 * table.field of a BI package), how it is compared, and the values it is compared with, each with a compare
 * of its own where a range takes two bounds. Compares: 0 equal, 1 not equal, 2 greater, 3 not less, 4 less,
 * 5 not greater, 6 starts with, 8 ends with, 10 contains, 11 does not contain, 12 in, 13 not in.
 * {@code <XMLATreeNodeField field="[Time].[Year]" compare="0"><Value>2024</Value></XMLATreeNodeField>};
 * a value written with a leading = is a formula.
 */
public class XMLATreeNodeField implements XMLable, Serializable {

    public static final String XML_TAG = "XMLATreeNodeField";

    private static final long serialVersionUID = 1L;

    private String field;
    private Integer compare;
    private List<Object> values = new ArrayList<Object>();
    private List<Integer> valueCompares = new ArrayList<Integer>();

    /**
     * @return true: one field, not a list of them
     */
    public boolean isNode() {
        return true;
    }

    public Object getFirstEditValue() {
        return field;
    }

    public Integer getFirstCompare() {
        return compare;
    }

    public Object[] getEditValues() {
        return values.toArray();
    }

    public Integer[] getCompares() {
        return valueCompares.toArray(new Integer[valueCompares.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            field = reader.getAttrAsString("field", null);
            String text = reader.getAttrAsString("compare", null);
            compare = text == null ? null : Integer.valueOf(text);
        } else if ("Value".equals(reader.getTagName())) {
            String text = reader.getAttrAsString("compare", null);
            valueCompares.add(text == null ? null : Integer.valueOf(text));
            String value = reader.getElementValue();
            values.add(value != null && value.startsWith("=") ? new Formula(value) : value);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("field", field).attr("compare", compare == null ? null : compare.toString());
        for (int i = 0; i < values.size(); i++) {
            Integer valueCompare = valueCompares.get(i);
            writer.startTAG("Value").attr("compare", valueCompare == null ? null : valueCompare.toString())
                    .textNode(values.get(i) == null ? null : values.get(i).toString()).end();
        }
        writer.end();
    }
}
