package com.fr.web;

import com.fr.form.FormsTest;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The view's widget actions over HTTP: the tree data of op=widget, the mail users of email_widget.
 */
public class ViewActionsTest {

    @Test
    public void treeWidgetLoadsItsLayersFromTheSampleDatabase() throws Exception {
        String session = FormsTest.sessionOf(TestServer.get("formlet=orders_form.frm").text());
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
