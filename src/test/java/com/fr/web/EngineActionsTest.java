package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start, the dispatch and the engine's server, resource and log actions, over HTTP.
 */
public class EngineActionsTest {

    @Test
    public void dispatchesByOpThenCmd() throws Exception {
        TestServer.Response ok = TestServer.get("op=fr_server&cmd=re_cluster_test");
        assertEquals(200, ok.status);
        assertEquals("OK", ok.text());

        TestServer.Response unknownOp = TestServer.get("op=no_such_op");
        assertEquals(400, unknownOp.status);
        assertTrue(unknownOp.text().contains("Unknown op: no_such_op"));

        TestServer.Response unknownCmd = TestServer.get("op=fr_server&cmd=<no_such_cmd>");
        assertEquals(400, unknownCmd.status);
        assertTrue(unknownCmd.text().contains("Unknown cmd: &lt;no_such_cmd&gt;"));
    }

    @Test
    public void gc() throws Exception {
        assertEquals(200, TestServer.get("op=fr_server&cmd=gs_gc").status);
    }

    @Test
    public void helpWebsite() throws Exception {
        TestServer.Response res = TestServer.get("op=fr_server&cmd=get_help_website");
        assertEquals(200, res.status);
        assertTrue(res.text().startsWith("http"));
    }

    @Test
    public void availableFonts() throws Exception {
        JSONArray fonts = new JSONArray(TestServer.get("op=fr_server&cmd=gs_show_availablefont").text());
        assertTrue(fonts.length() > 0);
    }

    @Test
    public void embeddedScriptJoinsLibrariesConfigurationAndTexts() throws Exception {
        TestServer.Response js = TestServer.get("op=emb&resource=finereport.js");
        assertTrue(js.contentType.startsWith("text/javascript"));
        String text = js.text();
        assertTrue(text.contains("jQuery JavaScript Library"));
        assertTrue(text.contains("servletURL : '/WebReport/ReportServer'"));
        assertTrue(text.contains("shouldSendHeartBeat : false"));
        assertTrue(text.contains("\"Finish\":\"Finish\""));
        String i18n = TestServer.get("op=emb&resource=i18n.js").text();
        assertTrue(i18n.contains("FR.i18nText"));
        assertFalse(i18n.contains("jQuery JavaScript Library"));
    }

    @Test
    public void unitResources() throws Exception {
        TestServer.Response res = TestServer.get("op=unit_resource");
        assertEquals(200, res.status);
        assertEquals("", res.text());
    }

    @Test
    public void logConfigReadFromResources() throws Exception {
        byte[] shipped = Files.readAllBytes(new File(TestServer.webInf(), "resources/config.xml").toPath());
        ConfigManager.readInputStream(new ByteArrayInputStream(new String(shipped, StandardCharsets.UTF_8)
                .replace("exp=\"true\"", "exp=\"false\"").getBytes(StandardCharsets.UTF_8)));
        try {
            JSONObject config = new JSONObject(TestServer.get("op=fr_log&cmd=fg_get_config").text());
            assertFalse(config.getBoolean("exp"));
            assertTrue(config.getBoolean("exe"));
        } finally {
            ConfigManager.readInputStream(new ByteArrayInputStream(shipped));
        }
    }
}
