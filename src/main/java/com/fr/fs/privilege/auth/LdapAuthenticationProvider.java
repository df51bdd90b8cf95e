/*
 * Checks a user name and password against an LDAP directory by binding as that user. Each public
 * check runs the same steps on the shared context field: connectLdap opens a context, authenticate
 * looks up the user's DN and rebinds with the given password, and closeContext releases the
 * context in a finally block. Because connect, search, rebind and close all share the single
 * context field, both public methods are synchronized on the one shared instance. Any exception on
 * the way counts as a failed check.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.general.GeneralUtils;
import com.fr.privilege.Authentication;
import com.fr.stable.StringUtils;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * LDAP验证
 */
public class LdapAuthenticationProvider {

    private String url = "ldap://ip:389";

    /**
     * Context opened by connectLdap and used by the search and rebind steps of the same call, then
     * closed; it only holds a live connection during a synchronized check.
     */
    private LdapContext ctx;

    /**
     * Request controls passed both when the context is created and on reconnect; it stays null
     * here, so no controls are sent.
     */
    private Control[] connCtls = null;

    private LdapAuthenticationProvider() {
    }

    /**
     * The nested holder class is initialised on the first call, so the single instance is created
     * lazily, and the JVM's class-initialisation locking keeps that creation thread-safe.
     */
    public static LdapAuthenticationProvider getInstance() {
        return LdapAuthenticationProviderHelper.helper;
    }

    private static class LdapAuthenticationProviderHelper {
        public static LdapAuthenticationProvider helper = new LdapAuthenticationProvider();
    }

    /**
     * FS平台验证.
     *
     * @param username 用户名
     * @param password 密码
     * @return 是否验证成功
     */
    public synchronized boolean ldapAuthentication(String username, String password) {
        // Stays false unless authenticate completes and returns true; any exception, including a
        // failed connection, leaves it false.
        boolean result = false;
        try {
            connectLdap();
            result = authenticate(username, password);
        } catch (Exception e) {
            /*
             * ignore
             */
        } finally {
            closeContext(ctx);
        }
        return result;
    }

    /**
     * 决策树验证.
     *
     * @param authentication 身份信息
     */
    public synchronized void ldapAuthentication(Authentication authentication) {
        try {
            connectLdap();
            // Principal and credentials are turned into strings before the check, and the outcome
            // is written back to the Authentication object. If an exception is thrown first,
            // setAuthenticated is never called.
            authentication.setAuthenticated(authenticate(GeneralUtils.objectToString(authentication.getPrincipal()), GeneralUtils.objectToString(authentication.getCredentials())));
        } catch (Exception e) {
            /*
             * ignore
             */
        } finally {
            closeContext(ctx);
        }
    }

    /**
     * Builds the JNDI environment from FSConfig and opens a new InitialLdapContext. On failure it
     * logs the error and leaves ctx null.
     */
    private void connectLdap() {
        String ctxFactory = null;
        Properties properties = new Properties();

        ctxFactory = FSConfig.getInstance().getContextFactory();
        properties.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactory);
        String ldapUrl = FSConfig.getInstance().getLdapUrl();
        // Adds a slash only when the URL is non-blank and lacks one, so the search base forms the
        // DN part of the provider URL. A URL that ends in a port is followed by a slash and then
        // the base.
        if (StringUtils.isNotBlank(ldapUrl) && !ldapUrl.endsWith("/")) {
            ldapUrl = ldapUrl + "/";
        }
        properties.put(Context.PROVIDER_URL, ldapUrl + FSConfig.getInstance().getLdapSearchBase());
        properties.put(Context.SECURITY_AUTHENTICATION, FSConfig.getInstance().getAuthentication());
        properties.put(Context.REFERRAL, FSConfig.getInstance().getReferral());
        // 如果采用其他验证方式，需要设置Context.SECURITY_PRINCIPAL 和 Context.SECURITY_CREDENTIALS
        if (StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemName()) && StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemPassword())) {
            // The service account is used only when both its name and its password are non-blank.
            // Otherwise the initial bind uses only the configured authentication mode.
            properties.put(Context.SECURITY_PRINCIPAL, FSConfig.getInstance().getLdapSystemName());
            properties.put(Context.SECURITY_CREDENTIALS, FSConfig.getInstance().getLdapSystemPassword());
        }
        // Cleared first so that a failed connection leaves null here, not the context closed by
        // the previous call.
        ctx = null;
        try {
            ctx = new InitialLdapContext(properties, connCtls);
        } catch (AuthenticationException e) {
            FRContext.getLogger().error("AuthenticationException，Authentication faild: " + e.toString());
        } catch (Exception e) {
            FRContext.getLogger().error("Exception,Something wrong while authenticating: " + e.toString());
        }
    }

    /**
     * Tries each attribute in order and stops at the first one whose search returns a non-blank
     * DN. If none does, the result of the last attempt is returned, which is blank.
     */
    private String recurseGetUserDN(String username) {
        String[] attrs = new String[]{"sAMAccountName", "cn", "userPrincipalName", "uid", "displayName", "name", "sn"};
        String userDN = "";
        for (int i = 0; i < attrs.length; i++) {
            userDN = getUserDN(username, attrs[i]);
            if (StringUtils.isNotBlank(userDN)) {
                return userDN;
            } else {
                continue;
            }
        }
        return userDN;
    }

    /**
     * Searches the whole subtree under the provider URL's base for entries where attr equals the
     * escaped user name. Search errors are logged and give an empty string.
     */
    private String getUserDN(String username, String attr) {
        String userDN = "";
        NamingEnumeration<SearchResult> answer = null;
        try {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // For attr uid and user bob the filter is (&(uid=bob)). Escaping keeps characters in
            // the name from changing the filter's structure.
            String searchFilter = "(&(" + attr + "=" + escapeFilterValue(username) + "))";
            // Empty because the search base is already part of the provider URL set in
            // connectLdap.
            String searchBase = "";
            answer = ctx.search(searchBase, searchFilter, sc);
            // Keeps the DN of each result in turn and stops early at one that contains the user
            // name. For results cn=carol and then cn=bob with user bob, it returns cn=bob. If no
            // DN contains the name, the last result's DN is kept.
            while (answer != null && answer.hasMoreElements()) {
                if (!answer.hasMoreElements()) {
                    break;
                } else {
                    SearchResult sr = answer.nextElement();
                    userDN = sr.getNameInNamespace();
                    if (StringUtils.isNotBlank(userDN) && userDN.contains(username)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        } finally {
            if (answer != null) {
                try {
                    answer.close();
                } catch (NamingException e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }
        return userDN;
    }

    // 转义LDAP过滤器中的特殊字符
    private String escapeFilterValue(String value) {
        // Replaces each of backslash, asterisk, parentheses and NUL with a backslash and two hex
        // digits, and copies every other character unchanged. For example a(b becomes a\28b. A
        // null value stays null.
        if (value == null) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Validates the password by rebinding the open context as the user's DN. Only a reconnect that
     * succeeds returns true.
     */
    private boolean authenticate(String username, String password) {
        // 空密码会变成匿名绑定，不能视为验证通过
        if (StringUtils.isEmpty(password)) {
            return false;
        }
        String userDN = recurseGetUserDN(username);
        // When no DN is found, the raw user name is used as the principal, for directories that
        // accept a bare name as the bind identity.
        if (StringUtils.isEmpty(userDN)) {
            userDN = username;
        }
        boolean valid = false;
        try {
            // Changing principal and credentials only updates the context's environment; reconnect
            // is what performs the bind with them. If ctx is null, the resulting
            // NullPointerException is not caught here and reaches the caller's catch, which yields
            // false.
            ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDN);
            ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
            ctx.reconnect(connCtls);
            valid = true;
        } catch (AuthenticationException e) {
            FRContext.getLogger().error(e.getMessage());
            valid = false;
        } catch (NamingException e) {
            FRContext.getLogger().error(e.getMessage());
            valid = false;
        }
        return valid;
    }

    /**
     * A null context, left by a failed connection, is skipped. A close failure is only logged.
     */
    private void closeContext(LdapContext ldapcontext) {
        try {
            if (ldapcontext != null) {
                ldapcontext.close();
            }
        } catch (NamingException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

}
