package com.fr.web.core.process;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.json.JSONArray;
import com.fr.web.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report workflow over HTTP (op=write), its users, departments and roles those of the platform.
 */
public class ProcessTest {

    private static TestServer.Client ann;

    @BeforeClass
    public static void setUp() throws Exception {
        TestServer.start();
        ann = login(addUser("wf_ann").getUsername());
        assertTrue(DepartmentControl.getInstance().addDepartment(new Department("Workflow", "", -1)));
        FSDAOManager.createSession().save(new CustomRole("Reviewers", ""));
        CustomRoleCache.CACHE.refreshRoles();
    }

    private static User addUser(String name) throws Exception {
        User user = new User(name, name + "-pw", name.toUpperCase(), null, false, null, null, name + "@example.com");
        assertTrue(UserControl.getInstance().addUser(user));
        return user;
    }

    private static TestServer.Client login(String name) throws Exception {
        TestServer.Client client = new TestServer.Client();
        assertEquals(200, client.post("op=auth_login&cmd=ah_login", "fr_username", name, "fr_password", name + "-pw").status);
        return client;
    }

    @Test
    public void departmentsAndRolesAreListedToUsersOnly() throws Exception {
        JSONArray departments = new JSONArray(ann.get("op=write&cmd=get_all_depart&filter=workf").text());
        assertEquals(1, departments.length());
        assertEquals("Workflow", departments.getJSONObject(0).getString("text"));
        JSONArray roles = new JSONArray(ann.get("op=write&cmd=get_all_role&isCheckBox=true&filter=Nobody,review").text());
        assertEquals(1, roles.length());
        assertTrue(roles.getJSONObject(0).getString("value").startsWith("2_"));
        assertEquals("", new TestServer.Client().get("op=write&cmd=get_all_depart").text());
    }
}
