package com.fr.general.data;

import com.fr.base.FRContext;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A column of a data set, known by its name; written as the columnName attribute of the element that holds it.
 */
public class TableDataColumn implements Cloneable {

    private String name;

    private TableDataColumn(String name) {
        this.name = name;
    }

    public static TableDataColumn createColumn(String name) {
        return new TableDataColumn(name);
    }

    public static String getColumnName(TableDataColumn column) {
        return column == null ? null : column.name;
    }

    /**
     * @return the column read from the columnName attribute of the reader's element, null when it has none
     */
    public static TableDataColumn readXML(XMLableReader reader) {
        String name = reader.getAttrAsString("columnName", null);
        return name == null ? null : new TableDataColumn(name);
    }

    public static void writeXML(XMLPrintWriter writer, TableDataColumn column) {
        if (column != null) {
            writer.attr("columnName", column.name);
        }
    }

    /**
     * @return the index of the column in the data (its name compared ignoring case),
     * Integer.MIN_VALUE when the data has no such column
     */
    public int getColumnIndex(DataModel model, CalculatorProvider calculator) {
        try {
            int index = DataCoreUtils.getColumnIndexByName(model, name);
            return index < 0 ? Integer.MIN_VALUE : index;
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return Integer.MIN_VALUE;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof TableDataColumn && ComparatorUtils.equals(name, ((TableDataColumn) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
