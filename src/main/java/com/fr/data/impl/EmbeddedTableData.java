package com.fr.data.impl;

import com.fr.data.AbstractTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.form.platform.FormSubmitJob;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A data set held in the template itself: named columns of a class each, and rows of values.
 * It is its own data model. Its XML:
 * {@code <Columns><Column name="ID" class="java.lang.Integer"/>...</Columns><Rows><R><V>1</V><N/>...</R>...</Rows>}
 * where a value is written as its text, a null as N.
 */
public class EmbeddedTableData extends AbstractTableData implements FormSubmitJob {

    private static final long serialVersionUID = 1L;

    private List<String> columnNames = new ArrayList<String>();
    private List<Class> columnClasses = new ArrayList<Class>();
    private List<List> rowData = new ArrayList<List>();

    public void addColumn(String name, Class columnClass) {
        columnNames.add(name);
        columnClasses.add(columnClass);
    }

    public void addRow(List row) {
        rowData.add(row);
    }

    public DataModel createDataModel(Calculator cal) {
        return this;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int columnIndex) {
        return columnNames.get(columnIndex);
    }

    public int getRowCount() {
        return rowData.size();
    }

    public boolean hasRow(int rowIndex) {
        return rowIndex >= 0 && rowIndex < rowData.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return rowData.get(rowIndex).get(columnIndex);
    }

    /**
     * Sets the value, read as its column's class (null for none).
     */
    public void setValueAt(int rowIndex, int columnIndex, Object value) {
        rowData.get(rowIndex).set(columnIndex, value == null ? null : toValue(value.getClass() == Date.class
                ? new Timestamp(((Date) value).getTime()).toString() : value.toString(), columnClasses.get(columnIndex)));
    }

    /**
     * The values set are the data set's; those of a server data set are written to the server's datasource.xml.
     */
    public void store() throws Exception {
        DatasourceManager manager = DatasourceManager.getInstance();
        for (Iterator it = manager.getTableDataNameIterator(); it.hasNext(); ) {
            if (manager.getTableData((String) it.next()) == this) {
                manager.writeXMLFile();
                return;
            }
        }
    }

    /**
     * @return the rows, each a list of values
     */
    public List getRowData() {
        return rowData;
    }

    /**
     * Nothing to free: the rows stay with the data set.
     */
    public void release() {
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        if ("Columns".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
                        addColumn(reader.getAttrAsString("name", null), toColumnClass(reader.getAttrAsString("class", null)));
                    }
                }
            });
        } else if ("Rows".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "R".equals(reader.getTagName())) {
                        final List<Object> row = new ArrayList<Object>();
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()) {
                                    row.add("N".equals(reader.getTagName()) ? null
                                            : toValue(reader.getElementValue(), columnClasses.get(row.size())));
                                }
                            }
                        });
                        addRow(row);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Columns");
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", columnNames.get(i)).attr("class", columnClasses.get(i).getName()).end();
        }
        writer.end();
        writer.startTAG("Rows");
        for (int r = 0; r < rowData.size(); r++) {
            writer.startTAG("R");
            for (int c = 0; c < columnNames.size(); c++) {
                Object value = rowData.get(r).get(c);
                if (value == null) {
                    writer.startTAG("N").end();
                } else {
                    writer.startTAG("V").textNode(value.getClass() == Date.class
                            ? new Timestamp(((Date) value).getTime()).toString() : value.toString()).end();
                }
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * A column holds texts, numbers, booleans or dates; any other class is read as text.
     */
    private static Class toColumnClass(String className) {
        try {
            Class columnClass = Class.forName(className);
            if (Number.class.isAssignableFrom(columnClass) || Date.class.isAssignableFrom(columnClass)
                    || columnClass == Boolean.class) {
                return columnClass;
            }
        } catch (Exception e) {
            // read as text
        }
        return String.class;
    }

    private static Object toValue(String text, Class columnClass) {
        if (text == null) {
            text = "";
        }
        try {
            if (columnClass == String.class) {
                return text;
            } else if (columnClass == Date.class) {
                return new Date(Timestamp.valueOf(text).getTime());
            }
            try {
                return columnClass.getMethod("valueOf", String.class).invoke(null, text);
            } catch (NoSuchMethodException e) {
                return columnClass.getConstructor(String.class).newInstance(text);
            }
        } catch (Exception e) {
            return text;
        }
    }
}
