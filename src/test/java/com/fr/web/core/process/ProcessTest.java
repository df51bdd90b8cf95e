package com.fr.web.core.process;

import com.fr.base.ConfigManager;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.general.DateUtils;
import com.fr.general.LogRecord;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.TestServer;
import com.fr.web.core.process.reportprocess.IssueControl;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The report workflow over HTTP (op=write), its users, departments and roles those of the platform, its mail sent
 * to an SMTP server of the test's own. A process of two nodes over the write template: wfann fills it, then
 * wfben checks it and is alerted a minute after it came to him.
 */
public class ProcessTest {

    private static final String REMIND = "{\"useEmail\":true,\"email_to\":[\"wfann\",\"wfben\"],\"email_title\":\"TITLE\","
            + "\"email_context\":\"Please fill it in\",\"useToast\":true,\"toast_to\":[\"wfann\"]}";

    private static GreenMail mail;
    private static File config;
    private static String configText;
    private static long processId;
    private static long checkedByAll;
    private static long fourSteps;
    private static User annUser;
    private static User benUser;
    private static User catUser;
    private static User danUser;
    private static TestServer.Client ann;
    private static TestServer.Client ben;

    @BeforeClass
    public static void setUp() throws Exception {
        TestServer.start();
        mail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        config = new File(TestServer.webInf(), "resources/config.xml");
        configText = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), configText.replace("</Config>", "<EmailManager mailHost=\"localhost\" port=\""
                + mail.getSmtp().getPort() + "\" fromEmailAddress=\"report@localhost\"/></Config>").getBytes(StandardCharsets.UTF_8));
        ConfigManager.getInstance().readXMLFile();

        annUser = addUser("wfann");
        benUser = addUser("wfben");
        ann = login("wfann");
        ben = login("wfben");
        assertTrue(DepartmentControl.getInstance().addDepartment(new Department("Workflow", "", -1)));
        DAOSession session = FSDAOManager.createSession();
        session.save(new CustomRole("Reviewers", ""));
        CustomRoleCache.CACHE.refreshRoles();
        ProcessNode fill = node("wfann", "10000000000", null);
        ProcessNode check = node("wfben", "01000000000", "{\"time\":1,\"unit\":\"m\",\"way\":\"all\"}");
        ReportProcess process = new ReportProcess("Orders", annUser.getId(), fill.getId() + "," + check.getId());
        session.save(process);
        processId = process.getId();
        catUser = addUser("wfcat");
        danUser = addUser("wfdan");
        ProcessNode all = node("wfben##wfcat##wfdan", "01000000000", null);
        ReportProcess byAll = new ReportProcess("Orders checked by all", annUser.getId(), fill.getId() + "," + all.getId());
        session.save(byAll);
        checkedByAll = byAll.getId();
        ReportProcess steps = new ReportProcess("Orders in four steps", annUser.getId(), fill.getId() + "," + check.getId() + ","
                + node("wfcat", "01000000000", null).getId() + "," + node("wfdan", "01000000000", null).getId());
        session.save(steps);
        fourSteps = steps.getId();
        // the tasks at their nodes are numbered apart from the tasks, as on a platform that has run a while
        Connection connection = FSDAOManager.createDatabaseConnection().createConnection();
        connection.createStatement().execute("ALTER TABLE FR_PROCESS_TASK_IMPL ALTER COLUMN ID RESTART WITH 1000");
        connection.close();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // no alert of these tasks comes during the other tests
        ProcessManager.stop();
        mail.stop();
        Files.write(config.toPath(), configText.getBytes(StandardCharsets.UTF_8));
        ConfigManager.getInstance().readXMLFile();
    }

    private static ProcessNode node(String user, String authority, String alert) throws Exception {
        ProcessNode node = new ProcessNode(user, "[{\"reportPath\":\"order_entry.cpt\",\"operator\":\":1##1##" + user + "\",\"parameters\":[]}]",
                authority, true, false, alert);
        FSDAOManager.createSession().save(node);
        return node;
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

    /**
     * Issues a task of the process, reminding its users by mail and wfann by a toast.
     *
     * @return its id
     */
    private static long addTask(String name, String... fields) throws Exception {
        return addTask(name, processId, fields);
    }

    private static long addTask(String name, long process, String... fields) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList("name", name, "processId", "" + process, "remindControl", REMIND.replace("TITLE", name)));
        all.addAll(Arrays.asList(fields));
        assertEquals("{}", ann.post("op=write&cmd=add_task", all.toArray(new String[all.size()])).text());
        List tasks = ProcessTaskDAO.getInstance().listByFieldValue("name", name);
        return ((ProcessTask) tasks.get(0)).getId();
    }

    /**
     * @return the ids of the tasks of that name waiting for the user
     */
    private static List<Long> todo(User user, String name) throws Exception {
        JSONArray array = ProcessManager.getAllTaskImpl(2, user.getId(), null, null, true);
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < array.length(); i++) {
            if (name.equals(array.getJSONObject(i).getString("name"))) {
                ids.add(array.getJSONObject(i).getLong("id"));
            }
        }
        return ids;
    }

    /**
     * @return the mails of that subject the SMTP server received, waiting a few seconds for the count
     */
    private static List<MimeMessage> mails(String subject, int count) throws Exception {
        List<MimeMessage> found = new ArrayList<MimeMessage>();
        for (int tries = 0; tries < 50 && found.size() < count; tries++) {
            found.clear();
            for (MimeMessage message : mail.getReceivedMessages()) {
                if (subject.equals(message.getSubject())) {
                    found.add(message);
                }
            }
            Thread.sleep(100);
        }
        return found;
    }

    /**
     * Stops the workflow and starts it again as a newly started server does, from the platform database.
     */
    private static void restart() {
        ProcessManager.stop();
        ProcessManager.initialized = false;
        ProcessManager.REPORT_PROCESS_TABLE.clear();
        ProcessManager.ISSUE_TIMER_TABLE.clear();
        new ProcessBridge().init();
    }

    /**
     * wfann passes her task on, filled in through the write template.
     */
    private static void pass(long taskImplId) throws Exception {
        assertEquals("{}", pass(ann, taskImplId));
    }

    private static String pass(TestServer.Client user, long taskImplId) throws Exception {
        Matcher m = Pattern.compile("sessionID = \"(\\w+)\"").matcher(user.open("op=write&reportlet=order_entry.cpt").text());
        assertTrue(m.find());
        return user.post("op=write&cmd=task_pass", "taskId", "" + taskImplId, "sessionId", m.group(1)).text();
    }

    @Test
    public void departmentsAreListedToUsersOnly() throws Exception {
        JSONArray departments = new JSONArray(ann.get("op=write&cmd=get_all_depart&filter=workf").text());
        assertEquals(1, departments.length());
        assertEquals("Workflow", departments.getJSONObject(0).getString("text"));
        assertEquals("", new TestServer.Client().get("op=write&cmd=get_all_depart").text());
    }

    @Test
    public void rolesAreFilteredByTheLastText() throws Exception {
        JSONArray roles = new JSONArray(ann.get("op=write&cmd=get_all_role&isCheckBox=true&filter=Nobody,review").text());
        assertEquals(1, roles.length());
        assertTrue(roles.getJSONObject(0).getString("value").startsWith("2_"));
    }

    @Test
    public void aFirstNodeOfTwoReportsIssuesTheTaskOfItsFirst() throws Exception {
        ProcessNode two = new ProcessNode("wfann", "[{\"reportPath\":\"order_entry.cpt\",\"operator\":\":1##1##wfann\",\"parameters\":[]},"
                + "{\"reportPath\":\"orders.cpt\",\"operator\":\":1##1##wfann\",\"parameters\":[]}]", "10000000000", true, false, null);
        FSDAOManager.createSession().save(two);
        ReportProcess process = new ReportProcess("Orders of two reports", annUser.getId(), "" + two.getId());
        FSDAOManager.createSession().save(process);
        addTask("Q9 orders", process.getId());
        assertEquals(1, todo(annUser, "Q9 orders").size());
    }

    @Test
    public void taskIsIssuedRemindedAndPassedThroughItsNodes() throws Exception {
        long taskId = addTask("Q1 orders", fourSteps);
        JSONObject task = new JSONObject(ben.get("op=write&cmd=get_task&taskId=" + taskId).text());
        // one who has not signed in sees no task and adds none
        TestServer.Client nobody = new TestServer.Client();
        assertEquals("", nobody.get("op=write&cmd=get_task&taskId=" + taskId).text());
        nobody.post("op=write&cmd=add_task", "name", "Q1 orders again", "processId", "" + fourSteps);
        assertTrue(ProcessTaskDAO.getInstance().listByFieldValue("name", "Q1 orders again").isEmpty());
        assertEquals("Q1 orders", task.getString("name"));
        assertEquals("wfann", task.getString("creatorName"));
        assertEquals("Orders in four steps", task.getJSONObject("process").getString("name"));
        assertEquals("[\"wfann\",\"wfben\",\"wfcat\",\"wfdan\"]", ann.get("op=write&cmd=get_related_user&processId=" + fourSteps).text());

        List<Long> annTodo = todo(annUser, "Q1 orders");
        assertEquals(1, annTodo.size());
        assertTrue(todo(benUser, "Q1 orders").isEmpty());
        List<MimeMessage> reminders = mails("Q1 orders", 1);
        assertEquals(1, reminders.size());
        assertEquals("wfann@example.com", reminders.get(0).getAllRecipients()[0].toString());
        assertEquals(1, RemindToastDAO.getInstance().listByFieldValue("taskImplId", annTodo.get(0)).size());

        pass(annTodo.get(0));
        assertTrue(todo(annUser, "Q1 orders").isEmpty());
        List<Long> benTodo = todo(benUser, "Q1 orders");
        assertEquals(1, benTodo.size());
        assertEquals("wfben@example.com", mails("Q1 orders", 2).get(1).getAllRecipients()[0].toString());
        // the passed task's reminder goes with it
        assertTrue(RemindToastDAO.getInstance().listByFieldValue("taskImplId", annTodo.get(0)).isEmpty());
        assertEquals("{}", pass(ben, benTodo.get(0)));
        assertEquals("{}", pass(login("wfcat"), todo(catUser, "Q1 orders").get(0)));
        long danTask = todo(danUser, "Q1 orders").get(0);
        assertEquals(3, ProcessManager.getTask(danTask).getCurrentNodeIdx());
    }

    @Test
    public void remindersGoToThePlainAddressesTheyList() throws Exception {
        String remind = REMIND.replace("TITLE", "Q8 orders").replace("\"wfben\"]", "\"wfben\",\"boss@example.com\"]");
        assertEquals("{}", ann.post("op=write&cmd=add_task", "name", "Q8 orders", "processId", "" + processId, "remindControl", remind).text());
        List<String> recipients = new ArrayList<String>();
        for (MimeMessage message : mails("Q8 orders", 2)) {
            recipients.add(message.getAllRecipients()[0].toString());
        }
        assertTrue(recipients.contains("boss@example.com"));
    }

    @Test
    public void lastNodeClosesWhenAllItsUsersPassed() throws Exception {
        addTask("Q5 orders", checkedByAll);
        pass(todo(annUser, "Q5 orders").get(0));
        TestServer.Client dan = login("wfdan");
        long catTask = todo(catUser, "Q5 orders").get(0);
        assertEquals("{}", pass(dan, todo(danUser, "Q5 orders").get(0)));
        assertEquals("{}", pass(ben, todo(benUser, "Q5 orders").get(0)));
        assertEquals(Arrays.asList(catTask), todo(catUser, "Q5 orders"));
        assertEquals("{}", pass(login("wfcat"), catTask));
        assertTrue(ProcessManager.getTask(catTask).isClosed());
    }

    @Test
    public void refusedPassIsRecordedAsAnError() throws Exception {
        addTask("Q6 orders");
        assertEquals("{\"error\":\"session id is invalid\"}", ann.post("op=write&cmd=task_pass",
                "taskId", "" + todo(annUser, "Q6 orders").get(0), "sessionId", "expired").text());
        int before = errors("No privilege");
        assertEquals("{\"error\":\"No privilege\"}", pass(ben, todo(annUser, "Q6 orders").get(0)));
        assertEquals(before + 1, errors("No privilege"));
    }

    /**
     * @return how many errors of the workflow's template Orders the log table holds with the message
     */
    private static int errors(String message) throws Exception {
        Map refusals = new HashMap();
        refusals.put("logtype", LogRecord.ERROR);
        refusals.put("tplname", "Orders");
        refusals.put("message", message);
        return FSDAOManager.createSession().listByFieldValues(LogRecord.class, refusals).size();
    }

    @Test
    public void offlinePackageOfATaskIsRefusedAtTheLicence() throws Exception {
        addTask("Q7 orders");
        int before = errors("Failed to send offline Report");
        assertEquals(0, ann.get("op=write&cmd=send_offline&taskId=" + todo(annUser, "Q7 orders").get(0)).body.length);
        assertEquals(before + 1, errors("Failed to send offline Report"));
    }

    @Test
    public void restartResumesTheAlertsAndTheIssues() throws Exception {
        addTask("Q2 orders", fourSteps);
        pass(todo(annUser, "Q2 orders").get(0));
        long benTask = todo(benUser, "Q2 orders").get(0);
        // it came to wfben two minutes ago: the alert is due
        FSDAOManager.createSession().updateField(ProcessTaskImpl.class, benTask, ProcessTaskImpl.SEND_TIME, new Timestamp(System.currentTimeMillis() - 120000));
        String inAnHour = DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis() + 3600000));
        long later = addTask("Q3 orders", "issueControl", "{\"startTime\":\"" + inAnHour + "\",\"onlyOnce\":true}");
        assertTrue(todo(annUser, "Q3 orders").isEmpty());

        restart();
        assertNotNull(ProcessManager.ISSUE_TIMER_TABLE.get(later));
        List<MimeMessage> alerts = mails("Q2 orders", 3);
        assertEquals("wfben@example.com", alerts.get(2).getAllRecipients()[0].toString());
        assertEquals("Q2 orders has waited for you for 1 minutes,please deal with it as soon as possible",
                ((MimeMultipart) alerts.get(2).getContent()).getBodyPart(0).getContent());
        // the passed task's alert goes with it
        assertEquals("{}", pass(ben, benTask));
        assertTrue(AlertToastDAO.getInstance().listByFieldValue("taskImplId", benTask).isEmpty());
    }

    @Test
    public void stopCancelsTheAlertsAndTheDeadlines() throws Exception {
        addTask("Q4 orders");
        pass(todo(annUser, "Q4 orders").get(0));
        long benTask = todo(benUser, "Q4 orders").get(0);
        // its alert and its deadline come in two seconds
        FSDAOManager.createSession().updateField(ProcessTaskImpl.class, benTask, ProcessTaskImpl.SEND_TIME, new Timestamp(System.currentTimeMillis() - 58000));
        FSDAOManager.createSession().updateField(ProcessTaskImpl.class, benTask, ProcessTaskImpl.DEADLINE, new Timestamp(System.currentTimeMillis() + 2000));
        int state = ProcessTaskImplDAO.getInstance().findByID(benTask).getState();
        restart();
        ProcessManager.stop();
        Thread.sleep(3000);
        assertEquals(2, mails("Q4 orders", 2).size());
        assertEquals(state, ProcessTaskImplDAO.getInstance().findByID(benTask).getState());
        restart();
    }

    @Test
    public void weeklyIssuesFallOnTheirWeekdays() throws Exception {
        IssueControl control = new IssueControl(new JSONObject("{\"onlyOnce\":false,\"frequency\":{\"executeDay\":{\"weekDay\":\"1\"},\"executeMonth\":[3]}}"));
        Method days = IssueControl.class.getDeclaredMethod("getDaysInMonth", int.class, int.class);
        days.setAccessible(true);
        // the Mondays of March 2027
        assertArrayEquals(new int[]{1, 8, 15, 22, 29}, (int[]) days.invoke(control, 2027, 2));
    }

    @Test
    public void monthlyIssuesFallOnTheDaysTheMonthHasInOrder() throws Exception {
        IssueControl control = new IssueControl(new JSONObject("{\"onlyOnce\":false,\"frequency\":{\"executeDay\":{\"monthDay\":\"31,15\"},\"executeMonth\":[4]}}"));
        Method days = IssueControl.class.getDeclaredMethod("getDaysInMonth", int.class, int.class);
        days.setAccessible(true);
        // April has no 31st
        assertArrayEquals(new int[]{15}, (int[]) days.invoke(control, 2027, 3));
    }
}
