package com.fr.fs;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.RoleCache;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.web.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The platform's users read from a server data set (TableDataSyncDB), and what the platform keeps for them.
 */
public class TableDataSyncTest {

    @BeforeClass
    public static void keepUsersInADataSet() throws Exception {
        PlatformTest.setUpManager();
        File datasource = new File(TestServer.webInf(), "resources/datasource.xml");
        String xml = new String(Files.readAllBytes(datasource.toPath()), StandardCharsets.UTF_8);
        Files.write(datasource.toPath(), xml.replace("<TableDataMap>", "<TableDataMap>"
                + "<TableData name=\"Staff\" class=\"com.fr.data.impl.EmbeddedTableData\"><Columns>"
                + "<Column name=\"USERNAME\" class=\"java.lang.String\"/><Column name=\"PASSWORD\" class=\"java.lang.String\"/>"
                + "<Column name=\"NAME\" class=\"java.lang.String\"/><Column name=\"DEPARTMENT\" class=\"java.lang.String\"/>"
                + "<Column name=\"POST\" class=\"java.lang.String\"/><Column name=\"ROLE\" class=\"java.lang.String\"/></Columns>"
                + "<Rows><R><V>kate</V><V>kate-pw</V><V>Kate</V><V>Finance</V><V>Clerk</V><V>Auditor</V></R>"
                + "<R><V>leo</V><V>leo-pw</V><V>Leo</V><V>Finance</V><V>Head</V><N/></R></Rows></TableData>")
                .getBytes(StandardCharsets.UTF_8));
        DatasourceManager.getInstance().readXMLFile();
        sync("Staff");
    }

    @AfterClass
    public static void keepUsersInTheDatabaseAgain() throws Exception {
        sync("");
    }

    private static void sync(String tableData) throws Exception {
        Files.write(new File(TestServer.webInf(), "resources/tabledatasync.xml").toPath(), ("<TableDataSync><Sync tableData=\""
                + tableData + "\" userName=\"0\" password=\"1\" name=\"2\" department=\"3\" post=\"4\" role=\"5\"/></TableDataSync>")
                .getBytes(StandardCharsets.UTF_8));
        TableDataDAOControl.getInstance().init();
        FSContext.resetDataOn();
        FSContext.initData();
    }

    @Test
    public void readsUsersTheirJobsAndRolesFromTheDataSet() throws Exception {
        TableDataSyncDB db = TableDataSyncDB.getInstance();
        assertEquals(2, db.findAllUser().size());
        User kate = db.findUserByUserName("kate");
        assertEquals("Kate", kate.getRealname());
        assertNull(db.findUserByUserName("alice"));
        Iterator jobs = db.findJobsByUserId(kate.getId());
        Job job = (Job) jobs.next();
        assertEquals("Finance", db.findDepartmentByID(job.getDepartmentid()).getName());
        assertEquals("Clerk", db.findPostNameById(job.getPostid()));
        CustomRole auditor = db.findSRoleBySRoleName("Auditor");
        assertEquals(-1000L, auditor.getId());
        assertEquals(1, db.findUserSetBySRoleId(auditor.getId(), true).size());
    }

    @Test
    public void removingAUserFromARoleOrAnAllDepartmentsPrivilegeKeepsTheRest() throws Exception {
        TableDataSyncDB db = TableDataSyncDB.getInstance();
        CustomRole auditor = db.findSRoleBySRoleName("Auditor");
        CustomRole namedLikeLeo = new CustomRole("leo", "");
        assertTrue(db.addSRole(namedLikeLeo));
        assertTrue(db.addSRole("leo", auditor));
        assertTrue(db.removeSRole("leo", auditor));
        assertEquals(auditor, db.findSRoleBySRoleName("Auditor"));
        assertEquals(namedLikeLeo, db.findSRoleBySRoleName("leo"));
        assertTrue(db.removeSRole(namedLikeLeo));

        db.updateCustomRoleDepAndCRolePrivileges("Auditor", Arrays.asList("0-1", "0-2"), null);
        assertEquals(2, db.findDepAndCRolePrivilegeByCustomRoleName("Auditor").size());
        db.updateCustomRoleDepAndCRolePrivileges("Auditor", null, Arrays.asList("0-1"));
        RoleDepAndCRolePrivilege left = (RoleDepAndCRolePrivilege) db.findDepAndCRolePrivilegeByCustomRoleName("Auditor").iterator().next();
        assertEquals(-2L, left.getDeporcroleid());
    }

    @Test
    public void plateAndHomePagePrivilegesOfASyncedRoleAreKeptAsTheirKind() throws Exception {
        TableDataSyncDB db = TableDataSyncDB.getInstance();
        long auditor = db.findSRoleBySRoleName("Auditor").getId();
        db.initRolePlateIDMap();
        db.updateCustomRolePlatePrivileges(auditor, Arrays.asList((RoleEntryPrivilege) new CustomRoleEntryPrivilege(0, 1, 7, 1, 0, 0)), null, "schedule");
        assertEquals(1, TableDataDAOControl.getInstance().getCustomRoleTableDataByPlateName("schedule").getRowCount());
        db.initRolePlateIDMap();
        db.updateCustomRolePlatePrivileges(auditor, null, Arrays.asList((RoleEntryPrivilege) new CustomRoleEntryPrivilege(0, 1, 7, 1, 0, 0)), "schedule");
        assertEquals(0, TableDataDAOControl.getInstance().getCustomRoleTableDataByPlateName("schedule").getRowCount());

        CustomRoleCache.CACHE.updateSynced(auditor, RoleCache.HOME_PAGE, Arrays.asList(new CustomRoleHomePagePrivilege(0, 3, 1, null)), null);
        assertEquals(3, db.findHomePagePrivilegesBySRoleId(auditor).iterator().next().getHomePageId());
    }

    @Test
    public void usersOfTheDataSetLogInAndTheirSyncedRoleTakesPrivileges() throws Exception {
        assertEquals("{\"resError\":\"showError\"}", new TestServer.Client().post("op=auth_login&cmd=ah_login",
                "fr_username", "kate", "fr_password", "wrong").text());
        TestServer.Client kate = PlatformTest.login("kate", "kate-pw");
        assertTrue(kate.get("op=auth_loginui").text().contains("kate has Logged!"));
        assertTrue(kate.get("op=write&cmd=get_all_role").text().contains("\"text\":\"Finance,Clerk\""));

        ReportletEntry report = new ReportletEntry("Ledger", "", "ledger.cpt");
        assertTrue(EntryControl.getInstance().saveOrUpdateEntry(report));
        String role = "[{\"roleId\":-1000,\"modules\":{\"add\":\"[]\",\"remove\":\"[]\"}"
                + ",\"entries\":{\"add\":\"[{\\\"type\\\":2,\\\"id\\\":" + report.getId() + "}]\",\"remove\":\"[]\"}"
                + ",\"templates\":{\"add\":\"[{\\\"path\\\":\\\"ledger.cpt\\\",\\\"page\\\":1}]\",\"remove\":\"[]\"}"
                + ",\"depandcroles\":{\"add\":\"[]\",\"remove\":\"[]\"},\"dataconnections\":{\"add\":\"[]\",\"remove\":\"[]\"}}]";
        TestServer.Client admin = PlatformTest.login("admin", "manager-pw");
        assertEquals("success", admin.post("op=fs_set&cmd=auth_save", "companyRole", "[]", "customRole", role).text());
        JSONArray users = new JSONArray(admin.get("op=fs_set&cmd=auth_getEntryUsers&entryId=2" + report.getId()).text());
        assertEquals(1, users.length());
        assertEquals("kate", users.getJSONObject(0).getString("username"));
        String kept = new String(Files.readAllBytes(new File(TestServer.webInf(), "resources/tabledatasync.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(kept.contains("<V>ledger.cpt</V>"));
    }
}
