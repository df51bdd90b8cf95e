package com.fr.base;

import com.fr.general.LogConfig;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The server's configuration, resources/config.xml.
 */
public class ConfigManager extends XMLFileManager {

    private static ConfigManager configManager;

    private String serverCharset = "UTF-8";
    private LogConfig logConfig = new LogConfig();

    public static synchronized ConfigManager getInstance() {
        if (configManager == null) {
            configManager = new ConfigManager();
            configManager.readXMLFile();
        }
        return configManager;
    }

    public String fileName() {
        return "config.xml";
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            serverCharset = reader.getAttrAsString("serverCharset", serverCharset);
        } else if (LogConfig.XML_TAG.equals(tagName)) {
            logConfig = new LogConfig();
            reader.readXMLObject(logConfig);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Config");
        writer.startTAG("Attr").attr("serverCharset", serverCharset).end();
        logConfig.writeXML(writer);
        writer.end();
    }
}
