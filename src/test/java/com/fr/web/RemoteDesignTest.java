package com.fr.web;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_remote_design: a designer signed in with a platform account works on the server's files and data.
 */
public class RemoteDesignTest {

    private static final String OP = "op=fr_remote_design&cmd=";
    private static final String PROCEDURE = "<StoreProcedure><Connection class=\"com.fr.data.impl.NameDatabaseConnection\">"
            + "<DatabaseName>Sample</DatabaseName></Connection><Query>{call ORDERS_OF_REGION('${region}')}</Query></StoreProcedure>";

    private static String id;

    @BeforeClass
    public static void signIn() throws Exception {
        TestServer.start();
        UserControl.getInstance().addUser(new User("designer", "design-pw", "Designer", null, false, null, null, null));
        FSDAOManager.createSession().save(new CustomRole("Designers", ""));
        CustomRoleCache.CACHE.refreshRoles();
        id = new JSONObject(TestServer.get(OP + "r_sign_in&username=designer&password=design-pw").text()).getString("id");
    }

    private static String get(String query) throws Exception {
        return TestServer.get(OP + query).text();
    }

    private static String post(String query, String xml) throws Exception {
        return TestServer.post(OP + query, "text/xml", xml.getBytes("UTF-8")).text();
    }

    @Test
    public void filesOfTheServer() throws Exception {
        assertEquals("true", get("design_create_folder&folder_path=reportlets/designed&id=" + id));
        assertTrue(new File(TestServer.webInf(), "reportlets/designed").isDirectory());
        assertEquals("true", get("design_file_exists&file_path=reportlets/designed&id=" + id));
        assertEquals("false", get("design_file_exists&file_path=reportlets/none.cpt&id=" + id));
        assertTrue(get("design_open_resource&resource=datasource.xml&id=" + id).contains("<Connection name=\"Sample\""));
        assertEquals("{\"res\":\"success.\"}", get("design_close_report&report_path=orders.cpt&id=" + id));
        assertEquals("{\"res\":\"success.\"}", get("design_release_lock&file_path=reportlets/orders.cpt&id=" + id));
    }

    @Test
    public void resourceSavedUnderTheSaversLock() throws Exception {
        String functions = "<FunctionManager><Function name=\"TWICE\"/></FunctionManager>";
        assertEquals("", post("design_save_resource&resource=functions.xml&id=" + id, functions));
        assertEquals("true", get("design_file_exists&file_path=resources/functions.xml&id=" + id));
        assertEquals(functions, get("design_open_resource&resource=functions.xml&id=" + id));
        // a body that does not parse is refused and the file kept
        assertEquals(400, TestServer.post(OP + "design_save_resource&resource=functions.xml&id=" + id, "text/xml", "<FunctionManager".getBytes("UTF-8")).status);
        assertEquals(functions, get("design_open_resource&resource=functions.xml&id=" + id));

        String other = new JSONObject(get("r_sign_in&username=designer&password=design-pw")).getString("id");
        assertEquals("{\"exp\":\"some file is locked by others.\"}", post("design_save_resource&resource=functions.xml&id=" + other, "<FunctionManager/>"));
        assertEquals("{\"exp\":\"some file is locked by others.\"}", get("design_release_lock&file_path=resources/functions.xml&id=" + other));
        assertEquals("{\"res\":\"success.\"}", get("design_release_lock&file_path=resources/functions.xml&id=" + id));
        assertEquals("", post("design_save_resource&resource=functions.xml&id=" + other, "<FunctionManager/>"));
        assertEquals("<FunctionManager/>", get("design_open_resource&resource=functions.xml&id=" + id));
        get("r_sign_out&id=" + other);
    }

    @Test
    public void connectionsHiddenFromADesignerKeptWhenItSaves() throws Exception {
        String sent = "<DatasourceManager><ConnectionMap><Connection name=\"Extra\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:extra\" user=\"SA\" password=\"\"/>"
                + "</Connection></ConnectionMap><TableDataMap/></DatasourceManager>";
        String login = "&currentUsername=designer&currentPwd=design-pw&id=" + id;
        assertEquals("success", post("design_save_resource&resource=datasource.xml" + login, sent));
        String saved = get("design_open_resource&resource=datasource.xml&id=" + id);
        assertTrue(saved.contains("name=\"Sample\"") && saved.contains("name=\"Extra\"") && saved.contains("name=\"Orders\""));
        JSONArray hidden = new JSONArray(get("env_get_role" + login));
        assertEquals("Sample", hidden.getJSONObject(0).getString("name"));
        // the root manager's name alone, with a wrong password, gives no more than an account with no roles
        PrivilegeManager.getInstance().setRootManagerPassword("manager-pw");
        assertEquals("[]", get("env_get_role&currentUsername=admin&currentPwd=manager-pw&id=" + id));
        assertTrue(get("env_get_role&currentUsername=admin&currentPwd=wrong&id=" + id).contains("\"Sample\""));
        assertEquals("success", post("design_save_resource&resource=datasource.xml&currentUsername=admin&currentPwd=wrong&id=" + id, sent));
        assertTrue(get("design_open_resource&resource=datasource.xml&id=" + id).contains("name=\"Sample\""));
        get("design_release_lock&file_path=resources/datasource.xml&id=" + id);
    }

    @Test
    public void storedProcedureAndItsParameters() throws Exception {
        String parameters = post("design_sp_pars&id=" + id, PROCEDURE);
        assertTrue(parameters.contains("<Parameter name=\"region\">"));
        String rows = post("list_sp&id=" + id + "&pars=%7B%22region%22%3A%22South%22%7D", PROCEDURE);
        assertTrue(rows.contains("<Column name=\"PRODUCT\""));
        assertTrue(rows.contains("<V>Stapler</V>"));
        assertTrue(!rows.contains("<V>West</V>"));
        String none = post("list_sp&id=" + id + "&pars=%7B%22region%22%3A%22South%27s%22%7D", PROCEDURE);
        assertTrue(none.contains("<Column name=\"PRODUCT\"") && !none.contains("<V>Stapler</V>"));
    }

    @Test
    public void rolesOfPrivileges() throws Exception {
        JSONArray roles = new JSONArray(get("get_all_role&isFS=true&id=" + id));
        boolean found = false;
        for (int i = 0; i < roles.length(); i++) {
            found |= "Designers".equals(roles.getJSONObject(i).getString("name"));
        }
        assertTrue(found);
    }

    @Test
    public void checksOfTheRequests() throws Exception {
        assertEquals("{\"exp\":\"invalid user.\"}", get("r_sign_in&username=designer&password=wrong"));
        assertEquals(400, TestServer.get(OP + "design_close_report&report_path=orders.cpt&id=nobody").status);
        assertEquals("false", get("design_create_folder&folder_path=reportlets/../../outside&id=" + id));
        assertEquals(400, TestServer.get(OP + "design_open_resource&resource=../web.xml&id=" + id).status);

        String other = new JSONObject(get("r_sign_in&username=designer&password=design-pw")).getString("id");
        assertNotNull(other);
        assertEquals("{\"res\":true}", get("r_sign_out&id=" + other).trim());
        assertEquals(400, TestServer.get(OP + "design_release_lock&file_path=reportlets/orders.cpt&id=" + other).status);
    }
}
