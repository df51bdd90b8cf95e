package com.fr.form;

import com.fr.form.ui.ElementCaseEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.worksheet.FormElementCase;
import com.fr.web.TestServer;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.Formlet;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.actions.WebletDealer;
import com.fr.web.reportlet.TemplateReportlet;
import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forms (.frm) over HTTP: a form of the reportlets folder, its element case, the login form, the mobile content's
 * licence gate and the licence form of WebletDealer.
 */
public class FormsTest {

    public static String sessionOf(String page) {
        Matcher matcher = Pattern.compile("\"sessionID\":\"([0-9a-f]+)\"").matcher(page);
        assertTrue(page, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void formShowsItsElementCaseExecutedWithTheParameters() throws Exception {
        String page = TestServer.get("formlet=orders_form.frm&region=West").text();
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
        String page = TestServer.get("formlet=orders_form.frm").text();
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
    public void webletDealerShowsTheLicenceFormWhileNoLicenceIsRegistered() throws Exception {
        TestServer.start();
        StringWriter out = new StringWriter();
        WebletDealer.dealWithWeblet(stub(HttpServletRequest.class, "getRemoteAddr", "127.0.0.1"),
                stub(HttpServletResponse.class, "getWriter", new PrintWriter(out)), new TemplateReportlet("orders.cpt"), false);
        FormSessionIDInfor session = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionOf(out.toString()));
        assertEquals("/com/fr/web/tpl/lic.frm", session.getFormPath());
        ElementCaseEditor[] editors = session.getForm2Show().getElementCases();
        assertEquals("licence", editors[0].getWidgetName());
    }

    /**
     * A request or response of the servlet API answering the given methods (name, value...), and null, false or 0
     * to any other.
     */
    private static <T> T stub(Class<T> type, Object... answers) {
        final Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put((String) answers[i], answers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (map.containsKey(method.getName())) {
                return map.get(method.getName());
            }
            if (method.getName().equals("getParameterNames") || method.getName().equals("getHeaderNames")) {
                return Collections.emptyEnumeration();
            }
            Class<?> r = method.getReturnType();
            return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        }));
    }
}
