package com.fr.web;

import com.fr.form.FormsTest;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The view's actions over HTTP: the tree data of op=widget, the filter items of an analysed report, set_source_value,
 * the mail users of email_widget.
 */
public class ViewActionsTest {

    @Test
    public void treeWidgetLoadsItsLayersFromTheSampleDatabase() throws Exception {
        String session = FormsTest.sessionOf(TestServer.open("formlet=orders_form.frm").text());
        String widget = "op=widget&widgetname=products&sessionID=" + session;
        JSONArray categories = new JSONArray(TestServer.get(widget).text());
        assertEquals(3, categories.length());
        assertEquals("Office", categories.getJSONObject(1).getString("value"));
        assertTrue(categories.getJSONObject(1).getBoolean("isParent"));

        String office = TestServer.get(widget + "&cmd=getdata&id=2&value=Office").text();
        assertEquals("[{\"id\":\"2-1\",\"value\":\"3\",\"text\":\"Stapler\",\"isParent\":false},"
                + "{\"id\":\"2-2\",\"value\":\"4\",\"text\":\"Desk Lamp\",\"isParent\":false}]", office);

        JSONArray filtered = new JSONArray(TestServer.get(widget + "&filter=lamp").text());
        assertEquals(1, filtered.length());
        assertEquals("Desk Lamp", filtered.getJSONObject(0).getJSONArray("ChildNodes").getJSONObject(0).getString("text"));
        assertTrue(TestServer.get(widget + "&cmd=widget_config").text().contains("\"async\":true"));

        TestServer.get(widget + "&filter=a&startIndex=0&limitIndex=1");
        assertEquals(office, TestServer.get(widget + "&cmd=getdata&id=2&value=Office").text());
    }

    @Test
    public void filterItemsOfAColumnOfTheAnalysedReport() throws Exception {
        String page = TestServer.open("op=view&reportlet=orders_by_region.cpt&region=West").text();
        Matcher matcher = Pattern.compile("sessionID=([0-9a-f]+)").matcher(page);
        assertTrue(matcher.find());
        String filter = "op=view&cmd=view_get_filter_item&reportIndex=0&sessionID=" + matcher.group(1);
        JSONObject products = new JSONObject(TestServer.get(filter + "&col=0&row=1").text());
        assertEquals(5, products.getJSONArray("fitems").length());
        assertEquals("Chair", products.getString("start"));
        assertEquals("Stapler", products.getString("end"));
        JSONObject amounts = new JSONObject(TestServer.get(filter + "&col=2&row=3").text());
        assertEquals(24, amounts.getInt("start"));
        assertEquals(1068, amounts.getInt("end"));
        assertEquals("Wrong Submit Info!", new JSONObject(TestServer.get(filter + "&col=0&row=0").text()).getString("error"));
    }

    @Test
    public void setSourceValueWritesTheServerDataSetThatTheNextReportShows() throws Exception {
        String session = FormsTest.sessionOf(TestServer.open("formlet=orders_form.frm").text());
        assertTrue(TestServer.open("reportlet=choice.cpt").text().contains(">East<"));
        assertEquals(200, TestServer.get("op=fr_form&cmd=set_source_value&sessionID=" + session
                + "&tableDataSourceName=Choice&Choice.REGION=West&Choice.QUANTITY=7").status);
        String report = TestServer.open("reportlet=choice.cpt").text();
        assertTrue(report.contains(">West<") && report.contains(">7<"));
        String file = new String(java.nio.file.Files.readAllBytes(new java.io.File(TestServer.webInf(), "resources/datasource.xml").toPath()), "UTF-8");
        assertTrue(file.contains("<R><V>West</V><V>7</V></R>"));
    }

    private static void addMailUser(String name, String realName, String email) throws Exception {
        assertTrue(UserControl.getInstance().addUser(new User(name, name + "-pw", realName, null, false, null, null, email)));
    }

    @Test
    public void emailWidgetFiltersMailUsersByNameOrPinyinInitials() throws Exception {
        TestServer.start();
        addMailUser("zhangsan", "张三", "zhangsan@example.com");
        addMailUser("lisi", "李四", "lisi@example.com");
        addMailUser("nomail", "王五", null);

        JSONArray byInitials = new JSONArray(TestServer.get("op=email_widget&filter=ls").text());
        assertEquals(1, byInitials.length());
        assertEquals("lisi@example.com", byInitials.getJSONObject(0).getString("value"));
        assertEquals("李四(lisi)", byInitials.getJSONObject(0).getString("text"));

        JSONArray byName = new JSONArray(TestServer.get("op=email_widget&filter=zhang").text());
        assertEquals(1, byName.length());
        assertEquals("zhangsan@example.com", byName.getJSONObject(0).getString("value"));

        assertEquals(0, new JSONArray(TestServer.get("op=email_widget&filter=zhang&startIndex=1").text()).length());
    }

}
