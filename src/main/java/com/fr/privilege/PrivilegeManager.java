package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.stable.StringUtils;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

/**
 * The privilege configuration, resources/privilege.xml: the super manager's account and where a login goes on to.
 */
public class PrivilegeManager extends XMLFileManager {

    private static PrivilegeManager manager;

    private String rootManagerName = "admin";
    private String rootManagerPassword;
    private String rootManagerRealname;
    private Date rootManagerBirthday;
    private boolean rootManagerMale = true;
    private String rootManagerMobile;
    private String rootManagerWorkphone;
    private String rootManagerEmail;
    private String forwardUrl;

    public static synchronized PrivilegeManager getInstance() {
        if (manager == null) {
            manager = new PrivilegeManager();
            manager.readXMLFile();
        }
        return manager;
    }

    /**
     * @return the names of the roles of the login, proved first where it is not yet
     */
    public static String[] getRoleFromAuthentication(Authentication authentication) {
        try {
            if (!authentication.isAuthenticated()) {
                getInstance().getAuthenticationProvider().authenticate(authentication);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        AuthorityBridge[] authorities = authentication.getAuthorities();
        String[] roles = new String[authorities.length];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = authorities[i].getName();
        }
        return roles;
    }

    public String fileName() {
        return "privilege.xml";
    }

    /**
     * @return what proves the logins: the platform's users, or its LDAP server when the platform configuration names one
     */
    public AuthenticationProvider getAuthenticationProvider() {
        return UserNamePassWordFSAuthenticationProvider.getInstance();
    }

    /**
     * @return whether the super manager's password has been set
     */
    public boolean hasSetFSSystemPW() {
        return StringUtils.isNotEmpty(rootManagerPassword);
    }

    /**
     * @return the address a login goes on to, with ${...} places; empty for none
     */
    public String getForwardUrl() {
        return forwardUrl;
    }

    public String getRootManagerName() {
        return rootManagerName;
    }

    public String getRootManagerPassword() {
        return rootManagerPassword;
    }

    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    public Date getRootManagerBirthday() {
        return rootManagerBirthday;
    }

    public boolean isRootManagerMale() {
        return rootManagerMale;
    }

    public String getRootManagerMobile() {
        return rootManagerMobile;
    }

    public String getRootManagerWorkphone() {
        return rootManagerWorkphone;
    }

    public String getRootManagerEmail() {
        return rootManagerEmail;
    }

    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email) {
        this.rootManagerRealname = realname;
        this.rootManagerBirthday = birthday;
        this.rootManagerMale = male;
        this.rootManagerMobile = mobile;
        this.rootManagerWorkphone = workphone;
        this.rootManagerEmail = email;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("RootManager".equals(tag)) {
            rootManagerName = reader.getAttrAsString("name", rootManagerName);
            rootManagerPassword = reader.getAttrAsString("password", null);
            rootManagerRealname = reader.getAttrAsString("realname", null);
            long birthday = reader.getAttrAsLong("birthday", -1);
            rootManagerBirthday = birthday < 0 ? null : new Date(birthday);
            rootManagerMale = reader.getAttrAsBoolean("male", true);
            rootManagerMobile = reader.getAttrAsString("mobile", null);
            rootManagerWorkphone = reader.getAttrAsString("workphone", null);
            rootManagerEmail = reader.getAttrAsString("email", null);
        } else if ("Forward".equals(tag)) {
            forwardUrl = reader.getAttrAsString("url", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeManager");
        writer.startTAG("RootManager").attr("name", rootManagerName).attr("password", rootManagerPassword)
                .attr("realname", rootManagerRealname).attr("male", rootManagerMale).attr("mobile", rootManagerMobile)
                .attr("workphone", rootManagerWorkphone).attr("email", rootManagerEmail);
        if (rootManagerBirthday != null) {
            writer.attr("birthday", rootManagerBirthday.getTime());
        }
        writer.end();
        writer.startTAG("Forward").attr("url", forwardUrl).end();
        writer.end();
    }
}
