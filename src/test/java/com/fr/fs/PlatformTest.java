package com.fr.fs;

import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.json.JSONArray;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.TestServer;
import com.fr.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The platform module over HTTP: its start, login and logout, privilege administration, server configuration
 * and the no-privilege page. Users, departments and entries are set up through the classes the server uses.
 */
public class PlatformTest {

    private static final String LOGIN = "op=auth_login&cmd=ah_login";

    @BeforeClass
    public static void setUpManager() throws Exception {
        File privilege = new File(TestServer.webInf(), "resources/privilege.xml");
        Files.write(privilege.toPath(), "<PrivilegeManager><RootManager name=\"admin\" password=\"manager-pw\"/></PrivilegeManager>"
                .getBytes(StandardCharsets.UTF_8));
        PrivilegeManager.getInstance().readXMLFile();
    }

    static User addUser(String name, String password) throws Exception {
        User user = new User(name, password, name.toUpperCase(), null, false, null, null, null);
        assertTrue(UserControl.getInstance().addUser(user));
        return user;
    }

    static long addDepartment(String name) throws Exception {
        Department department = new Department(name, "", -1);
        assertTrue(DepartmentControl.getInstance().addDepartment(department));
        return department.getId();
    }

    static TestServer.Client login(String user, String password) throws Exception {
        TestServer.Client client = new TestServer.Client();
        assertEquals(200, client.post(LOGIN, "fr_username", user, "fr_password", password).status);
        return client;
    }

    private static String save(TestServer.Client client, long departmentId, String modules, String entries, String depAndCRoles) throws Exception {
        String role = "[{\"departmentId\":" + departmentId
                + ",\"modules\":{\"add\":\"" + modules + "\",\"remove\":\"[]\"}"
                + ",\"entries\":{\"add\":\"" + entries + "\",\"remove\":\"[]\"}"
                + ",\"templates\":{\"add\":\"[]\",\"remove\":\"[]\"}"
                + ",\"depandcroles\":{\"add\":\"" + depAndCRoles + "\",\"remove\":\"[]\"}"
                + ",\"dataconnections\":{\"add\":\"[]\",\"remove\":\"[]\"}}]";
        return client.post("op=fs_set&cmd=auth_save", "companyRole", role, "customRole", "[]").text();
    }

    @Test
    public void startsWithItsDatabaseAndSignInPage() throws Exception {
        assertTrue(new File(TestServer.webInf(), "finedb/db.script").exists());
        assertTrue(TestServer.get("op=touchfs").text().contains("\"op\":\"auth_login\",\"cmd\":\"ah_login\""));
        TestServer.Client client = new TestServer.Client();
        TestServer.Response entry = client.get("op=fs_main&cmd=fs_main_entry");
        assertEquals(302, entry.status);
        assertTrue(entry.location.contains("/WebReport/ReportServer?op=fs_load&cmd=fs_signin"));
        assertTrue(client.get("op=fs_load&cmd=fs_signin").text().contains("\"widgetName\":\"fr_password\""));
        entry = client.post(LOGIN, "fr_username", "admin", "fr_password", "manager-pw");
        assertEquals(TestServer.start() + "?op=fs_main&cmd=fs_main_entry", entry.location);
    }

    @Test
    public void managerLogsInAndOut() throws Exception {
        TestServer.Client client = new TestServer.Client();
        assertEquals("{\"resError\":\"showError\"}", client.post(LOGIN, "fr_username", "admin", "fr_password", "wrong").text());
        assertTrue(client.post(LOGIN, "fr_username", "admin", "fr_password", "manager-pw").text().contains("You have logged in."));
        assertTrue(client.get("op=auth_loginui").text().contains("admin has Logged!"));
        assertEquals(200, client.get("op=fs_set&cmd=auth_getallusers").status);

        TestServer.Response logout = client.get("op=auth_logout");
        assertEquals(302, logout.status);
        assertTrue(logout.location.endsWith("/WebReport/ReportServer?op=auth_loginui"));
        assertTrue(client.get("op=auth_loginui").text().contains("\"widgetName\":\"fr_username\""));
        assertEquals(400, client.get("op=fs_set&cmd=auth_getallusers").status);
    }

    @Test
    public void userAddedThroughControlsLogsIn() throws Exception {
        addUser("alice", "alice-pw");
        TestServer.Client client = new TestServer.Client();
        assertEquals("{\"resError\":\"showError\"}", client.post("op=touchpf", "username", "alice", "password", "ALICE-PW").text());
        assertEquals("{\"resError\":\"showError\"}", client.post("op=touchpf", "username", "alice").text());
        TestServer.Response ok = client.post("op=touchpf", "username", "alice", "password", "alice-pw", "fr_from", "/WebReport/x", "__redirect__", "false");
        assertEquals("{\"status\":\"success\",\"url\":\"/WebReport/x\"}", ok.text());
    }

    @Test
    public void savedEntryPrivilegeListsTheRoleUsersUntilTheirPostOrDepartmentGoes() throws Exception {
        User bob = addUser("bob", "bob-pw");
        User carol = addUser("carol", "carol-pw");
        long sales = addDepartment("Sales");
        long support = addDepartment("Support");
        UserControl.getInstance().addDepartmentAndPost2User(bob.getId(), sales, 0);
        UserControl.getInstance().addDepartmentAndPost2User(carol.getId(), support, 0);
        ReportletEntry report = new ReportletEntry("Sales", "", "sales.cpt");
        assertTrue(EntryControl.getInstance().saveOrUpdateEntry(report));
        String entries = "[{\\\"type\\\":2,\\\"id\\\":" + report.getId() + "}]";
        String entryUsers = "op=fs_set&cmd=auth_getEntryUsers&entryId=2" + report.getId();

        TestServer.Client admin = login("admin", "manager-pw");
        assertEquals("[]", admin.get(entryUsers).text());
        assertEquals("success", save(admin, sales, "[]", entries, "[]"));
        assertEquals("success", save(admin, support, "[]", entries, "[]"));
        JSONArray users = new JSONArray(admin.get(entryUsers).text());
        assertEquals(2, users.length());
        assertEquals(1, users.getJSONObject(0).getInt("view"));

        long postInAllDepartments = CompanyRoleControl.getInstance().getOrCreateAllRole(0, 7).getId();
        assertEquals("{\"success\":true}", admin.get("op=fs_set&cmd=auth_removejrole_post&departid=" + sales + "&postid=0,7").text());
        assertTrue(admin.get("op=write&cmd=get_all_role").text().contains("\"1_" + postInAllDepartments + "\""));
        users = new JSONArray(admin.get(entryUsers).text());
        assertEquals(1, users.length());
        assertEquals("carol", users.getJSONObject(0).getString("username"));

        assertEquals(200, admin.get("op=fs_set&cmd=auth_removedepart").status);
        assertTrue(admin.get("op=write&cmd=get_all_depart").text().contains("\"text\":\"Support\""));
        assertEquals(200, admin.get("op=fs_set&cmd=auth_removedepart&id=" + support).status);
        assertEquals("[]", admin.get(entryUsers).text());
        assertEquals("[]", admin.get("op=fs_set&cmd=auth_getEntryUsers&entryId=2999999").text());
    }

    @Test
    public void userManagesTheUsersOfHisDepartmentOnlyWithTheModulesGiven() throws Exception {
        User dave = addUser("dave", "dave-pw");
        User erin = addUser("erin", "erin-pw");
        User frank = addUser("frank", "frank-pw");
        long hr = addDepartment("HR");
        long it = addDepartment("IT");
        UserControl.getInstance().addDepartmentAndPost2User(dave.getId(), hr, 0);
        UserControl.getInstance().addDepartmentAndPost2User(erin.getId(), hr, 0);
        UserControl.getInstance().addDepartmentAndPost2User(frank.getId(), it, 0);

        TestServer.Client client = login("dave", "dave-pw");
        assertEquals(400, client.get("op=fs_set&cmd=auth_getallusers").status);
        assertEquals(400, client.post("op=fs_set&cmd=auth_save", "companyRole", "[]", "customRole", "[]").status);

        TestServer.Client admin = login("admin", "manager-pw");
        assertEquals("success", save(admin, hr, "[{\\\"id\\\":1},{\\\"id\\\":2}]", "[]", "[\\\"1" + hr + "\\\"]"));
        String all = client.get("op=fs_set&cmd=auth_getallusers").text();
        assertTrue(all.contains("\"erin\"") && all.contains("\"dave\""));
        assertFalse(all.contains("\"frank\""));
        JSONArray found = new JSONArray(client.get("op=fs_set&cmd=auth_getallusers&filter=x,ERI&includeroot=true").text());
        assertEquals(2, found.length());
        assertEquals("erin", found.getJSONObject(0).getString("username"));
        assertEquals("admin", found.getJSONObject(1).getString("username"));
    }

    @Test
    public void userWithoutRoleGetsTheNoPrivilegePage() throws Exception {
        addUser("gina", "gina-pw");
        TestServer.Response page = login("gina", "gina-pw").get("op=fs_main&cmd=fs_main_entry");
        assertTrue(page.text().contains("<title>You have no privilege to visit this page</title>"));

        User hank = addUser("hank", "hank-pw");
        UserControl.getInstance().addDepartmentAndPost2User(hank.getId(), addDepartment("Legal"), 0);
        assertEquals(302, login("hank", "hank-pw").get("op=fs_main&cmd=fs_main_entry").status);
    }

    @Test
    public void userKeepsTheRoleOfAllDepartmentsAndPostsWhenHisLastJobGoes() throws Exception {
        long all = CompanyRoleControl.getInstance().getOrCreateAllRole(0, 0).getId();
        try {
            User ivy = addUser("ivy", "ivy-pw");
            long ops = addDepartment("Ops");
            UserControl.getInstance().addDepartmentAndPost2User(ivy.getId(), ops, 0);
            assertTrue(UserControl.getInstance().removeDepartmentAndPost2User(ivy.getId(), ops, 0));
            assertTrue(UserControl.getInstance().getAllCompanyRoleIDs(ivy.getId()).contains(all));
        } finally {
            CompanyRoleControl.getInstance().deleteCompanyRole(all);
        }
    }

    @Test
    public void basicServerSettingsAreWrittenToConfigXmlAndReadBack() throws Exception {
        TestServer.Client admin = login("admin", "manager-pw");
        TestServer.Response set = admin.get("op=fs_server_config&cmd=sc_basic_set&serverCharSet=UTF-8"
                + "&serverletMapping=ReportServer&isSupportGzip=false&isLicUseLock=false&serverAddress=http://reports.example");
        assertEquals("success", set.text());
        String config = new String(Files.readAllBytes(new File(TestServer.webInf(), "resources/config.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(config.contains("serverAddress=\"http://reports.example\""));
        assertTrue(config.contains("supportGzip=\"false\""));
        JSONObject info = new JSONObject(admin.get("op=fs_server_config&cmd=sc_get_configinfo").text());
        assertEquals("http://reports.example", info.getString("serverAddress"));
        assertFalse(info.getBoolean("isSupportGzip"));
        assertEquals("reports@localhost", info.getString("fromAddress"));
    }
}
