package com.fr.web;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.filter.PrivilegeFilterManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The roles of the Excel submits (op=excel_submit: get_pl_roles, set_pl_role), the platform's custom roles, and a
 * designer's preview under privilege control (op=fr_remote_design: write_privilege_map).
 */
public class PrivilegeRolesTest {

    private static JSONObject role(String name) throws Exception {
        JSONArray roles = new JSONArray(TestServer.get("op=excel_submit&cmd=get_pl_roles").text());
        for (int i = 0; i < roles.length(); i++) {
            if (name.equals(roles.getJSONObject(i).getString("roleName"))) {
                return roles.getJSONObject(i);
            }
        }
        return null;
    }

    private static void set(String... fields) throws Exception {
        StringBuilder sb = new StringBuilder("op=excel_submit&cmd=set_pl_role");
        for (int i = 0; i < fields.length; i += 2) {
            sb.append('&').append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        assertEquals(200, TestServer.get(sb.toString()).status);
    }

    @Test
    public void rolesAreAddedRenamedAndRemovedWithTheirTemplates() throws Exception {
        set("state", "1", "newRoleName", "Submitters", "reports_add", "[\"order_entry.cpt\",\"orders.cpt\"]", "reports_remove", "[]");
        assertEquals("[\"order_entry.cpt\",\"orders.cpt\"]", role("Submitters").getJSONArray("esTask").toString());
        set("state", "0", "roleName", "Submitters", "newRoleName", "Uploaders", "reports_add", "[]", "reports_remove", "[\"orders.cpt\"]");
        assertEquals(null, role("Submitters"));
        assertEquals("[\"order_entry.cpt\"]", role("Uploaders").getJSONArray("esTask").toString());
        set("state", "2", "roleName", "Uploaders");
        assertEquals(null, role("Uploaders"));
    }

    @Test
    public void previewValueIsKeptWhereThePrivilegeCheckRefuses() throws Exception {
        assertEquals("true", TestServer.get("op=fr_remote_design&cmd=write_privilege_map&value=v0").text());
        assertEquals("true", TestServer.get("op=fr_remote_design&cmd=write_privilege_map&key=p1&value=v1").text());
        // the values are kept once the answers are written, one without a key too
        for (int tries = 0; tries < 50 && !(PrivilegeFilterManager.remoteWebPreview.containsKey("p1") && PrivilegeFilterManager.remoteWebPreview.containsKey(null)); tries++) {
            Thread.sleep(20);
        }
        assertEquals("v1", PrivilegeFilterManager.remoteWebPreview.get("p1"));
        assertEquals("v0", PrivilegeFilterManager.remoteWebPreview.get(null));
        UserControl.getInstance().addUser(new User("previewer", "previewer-pw", "Previewer", null, false, null, null, null));
        TestServer.Client user = new TestServer.Client();
        user.post("op=auth_login&cmd=ah_login", "fr_username", "previewer", "fr_password", "previewer-pw");
        assertEquals("false", user.get("op=fr_remote_design&cmd=write_privilege_map&key=p2&value=v2").text());
        assertFalse(PrivilegeFilterManager.remoteWebPreview.containsKey("p2"));
    }
}
