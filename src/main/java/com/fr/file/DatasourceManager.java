package com.fr.file;

import com.fr.base.TableData;
import com.fr.base.XMLFileManager;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The datasource configuration, resources/datasource.xml: the server's named connections and named data sets.
 * {@code <DatasourceManager><ConnectionMap><Connection name=".." class="..">..</Connection></ConnectionMap>
 * <TableDataMap><TableData name=".." class="..">..</TableData></TableDataMap></DatasourceManager>}
 */
public class DatasourceManager extends XMLFileManager {

    private static DatasourceManager datasourceManager;

    private Map<String, Connection> connectionMap = new LinkedHashMap<String, Connection>();
    private Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();

    public static synchronized DatasourceManager getInstance() {
        if (datasourceManager == null) {
            datasourceManager = new DatasourceManager();
            datasourceManager.readXMLFile();
        }
        return datasourceManager;
    }

    public String fileName() {
        return "datasource.xml";
    }

    /**
     * @return the connection of that name, null when there is none
     */
    public Connection getConnection(String name) {
        return connectionMap.get(name);
    }

    public Iterator getConnectionNameIterator() {
        return connectionMap.keySet().iterator();
    }

    /**
     * @return the server data set of that name, null when there is none
     */
    public TableData getTableData(String name) {
        return tableDataMap.get(name);
    }

    public Iterator getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("ConnectionMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        Connection connection = DataCoreXmlUtils.readXMLConnection(reader);
                        if (connection != null) {
                            connectionMap.put(name, connection);
                        }
                    }
                }
            });
        } else if ("TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        TableData tableData = DataCoreXmlUtils.readXMLTableData(reader);
                        if (tableData != null) {
                            tableDataMap.put(name, tableData);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        writer.startTAG("ConnectionMap");
        for (Map.Entry<String, Connection> entry : connectionMap.entrySet()) {
            DataCoreXmlUtils.writeXMLConnection(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> entry : tableDataMap.entrySet()) {
            DataCoreXmlUtils.writeXMLTableData(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.end();
    }
}
