package com.fr.base;

import com.fr.general.LogConfig;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.util.logging.Level;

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
    private boolean popupPdfPrintSetting = false;
    private boolean popupAppletPrintSetting = false;
    private boolean downChromeFrameInLocal = false;
    private Level serverLogLevel = Level.INFO;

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
     * @return the path the report servlet is mapped to
     */
    public String getServletMapping() {
        return servletMapping;
    }

    /**
     * @param servletMapping the path the report servlet is mapped to
     */
    public void setServletMapping(String servletMapping) {
        this.servletMapping = servletMapping;
    }

    public boolean isSupportGzip() {
        return supportGzip;
    }

    /**
     * @return whether the browser plug-in Chrome Frame is downloaded from this server instead of its maker's
     */
    public boolean isDownChromeFrameInLocal() {
        return downChromeFrameInLocal;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    public boolean isLicUseLock() {
        return licUseLock;
    }

    /**
     * @param licUseLock whether the licence is bound to a lock
     */
    public void setLicUseLock(boolean licUseLock) {
        this.licUseLock = licUseLock;
    }

    public String getServerAddress() {
        return serverAddress;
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

    public boolean isPopupPdfPrintSetting() {
        return popupPdfPrintSetting;
    }

    public boolean isPopupAppletPrintSetting() {
        return popupAppletPrintSetting;
    }

    /**
     * @return the least level of the messages the server logs
     */
    public Level getServerLogLevel() {
        return serverLogLevel;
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
            downChromeFrameInLocal = reader.getAttrAsBoolean("downChromeFrameInLocal", downChromeFrameInLocal);
            serverLogLevel = Level.parse(reader.getAttrAsString("serverLogLevel", serverLogLevel.getName()));
        } else if (ReportWebAttr.XML_TAG.equals(tagName)) {
            reportWebAttr = new ReportWebAttr();
            reader.readXMLObject(reportWebAttr);
        } else if ("PrintSetting".equals(tagName)) {
            popupFlashPrintSetting = reader.getAttrAsBoolean("popupFlashPrintSetting", popupFlashPrintSetting);
            fitPaper = reader.getAttrAsBoolean("fitPaper", fitPaper);
            popupPdfPrintSetting = reader.getAttrAsBoolean("popupPdfPrintSetting", popupPdfPrintSetting);
            popupAppletPrintSetting = reader.getAttrAsBoolean("popupAppletPrintSetting", popupAppletPrintSetting);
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
                .attr("ecpKey", CodeUtils.passwordEncode(ecpKey)).attr("writeShortCuts", writeShortCuts)
                .attr("downChromeFrameInLocal", downChromeFrameInLocal).attr("serverLogLevel", serverLogLevel.getName()).end();
        writer.startTAG("PrintSetting").attr("popupFlashPrintSetting", popupFlashPrintSetting).attr("fitPaper", fitPaper)
                .attr("popupPdfPrintSetting", popupPdfPrintSetting).attr("popupAppletPrintSetting", popupAppletPrintSetting).end();
        logConfig.writeXML(writer);
        emailManager.writeXML(writer);
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        writer.end();
    }
}
