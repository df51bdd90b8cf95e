package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.XMLFileManager;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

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

    /**
     * Takes the configuration of the stream as the server's and writes it to datasource.xml.
     *
     * @param id the designer who sends it
     */
    public static void readInputStream(InputStream in, String id) throws Exception {
        DatasourceManager manager = new DatasourceManager();
        manager.replaceXMLFile(in);
        synchronized (DatasourceManager.class) {
            datasourceManager = manager;
        }
    }

    /**
     * Takes the configuration of the stream from a designer who sees only some connections and data sets: the
     * connections and data sets hidden from it stay as they are, the others are taken from the stream.
     *
     * @param visibleNames         the connections the designer sees
     * @param visibleTableDataNames the data sets the designer sees
     * @return success
     */
    public static synchronized String readInputStreamWithPrivilege(InputStream in, Set<String> visibleNames, Set<String> visibleTableDataNames,
                                                      Authentication authentication) throws Exception {
        DatasourceManager sent = new DatasourceManager();
        XMLableReader.createXMLableReader(in).readXMLObject(sent);
        DatasourceManager old = getInstance();
        DatasourceManager manager = new DatasourceManager();
        merge(old.connectionMap, sent.connectionMap, visibleNames, manager.connectionMap);
        merge(old.tableDataMap, sent.tableDataMap, visibleTableDataNames, manager.tableDataMap);
        FRContext.getCurrentEnv().writeResource(manager);
        synchronized (DatasourceManager.class) {
            datasourceManager = manager;
        }
        return "success";
    }

    private static void merge(Map old, Map sent, Set<String> visible, Map result) {
        for (Iterator it = old.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!visible.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        for (Iterator it = sent.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (visible.contains(entry.getKey()) || !old.containsKey(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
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
