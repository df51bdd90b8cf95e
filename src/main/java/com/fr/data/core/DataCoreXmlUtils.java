package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.Dictionary;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;
import java.util.Map;

/**
 * The XML of data sets, connections, conditions and comparators: an element whose class attribute names the class,
 * the rest being what the object itself reads and writes.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * Reads the data set at the reader's element ({@code <TableData class="...">}).
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        return (TableData) readXMLObject(reader, TableData.class);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        writeXMLTableData(writer, tableData, null);
    }

    /**
     * Writes {@code <TableData name="..." class="...">}, the name left out where it is null.
     */
    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        writeXMLObject(writer, "TableData", name, tableData);
    }

    /**
     * Reads the {@code <TableDataMap>} of a template or form, {@code <NamedTableData name=".."><TableData ..>} each,
     * into the map.
     */
    public static void readNamedTableDataMap(XMLableReader reader, final Map<String, TableData> map) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode()) {
                    final String name = r.getAttrAsString("name", null);
                    r.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader tr) {
                            if (tr.isChildNode()) {
                                TableData tableData = readXMLTableData(tr);
                                if (name != null && tableData != null) {
                                    map.put(name, tableData);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the map as the {@code <TableDataMap>} of a template or form.
     */
    public static void writeNamedTableDataMap(XMLPrintWriter writer, Map<String, TableData> map) {
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> entry : map.entrySet()) {
            writer.startTAG("NamedTableData").attr("name", entry.getKey());
            writeXMLTableData(writer, entry.getValue());
            writer.end();
        }
        writer.end();
    }

    /**
     * Reads the connection at the reader's element ({@code <Connection class="...">}).
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        return (Connection) readXMLObject(reader, Connection.class);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writeXMLConnection(writer, connection, null);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        writeXMLObject(writer, "Connection", name, connection);
    }

    /**
     * Reads the condition at the reader's element ({@code <Condition class="...">}).
     */
    public static Condition readXMLCondition(XMLableReader reader) {
        return (Condition) readXMLObject(reader, Condition.class);
    }

    /**
     * Reads the dictionary at the reader's element ({@code <Dictionary class="...">}).
     */
    public static Dictionary readXMLDictionary(XMLableReader reader) {
        return (Dictionary) readXMLObject(reader, Dictionary.class);
    }

    public static Condition readCondition(XMLableReader reader) {
        return readXMLCondition(reader);
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        writeXMLObject(writer, "Condition", null, condition);
    }

    /**
     * Reads the comparator at the reader's element ({@code <Comparator class="...">}), one that reads and writes XML.
     */
    public static Comparator readXMLComparator(XMLableReader reader) {
        return (Comparator) readXMLObject(reader, Comparator.class);
    }

    public static void writeXMLComparator(XMLPrintWriter writer, Comparator comparator) {
        writeXMLObject(writer, "Comparator", null, (XMLable) comparator);
    }

    /**
     * @return the object of the class the element names, read from it; null when the class is none of that type
     */
    private static XMLable readXMLObject(XMLableReader reader, Class type) {
        String className = reader.getAttrAsString("class", null);
        try {
            Class objectClass = Class.forName(className);
            if (!type.isAssignableFrom(objectClass) || !XMLable.class.isAssignableFrom(objectClass)) {
                FRContext.getLogger().error("Not a " + type.getSimpleName() + ": " + className);
                return null;
            }
            return (XMLable) reader.readXMLObject((XMLable) objectClass.newInstance());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static void writeXMLObject(XMLPrintWriter writer, String tag, String name, XMLable object) {
        if (object == null) {
            return;
        }
        writer.startTAG(tag).attr("name", name).attr("class", object.getClass().getName());
        object.writeXML(writer);
        writer.end();
    }
}
