package com.fr.web;

import com.fr.base.io.XMLEncryptUtils;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_server: the soft lock refused at its licence check; the templates encrypted, backed up and reset with a key.
 */
public class TemplateEncryptionTest {

    private static boolean encrypted(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("ECP1");
    }

    private static String get(String query) throws Exception {
        return TestServer.get("op=fr_server&" + query).text();
    }

    private static boolean opens(String path) throws Exception {
        return TestServer.open("reportlet=" + path).text().contains(">19,857.60<");
    }

    @Test
    public void softLockRefusedWithoutLicence() throws Exception {
        assertEquals("failure", get("cmd=create_sl"));
    }

    @Test
    public void encryptBackUpAndReset() throws Exception {
        File orders = new File(TestServer.webInf(), "reportlets/orders.cpt");
        File backup = new File("target/ecp-backup");
        try {
            assertEquals("success", get("cmd=ecp_encode&pwd=secret123"));
            assertTrue(encrypted(orders));
            assertTrue(opens("orders.cpt"));

            assertEquals("success", get("cmd=ecp_bak&pwd=secret123&path=" + backup.getAbsolutePath()));
            assertTrue(encrypted(new File(backup, "orders.cpt")));

            assertEquals("success", get("cmd=ecp_re&old_key=secret123&new_key=other1234"));
            assertTrue(encrypted(orders));
            assertTrue(opens("orders.cpt"));
        } finally {
            assertEquals("The templates were decodedSuccess", get("cmd=ecp_re&old_key=other1234&new_key=decode"));
        }
        assertFalse(encrypted(orders));
    }

    @Test
    public void keysAreChecked() throws Exception {
        assertEquals("Wrong input", get("cmd=ecp_encode&pwd=short"));
        assertEquals("Wrong password", get("cmd=ecp_re&old_key=wrongkey1&new_key=newkey123"));
        assertEquals("Wrong input", get("cmd=ecp_bak&pwd=no!&path=target/ecp-refused"));
        assertFalse(new File("target/ecp-refused").exists());
        assertEquals(400, TestServer.get("op=fr_server&cmd=ecp_bak&pwd=secret123&path=" + new File("pom.xml", "backup").getAbsolutePath()).status);
        assertFalse("secret123".equals(XMLEncryptUtils.getKEY()));
        assertFalse(encrypted(new File(TestServer.webInf(), "reportlets/orders.cpt")));
    }
}
