package com.fr.write.config;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A column a DML configuration writes, and where its value comes from: a cell of the report, or a value or
 * formula. Written as {@code <ColumnConfig name=".." isKey="false" cell="A3"/>} or with an {@code <O>} value.
 */
public class ColumnConfig implements XMLable, Cloneable {

    private String columnName;
    private Object columnValue;
    private boolean key;

    public String getColumnName() {
        return columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    public boolean isKey() {
        return key;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            columnName = reader.getAttrAsString("name", null);
            key = reader.getAttrAsBoolean("isKey", false);
            String cell = reader.getAttrAsString("cell", null);
            if (cell != null) {
                columnValue = ColumnRow.valueOf(cell);
            }
        } else if (GeneralXMLTools.OBJECT_TAG.equals(reader.getTagName())) {
            columnValue = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnConfig").attr("name", columnName).attr("isKey", key);
        if (columnValue instanceof ColumnRow) {
            writer.attr("cell", columnValue.toString());
        } else {
            GeneralXMLTools.writeObject(writer, columnValue);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
