package com.fr.write;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.TestServer;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.write.io.exporter.WriteHTMLExporter;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The offline package of a write template: send_offline of a write session answers it, and the package of a workflow
 * task, which the OFFLINE_WRITE licence gate refuses, is built just past the gate.
 */
public class OfflineTest {

    private static String open(TestServer.Client client, String query) throws Exception {
        Matcher m = Pattern.compile("sessionID = \"(\\w+)\"").matcher(client.open("op=write&reportlet=order_entry.cpt" + query).text());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void sendOfflineAnswersThePageItsScriptsAndTheCellsOfTheTemplate() throws Exception {
        TestServer.start();
        assertTrue(UserControl.getInstance().addUser(new User("offann", "offann-pw", "OFFANN", null, false, null, null, null)));
        TestServer.Client ann = new TestServer.Client();
        assertEquals(200, ann.post("op=auth_login&cmd=ah_login", "fr_username", "offann", "fr_password", "offann-pw").status);
        String sessionID = open(ann, "&fr_username=ann");
        Map<String, String> zip = unzip(ann.get("op=write&cmd=send_offline&sessionID=" + sessionID).body);
        assertTrue(zip.keySet().toString(), zip.keySet().containsAll(java.util.Arrays.asList("order_entry/order_entry.html",
                "order_entry/inc/finereport.js", "order_entry/inc/finereport.css", "order_entry/readme.txt")));
        assertTrue(zip.get("order_entry/inc/finereport.js").contains("jQuery"));
        String page = zip.get("order_entry/order_entry.html");
        assertTrue(page.contains("FR.OfflineWrite"));
        assertFalse(page.contains("rp_tools"));
        Matcher m = Pattern.compile("reportConfig = (\\{.*\\});").matcher(page);
        assertTrue(m.find());
        JSONObject config = new JSONObject(m.group(1));
        assertEquals("order_entry.cpt", config.getString("reportlet"));
        // the package leaves the user out, the session keeps him
        assertFalse(config.getJSONObject("parameters").has("fr_username"));
        assertEquals("ann", ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID)).getParameterValue("fr_username"));
        JSONObject sheet = config.getJSONArray("lgps").getJSONObject(0);
        assertTrue(sheet.getString("html").contains("id=\"C3-0-0\""));
        assertEquals("=C3*D3", sheet.getJSONObject("baseCells").getJSONObject("E3").getString("formula"));
        assertEquals("copy", sheet.getJSONObject("baseCells").getJSONObject("E3").getString("insertPolicy"));
        assertEquals("[\"C3-0\",\"D3-0\"]", sheet.getJSONObject("dependOnWho").getJSONArray("E3").toString());
        assertEquals("[\"E4-0\"]", sheet.getJSONObject("whoDependOn").getJSONArray("E3").toString());
        assertEquals("[0,1,2,3]", sheet.getJSONArray("rowArray").toString());
        JSONArray verify = sheet.getJSONArray("verify");
        assertEquals("=LEN(A3) > 0", verify.getJSONObject(0).getString("formula"));
        assertEquals("Region is required", verify.getJSONObject(0).getString("message"));
    }

    @Test
    public void thePackageOfAWorkflowTaskCarriesTheTaskTools() throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(open(new TestServer.Client(), ""));
        Map<String, String> zip = unzip(pastTheGate(infor, 7L));
        assertTrue(zip.get("order_entry/order_entry.html").contains("FR.ProcessTools"));
        assertTrue(zip.get("order_entry/inc/finereport.css").contains(".fr-process-task"));
    }

    /**
     * Builds the package just past the licence gate, for a request that has no parameters and, for a task of the
     * workflow, the task as its attribute.
     */
    private static byte[] pastTheGate(ReportSessionIDInfor infor, Long processTaskId) throws Exception {
        String url = TestServer.start();
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(OfflineTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRequestURL":
                            return new StringBuffer(url);
                        case "getRequestURI":
                            return "/WebReport/ReportServer";
                        case "getContextPath":
                            return "/WebReport";
                        case "getServletPath":
                            return "/ReportServer";
                        case "getAttribute":
                            return "__processtaskid__".equals(args[0]) ? processTaskId : null;
                        case "getParameterNames":
                        case "getHeaderNames":
                            return Collections.emptyEnumeration();
                        default:
                            return method.getReturnType() == boolean.class ? (Object) false
                                    : method.getReturnType() == int.class ? (Object) 0 : null;
                    }
                });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WriteHTMLExporter().exportSingle(out, new ReportRepositoryDeal(req, infor, 96));
        return out.toByteArray();
    }

    /**
     * @return the text of each file of the zip
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            files.put(entry.getName(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
        return files;
    }
}
