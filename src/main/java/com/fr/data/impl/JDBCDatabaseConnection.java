package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.Collections;

/**
 * A JDBC database: driver, URL, user and password. A ${envPath} place in the URL stands for the
 * server's environment folder (WEB-INF), so that a file database shipped with the server is found.
 */
public class JDBCDatabaseConnection implements Connection {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "JDBCDatabaseAttr";

    private String driver;
    private String url;
    private String user;
    private String password;
    private String originalCharsetName;
    private String newCharsetName;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        if (StringUtils.isNotBlank(driver)) {
            Class.forName(driver);
        }
        String envPath = FRContext.getCurrentEnv() == null ? "" : FRContext.getCurrentEnv().getPath();
        String realURL = TemplateUtils.render(url, Collections.singletonMap("envPath", envPath), Calculator.createCalculator());
        return DriverManager.getConnection(realURL, user, password);
    }

    public void testConnection() throws Exception {
        createConnection().close();
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String charsetName) {
        this.originalCharsetName = charsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String charsetName) {
        this.newCharsetName = charsetName;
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
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            driver = reader.getAttrAsString("driver", null);
            url = reader.getAttrAsString("url", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
            originalCharsetName = reader.getAttrAsString("originalCharsetName", null);
            newCharsetName = reader.getAttrAsString("newCharsetName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("driver", driver).attr("url", url).attr("user", user).attr("password", password)
                .attr("originalCharsetName", originalCharsetName).attr("newCharsetName", newCharsetName).end();
    }
}
