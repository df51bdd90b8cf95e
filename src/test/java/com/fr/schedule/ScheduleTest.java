package com.fr.schedule;

import com.fr.base.ConfigManager;
import com.fr.fs.FSModule;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleDAOSession;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.print.standin.StandInPrintService;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.OutputFileFormat;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.TestServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The schedule plate refuses at its licence gate when the platform module starts it. Behind the gate (its code
 * called just past the check): tasks fired by Quartz run their reportlet, write the report files and do their
 * output actions, against an in-process SMTP and FTP server.
 */
public class ScheduleTest {

    private static final List<String> LOG = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startBehindTheGate() throws Exception {
        TestServer.start();
        Logger.getLogger("com.fr").addHandler(new Handler() {
            public void publish(LogRecord record) {
                LOG.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        new SchedulePlate().mappers4Register();
        ScheduleContext.createDAOSession().createTables();
        ScheduleContext.startScheduler();
    }

    private static boolean logged(String text) {
        for (String message : LOG) {
            if (message != null && message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the task with its output, gives it a trigger firing once at once, and waits for its run.
     */
    private static File run(ScheduleTask task) throws Exception {
        ScheduleDAOSession session = ScheduleContext.createDAOSession();
        assertTrue(session.saveOrUpdate(task));
        OnceITrigger trigger = new OnceITrigger(new Date(System.currentTimeMillis() + 300));
        trigger.setTaskId(task.getId());
        assertTrue(session.saveOrUpdate(trigger));
        final CountDownLatch done = new CountDownLatch(1);
        JobKey key = new JobKey(String.valueOf(task.getId()));
        ScheduleContext.getScheduler().getListenerManager().addJobListener(new JobListenerSupport() {
            public String getName() {
                return "done" + key;
            }

            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                done.countDown();
            }
        }, KeyMatcher.keyEquals(key));
        ScheduleContext.scheduleTask(task);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        File[] runs = new File(TestServer.webInf(), "schedule/" + task.getName()).listFiles();
        return runs == null ? null : runs[0];
    }

    private static ScheduleTask task(String name, String path, String parameters, int format, OutputFileAction... actions) {
        FileActionList list = new FileActionList();
        for (OutputFileAction action : actions) {
            list.addFileAction(action);
        }
        OutputFileFormat fileFormat = new OutputFileFormat();
        fileFormat.setFormat(format);
        return new ScheduleTask(name, path, parameters, new ScheduledOutput(name, "", new FileRepository(), fileFormat, list));
    }

    @Test
    public void platformStartIsRefusedAtTheLicenceGate() throws Exception {
        new FSModule().startFinish();
        assertTrue(logged("[Schedule] The licence does not open SCHEDULE"));
    }

    @Test
    public void onceTaskWritesTheReportFiles() throws Exception {
        ScheduleTask task = task("orders", "orders.cpt", null, OutputFileFormat.PDF | OutputFileFormat.EXCEL);
        task.getScheduledOutput().setFolderEntryId(0);
        File folder = run(task);
        assertTrue(new String(Files.readAllBytes(new File(folder, "orders.cpr").toPath()), StandardCharsets.UTF_8).contains("Stapler"));
        Sheet sheet = new XSSFWorkbook(new FileInputStream(new File(folder, "orders.xlsx"))).getSheetAt(0);
        assertEquals("South", sheet.getRow(2).getCell(0).getStringCellValue());
        assertEquals(840, sheet.getRow(22).getCell(2).getNumericCellValue(), 0);
        assertTrue(new PdfTextExtractor(new PdfReader(new File(folder, "orders.pdf").getPath())).getTextFromPage(1).contains("Stapler"));
        assertTrue(new File(folder, "info.xml").exists());
        List links = ScheduleLinkOutputDAO.getInstance().findByOutputId(task.getScheduledOutput().getId());
        assertEquals("orders.cpr", ((BaseEntry) EntryCache.getCacheEntry(1, ((ScheduleLinkOutput) links.get(0)).getFileEntryId())).getDisplayName());
    }

    @Test
    public void mailActionSendsTheFilesWithTheRenderedSubject() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            File config = new File(TestServer.webInf(), "resources/config.xml");
            String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
            Files.write(config.toPath(), text.replace("</Config>", "<EmailManager mailHost=\"localhost\" port=\""
                    + mail.getSmtp().getPort() + "\" fromEmailAddress=\"report@localhost\"/></Config>").getBytes(StandardCharsets.UTF_8));
            ConfigManager.getInstance().readXMLFile();
            run(task("mailed", "orders_by_region.cpt", "[{\"name\":\"region\",\"value\":\"West\"}]", OutputFileFormat.PDF | OutputFileFormat.EXCEL,
                    new EmailNotification("boss@localhost", "${A1} (${region})", "The orders", false)));
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("Orders of West (West)", messages[0].getSubject());
            MimeMultipart content = (MimeMultipart) messages[0].getContent();
            assertEquals(3, content.getCount());
            assertEquals("mailed.xlsx", content.getBodyPart(1).getFileName());
            assertEquals("mailed.pdf", content.getBodyPart(2).getFileName());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void ftpActionUploadsTheFiles() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("report", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/out"));
        ftp.setFileSystem(files);
        ftp.start();
        try {
            File folder = run(task("uploaded", "orders.cpt", null, OutputFileFormat.PDF,
                    new FTPTransmission("localhost", ftp.getServerControlPort(), "report", "secret", "/out")));
            assertEquals(new HashSet<String>(Arrays.asList("uploaded.cpr", "uploaded.pdf")), new HashSet<String>(files.listNames("/out")));
            assertEquals(new File(folder, "uploaded.pdf").length(), files.getEntry("/out/uploaded.pdf").getSize());
        } finally {
            ftp.stop();
        }
    }

    /**
     * A user's class of the class action.
     */
    public static class Receiver {
        static final List<String> FILES = new CopyOnWriteArrayList<String>();

        public void doFileAction(File[] files) {
            for (File file : files) {
                FILES.add(file.getName());
            }
        }
    }

    @Test
    public void printAndClassActionsTakeTheReport() throws Exception {
        File[] before = StandInPrintService.getFolder().listFiles();
        run(task("printed", "orders.cpt", null, 0, new PrintRWorkbookAction(StandInPrintService.NAME),
                new ClassOutputFileAction(Receiver.class.getName())));
        assertEquals((before == null ? 0 : before.length) + 1, StandInPrintService.getFolder().listFiles().length);
        assertEquals(Arrays.asList("printed.cpr"), Receiver.FILES);
    }

    @Test
    public void eachUserGetsTheRunsOfEachParameterValue() throws Exception {
        ScheduleTask task = task("perUser", "orders_by_region.cpt", "[{\"name\":\"region\",\"value\":[\"East\",\"West\"]}]", 0);
        task.getScheduledOutput().setCreateCPRByUsername(true);
        task.getScheduledOutput().setUsernames("alice,bob");
        File folder = run(task);
        for (String user : new String[]{"alice", "bob"}) {
            StringBuilder reports = new StringBuilder();
            for (File file : new File(folder, user).listFiles()) {
                reports.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            assertTrue(reports.indexOf("Orders of East") >= 0 && reports.indexOf("Orders of West") >= 0);
        }
        String users = new String(Files.readAllBytes(new File(folder, "usercpr.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(users.contains("name=\"alice\"") && users.contains("name=\"bob\""));
    }

    @Test
    public void actionsAreListedOnceAndParameterValuesKeepTheirDollars() throws Exception {
        ScheduleTask task = task("listed", "orders.cpt", null, 0, new EmailNotification("a@localhost", "", "", false), new PushOutputFileAction("news"));
        task.getScheduledOutput().createJSONConfig();
        task.getScheduledOutput().createJSONConfig();
        assertEquals(2, task.getScheduledOutput().getOutputFileActionList().size());
        EmailNotification mail = new EmailNotification();
        mail.setParameters(Collections.singletonMap("price", "9$"));
        assertEquals("Price: 9$", mail.dealWithParameter("Price: ${price}"));
    }

    @Test
    public void cloningAStoredOutputKeepsItsStoredActions() throws Exception {
        EmailNotification mail = new EmailNotification("c@localhost", "", "", false);
        ScheduleTask task = task("cloned", "orders.cpt", null, 0, mail);
        assertTrue(ScheduleContext.createDAOSession().saveOrUpdate(task));
        task.getScheduledOutput().clone();
        assertTrue(ScheduleContext.createDAOSession().load(EmailNotification.class, mail.getId()) != null);
    }

    @Test
    public void wrongTemplateRecordsItsFailure() throws Exception {
        run(task("wrong", "missing.cpt", null, OutputFileFormat.PDF));
        assertTrue(logged("[Schedule] Not found reportlet: missing.cpt"));
    }
}
