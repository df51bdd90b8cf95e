package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A connection named in the datasource configuration; a template's data sets refer to their database this way.
 * The settings are those of the named connection.
 */
public class NameDatabaseConnection implements Connection {

    private static final long serialVersionUID = 1L;

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the named connection
     * @throws Exception when the configuration names no connection so
     */
    private Connection getNamedConnection() throws Exception {
        Connection connection = lookup();
        if (connection == null) {
            throw new Exception("Unknown connection: " + name);
        }
        return connection;
    }

    private Connection lookup() {
        return DatasourceManager.getInstance().getConnection(name);
    }

    public java.sql.Connection createConnection() throws Exception {
        return getNamedConnection().createConnection();
    }

    public void testConnection() throws Exception {
        getNamedConnection().testConnection();
    }

    public String getDriver() {
        return lookup() == null ? null : lookup().getDriver();
    }

    public String getOriginalCharsetName() {
        return lookup() == null ? null : lookup().getOriginalCharsetName();
    }

    /**
     * The charsets are set on the named connection itself.
     */
    public void setOriginalCharsetName(String charsetName) {
    }

    public String getNewCharsetName() {
        return lookup() == null ? null : lookup().getNewCharsetName();
    }

    public void setNewCharsetName(String charsetName) {
    }

    public boolean isDatabaseConnection() {
        return true;
    }

    public boolean isXMLAConnection() {
        return false;
    }

    public boolean isFineBIConnection() {
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }
}
