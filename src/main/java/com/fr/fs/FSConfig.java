package com.fr.fs;

import com.fr.base.XMLFileManager;
import com.fr.fs.control.dao.DAOControl;
import com.fr.fs.control.dao.DBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The platform's configuration, resources/fsconfig.xml: whether the platform is in use, its LDAP server,
 * the users allowed to log in from mobiles, and how privileges are managed.
 */
public class FSConfig extends XMLFileManager {

    /**
     * The format of this configuration; a file of an older format is brought up to it once, on start.
     */
    public static final long XML_VERSION = 20140501L;

    private static FSConfig fsConfig;

    private long xmlVersion = XML_VERSION;
    private boolean useFS = true;
    private boolean editReportAuthority = false;
    private boolean gradeAuthority = false;
    private String homePageURL = "";
    private int mobileUserAuthLimit = 0;
    private JSONObject mobileUserAuth = new JSONObject();
    private String contextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
    private String ldapUrl = "";
    private String ldapSearchBase = "";
    private String authentication = "simple";
    private String referral = "ignore";
    private String ldapSystemName = "";
    private String ldapSystemPassword = "";

    public static synchronized FSConfig getInstance() {
        if (fsConfig == null) {
            fsConfig = new FSConfig();
            fsConfig.readXMLFile();
        }
        return fsConfig;
    }

    /**
     * Closes the platform database and forgets the configuration and the data; the next start reads them again.
     */
    public static synchronized void release() {
        FSDAOManager.release();
        FSContext.resetDataOn();
        fsConfig = null;
    }

    public String fileName() {
        return "fsconfig.xml";
    }

    /**
     * @return where the users and departments are kept: a data set when tabledatasync.xml names one, else the platform database
     */
    public DAOControl getControl() {
        TableDataDAOControl tableData = TableDataDAOControl.getInstance();
        return tableData.hasSetTableDataSync() ? (DAOControl) tableData : DBDAOControl.getInstance();
    }

    public long getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(long xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public boolean isUseFS() {
        return useFS;
    }

    public void setUseFS(boolean useFS) {
        this.useFS = useFS;
    }

    /**
     * @return whether users other than the super manager need the edit privilege of a folder to change what it holds
     */
    public boolean isEditReportAuthority() {
        return editReportAuthority;
    }

    /**
     * @return whether a manager of some departments sees only them, not the company above them
     */
    public boolean isGradeAuthority() {
        return gradeAuthority;
    }

    public String getHomePageURL() {
        return homePageURL;
    }

    /**
     * @return how many users may log in from mobiles, 0 for all
     */
    public int getMobileUserAuthLimit() {
        return mobileUserAuthLimit;
    }

    /**
     * @return the user names allowed to log in from mobiles, each with the user's real name
     */
    public JSONObject getMobileUserAuth() {
        return mobileUserAuth;
    }

    public String getContextFactory() {
        return contextFactory;
    }

    /**
     * @return the URL of the LDAP server the users log in against, empty when they log in against the platform database
     */
    public String getLdapUrl() {
        return ldapUrl;
    }

    public String getLdapSearchBase() {
        return ldapSearchBase;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getReferral() {
        return referral;
    }

    public String getLdapSystemName() {
        return ldapSystemName;
    }

    public String getLdapSystemPassword() {
        return ldapSystemPassword;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            xmlVersion = reader.getAttrAsLong("xmlVersion", 0);
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            useFS = reader.getAttrAsBoolean("useFS", useFS);
            editReportAuthority = reader.getAttrAsBoolean("editReportAuthority", editReportAuthority);
            gradeAuthority = reader.getAttrAsBoolean("gradeAuthority", gradeAuthority);
            homePageURL = reader.getAttrAsString("homePageURL", homePageURL);
        } else if ("MobileUserAuth".equals(tag)) {
            mobileUserAuthLimit = reader.getAttrAsInt("limit", mobileUserAuthLimit);
            String users = reader.getElementValue();
            mobileUserAuth = users == null ? new JSONObject() : new JSONObject(users);
        } else if ("LDAP".equals(tag)) {
            contextFactory = reader.getAttrAsString("contextFactory", contextFactory);
            ldapUrl = reader.getAttrAsString("url", ldapUrl);
            ldapSearchBase = reader.getAttrAsString("searchBase", ldapSearchBase);
            authentication = reader.getAttrAsString("authentication", authentication);
            referral = reader.getAttrAsString("referral", referral);
            ldapSystemName = reader.getAttrAsString("systemName", ldapSystemName);
            ldapSystemPassword = reader.getAttrAsString("systemPassword", ldapSystemPassword);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FSConfig").attr("xmlVersion", xmlVersion);
        writer.startTAG("Attr").attr("useFS", useFS).attr("editReportAuthority", editReportAuthority)
                .attr("gradeAuthority", gradeAuthority).attr("homePageURL", homePageURL).end();
        writer.startTAG("MobileUserAuth").attr("limit", mobileUserAuthLimit).textNode(mobileUserAuth.toString()).end();
        writer.startTAG("LDAP").attr("contextFactory", contextFactory).attr("url", ldapUrl).attr("searchBase", ldapSearchBase)
                .attr("authentication", authentication).attr("referral", referral)
                .attr("systemName", ldapSystemName).attr("systemPassword", ldapSystemPassword).end();
        writer.end();
    }
}
