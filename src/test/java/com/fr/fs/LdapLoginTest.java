package com.fr.fs;

import com.fr.fs.privilege.auth.LdapAuthenticationProvider;
import com.fr.web.TestServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login against an LDAP server (UnboundID's in-memory directory) that the platform configuration names.
 */
public class LdapLoginTest {

    private static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void startLdapAndConfigure() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", 0));
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: uid=ivy,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ivy", "cn: ivy", "sn: Ivy",
                "userPassword: ivy-ldap-pw");
        ldap.startListening();
        configure("ldap://localhost:" + ldap.getListenPort());
        PlatformTest.addUser("ivy", "ivy-db-pw");
    }

    @AfterClass
    public static void stopLdap() throws Exception {
        configure("");
        ldap.shutDown(true);
    }

    private static void configure(String url) throws Exception {
        File fsconfig = new File(TestServer.webInf(), "resources/fsconfig.xml");
        Files.write(fsconfig.toPath(), ("<FSConfig xmlVersion=\"20140501\"><LDAP url=\"" + url + "\" searchBase=\"dc=example,dc=com\"/></FSConfig>")
                .getBytes(StandardCharsets.UTF_8));
        FSConfig.getInstance().readXMLFile();
    }

    private static String login(String user, String password) throws Exception {
        return new TestServer.Client().post("op=auth_login&cmd=ah_login", "fr_username", user, "fr_password", password, "__redirect__", "false", "fr_from", "/x").text();
    }

    @Test
    public void logsInWithTheDirectoryPassword() throws Exception {
        assertEquals("{\"status\":\"success\",\"url\":\"/x\"}", login("ivy", "ivy-ldap-pw"));
        assertEquals("{\"resError\":\"showError\"}", login("ivy", "ivy-db-pw"));
        assertEquals("{\"resError\":\"showError\"}", login("ivy", ""));
    }

    @Test
    public void refusesEmptyPasswordsAndFilterCharactersInNames() {
        LdapAuthenticationProvider provider = LdapAuthenticationProvider.getInstance();
        assertTrue(provider.ldapAuthentication("ivy", "ivy-ldap-pw"));
        assertFalse(provider.ldapAuthentication("ivy", ""));
        assertFalse(provider.ldapAuthentication("*", "ivy-ldap-pw"));
        assertFalse(provider.ldapAuthentication("i*", "ivy-ldap-pw"));
        assertFalse(provider.ldapAuthentication("nobody)(cn=ivy", "ivy-ldap-pw"));
    }
}
