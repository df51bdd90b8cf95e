package com.fr.form;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.worksheet.FormElementCase;
import com.fr.web.TestServer;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.Formlet;
import com.fr.web.core.SessionDealWith;
import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forms (.frm) over HTTP: a form of the reportlets folder, its element case, the login form, the mobile content's
 * licence gate and the licence form that ReportServer answers for every template and form.
 */
public class FormsTest {

    public static String sessionOf(String page) {
        Matcher matcher = Pattern.compile("\"sessionID\":\"([0-9a-f]+)\"").matcher(page);
        assertTrue(page, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void formShowsItsElementCaseExecutedWithTheParameters() throws Exception {
        String page = TestServer.open("formlet=orders_form.frm&region=West").text();
        assertTrue(page.contains("\"widgetName\":\"report0\""));
        JSONObject content = new JSONObject(TestServer.get("op=fr_form&cmd=load_content&widgetname=report0&sessionID=" + sessionOf(page)).text());
        String html = content.getString("htmlTag");
        assertTrue(html.contains("Orders of West"));
        assertTrue(html.contains("Desk Lamp"));
        assertTrue(html.contains(">5518.4<"));
        assertEquals(1, content.getInt("totalPage"));
    }

    @Test
    public void loginPageIsTheLoginForm() throws Exception {
        String page = TestServer.get("op=fs_load&cmd=fs_signin").text();
        assertTrue(page.contains("<title>登录</title>"));
        assertTrue(page.contains("{\"type\":\"text\",\"widgetName\":\"fr_username\"}"));
        assertTrue(page.contains("\"parameters\":{\"op\":\"auth_login\",\"cmd\":\"ah_login\"}"));
    }

    @Test
    public void mobileContentRefusesAtItsGate() throws Exception {
        String page = TestServer.open("formlet=orders_form.frm").text();
        TestServer.Response refused = TestServer.get("op=fr_form&cmd=load_content_mobile&widgetname=report0&sessionID=" + sessionOf(page));
        assertTrue(refused.text().contains("MOBILE_SHOW"));

        // behind the gate: the JSON of the element case's page
        Formlet formlet = new Formlet("orders_form.frm", false, null);
        FormSessionIDInfor session = new FormSessionIDInfor("127.0.0.1", Collections.singletonMap("region", "North"), formlet.createForm(), "orders_form.frm");
        FormElementCase elementCase = session.getForm2Show().getElementCases()[0].getElementCase();
        StringWriter out = new StringWriter();
        elementCase.toJsonTag(1, null, session, new PrintWriter(out), "report0",
                elementCase.generateNewPageSet(session.getParameterMap4Execute(), session));
        JSONArray cells = new JSONObject(out.toString()).getJSONArray("cells");
        assertEquals("Orders of North", cells.getJSONObject(0).getString("text"));
        assertEquals(0, cells.getJSONObject(0).getInt("r"));
        assertEquals(3, cells.getJSONObject(0).getInt("cs"));
    }

    @Test
    public void templatesAndFormsAnswerTheLicenceFormWhileNoLicenceIsRegistered() throws Exception {
        String[] queries = {"reportlet=orders.cpt", "formlet=orders_form.frm", "op=write&reportlet=order_entry.cpt",
                "op=view&reportlet=orders.cpt", "op=fr_adhoc&spec=" + URLEncoder.encode("{\"type\":0,\"viewname\":\"Orders\"}", "UTF-8")};
        for (String query : queries) {
            FormSessionIDInfor session = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionOf(TestServer.get(query).text()));
            assertEquals(query, "/com/fr/web/tpl/lic.frm", session.getFormPath());
        }
    }
}
