package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A connection to a source of data: a JDBC database, a named one of the datasource configuration, or a cube server.
 * Its XML is read and written by DataCoreXmlUtils, which records its class.
 */
public interface Connection extends XMLable, Serializable, Cloneable {

    /**
     * @return a new open JDBC connection; the caller closes it
     */
    java.sql.Connection createConnection() throws Exception;

    void testConnection() throws Exception;

    String getDriver();

    String getOriginalCharsetName();

    void setOriginalCharsetName(String charsetName);

    String getNewCharsetName();

    void setNewCharsetName(String charsetName);

    boolean isDatabaseConnection();

    boolean isXMLAConnection();

    boolean isFineBIConnection();

    Object clone() throws CloneNotSupportedException;
}
