package com.fr.base;

import com.fr.general.LogConfig;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;

/**
 * The server's configuration, resources/config.xml.
 */
public class ConfigManager extends XMLFileManager {

    private static ConfigManager configManager;

    private String serverCharset = "UTF-8";
    private LogConfig logConfig = new LogConfig();
    private EmailManager emailManager = new EmailManager();
    private String servletMapping = "ReportServer";
    private boolean supportGzip = true;
    private boolean licUseLock = false;
    private String serverAddress;
    private boolean writeShortCuts = false;
    private ReportWebAttr reportWebAttr;
    private String ecpKey;
    private boolean popupFlashPrintSetting = false;
    private boolean fitPaper = true;

    public static synchronized ConfigManager getInstance() {
        if (configManager == null) {
            configManager = new ConfigManager();
            configManager.readXMLFile();
        }
        return configManager;
    }

    /**
     * Takes the configuration of the stream as the server's and writes it to config.xml.
     */
    public static void readInputStream(InputStream in) throws Exception {
        ConfigManager manager = new ConfigManager();
        manager.replaceXMLFile(in);
        synchronized (ConfigManager.class) {
            configManager = manager;
        }
    }

    public String fileName() {
        return "config.xml";
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    /**
     * @param servletMapping the path the report servlet is mapped to
     */
    public void setServletMapping(String servletMapping) {
        this.servletMapping = servletMapping;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    /**
     * @param licUseLock whether the licence is bound to a lock
     */
    public void setLicUseLock(boolean licUseLock) {
        this.licUseLock = licUseLock;
    }

    /**
     * @param serverAddress the address others reach this server at
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * @return the key the templates are encrypted with, null for none
     */
    public String getEcpKey() {
        return ecpKey;
    }

    public void setEcpKey(String ecpKey) {
        this.ecpKey = ecpKey;
    }

    /**
     * @return whether the print settings pop up before a print
     */
    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }

    /**
     * @return whether a print is fitted to the paper
     */
    public boolean isFitPaper() {
        return fitPaper;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * @return whether the keys of a filled report's cells move as in a form (true) or as in a sheet
     */
    public boolean isWriteShortCuts() {
        return writeShortCuts;
    }

    /**
     * @return the server's setting of the class (ReportWebAttr: how all templates' pages look), null when it
     * has none
     */
    public Object getGlobalAttribute(Class type) {
        return type == ReportWebAttr.class ? reportWebAttr : null;
    }

    /**
     * @return the mail settings, null when none are configured
     */
    public EmailManager getEmailManager() {
        return emailManager;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            serverCharset = reader.getAttrAsString("serverCharset", serverCharset);
            servletMapping = reader.getAttrAsString("servletMapping", servletMapping);
            supportGzip = reader.getAttrAsBoolean("supportGzip", supportGzip);
            licUseLock = reader.getAttrAsBoolean("licUseLock", licUseLock);
            serverAddress = reader.getAttrAsString("serverAddress", serverAddress);
            writeShortCuts = reader.getAttrAsBoolean("writeShortCuts", writeShortCuts);
            ecpKey = CodeUtils.passwordDecode(reader.getAttrAsString("ecpKey", null));
        } else if (ReportWebAttr.XML_TAG.equals(tagName)) {
            reportWebAttr = new ReportWebAttr();
            reader.readXMLObject(reportWebAttr);
        } else if ("PrintSetting".equals(tagName)) {
            popupFlashPrintSetting = reader.getAttrAsBoolean("popupFlashPrintSetting", popupFlashPrintSetting);
            fitPaper = reader.getAttrAsBoolean("fitPaper", fitPaper);
        } else if (LogConfig.XML_TAG.equals(tagName)) {
            logConfig = new LogConfig();
            reader.readXMLObject(logConfig);
        } else if (EmailManager.XML_TAG.equals(tagName)) {
            emailManager = new EmailManager();
            reader.readXMLObject(emailManager);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Config");
        writer.startTAG("Attr").attr("serverCharset", serverCharset).attr("servletMapping", servletMapping)
                .attr("supportGzip", supportGzip).attr("licUseLock", licUseLock).attr("serverAddress", serverAddress)
                .attr("ecpKey", CodeUtils.passwordEncode(ecpKey)).attr("writeShortCuts", writeShortCuts).end();
        writer.startTAG("PrintSetting").attr("popupFlashPrintSetting", popupFlashPrintSetting).attr("fitPaper", fitPaper).end();
        logConfig.writeXML(writer);
        emailManager.writeXML(writer);
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        writer.end();
    }
}
