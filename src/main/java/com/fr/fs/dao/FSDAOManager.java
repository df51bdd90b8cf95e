package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOProperties;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleHomePagePrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleExcelSubmit;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserEntryNotification;
import com.fr.fs.control.dao.BISharedReport;
import com.fr.fs.control.dao.UserCustomRole;
import com.fr.fs.control.dao.UserJob;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.general.LogRecord;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.platform.entry.AnalysisEntry;
import com.fr.fs.web.platform.entry.BIReportEntry;
import com.fr.fs.web.platform.entry.FastQueryEntry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ProcessEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.stable.StableUtils;
import com.fr.web.core.process.reportprocess.AlertToast;
import com.fr.web.core.process.reportprocess.ProcessLog;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.RemindToast;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.StashData;
import com.fr.write.web.excel.ExcelSubmitTask;
import org.hsqldb.jdbc.JDBCDataSource;

import java.sql.Connection;
import java.sql.Statement;

/**
 * The platform database: an HSQLDB file database in the environment's finedb/ folder, its tables made on first start.
 */
public class FSDAOManager {

    private static final ObjectTableMapper[] MAPPERS = new ObjectTableMapper[]{
            User.TABLE_MAPPER, Department.TABLE_MAPPER, Post.TABLE_MAPPER, UserJob.TABLE_MAPPER,
            CompanyRole.TABLE_MAPPER, CustomRole.TABLE_MAPPER, UserCustomRole.TABLE_MAPPER,
            CompanyRoleEntryPrivilege.TABLE_MAPPER, CompanyRoleModulePrivilege.TABLE_MAPPER, CompanyRoleTemplatePrivilege.TABLE_MAPPER,
            CompanyRoleDepAndCRolePrivilege.TABLE_MAPPER, CompanyRoleDataConnectionPrivilege.TABLE_MAPPER, CompanyRoleHomePagePrivilege.TABLE_MAPPER,
            CustomRoleEntryPrivilege.TABLE_MAPPER, CustomRoleModulePrivilege.TABLE_MAPPER, CustomRoleTemplatePrivilege.TABLE_MAPPER,
            CustomRoleDepAndCRolePrivilege.TABLE_MAPPER, CustomRoleDataConnectionPrivilege.TABLE_MAPPER, CustomRoleHomePagePrivilege.TABLE_MAPPER,
            FolderEntry.TABLE_MAPPER, FileEntry.TABLE_MAPPER, ReportletEntry.TABLE_MAPPER, URLEntry.TABLE_MAPPER, AnalysisEntry.TABLE_MAPPER,
            ProcessEntry.TABLE_MAPPER, FastQueryEntry.TABLE_MAPPER, BIReportEntry.TABLE_MAPPER, ReportProcessEntry.TABLE_MAPPER,
            FavoriteNode.TABLE_MAPPER, HomePage.TABLE_MAPPER, UserEntryNotification.TABLE_MAPPER, ScheduleLinkOutput.OBJECT_MAPPER,
            BIReportNode.TABLE_MAPPER, BISharedReport.TABLE_MAPPER, LogRecord.TABLE_MAPPER, ExcelSubmitTask.TABLE_MAPPER, CustomRoleExcelSubmit.TABLE_MAPPER,
            ReportProcess.TABLE_MAPPER, ProcessNode.TABLE_MAPPER, ProcessTask.TABLE_MAPPER, ProcessTaskImpl.TABLE_MAPPER,
            AlertToast.TABLE_MAPPER, RemindToast.TABLE_MAPPER, StashData.TABLE_MAPPER, ProcessLog.TABLE_MAPPER
    };

    private static JDBCDataSource dataSource;

    private static final DAOProperties PROPERTIES = new DAOProperties() {
        public Connection createConnection() throws Exception {
            return getDataSource().getConnection();
        }
    };

    static {
        for (int i = 0; i < MAPPERS.length; i++) {
            PROPERTIES.addTableMapper(MAPPERS[i]);
        }
    }

    private FSDAOManager() {
    }

    private static synchronized JDBCDataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new JDBCDataSource();
            dataSource.setUrl(url());
            dataSource.setUser("SA");
            dataSource.setPassword("");
        }
        return dataSource;
    }

    private static String url() {
        return "jdbc:hsqldb:file:" + StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "finedb", "db"});
    }

    /**
     * @return the platform database as a connection of the data layer, for the plates that keep their tables in it
     */
    public static com.fr.data.impl.Connection createDatabaseConnection() {
        return new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", url(), "SA", "");
    }

    /**
     * Adds the column to a table of the platform database, its rows given the column's default value.
     */
    public static void addTableColumn(Connection connection, Dialect dialect, Column column, String table) throws Exception {
        Statement st = connection.createStatement();
        try {
            st.execute("ALTER TABLE " + dialect.table2SQL(new Table(table)) + " ADD COLUMN "
                    + new CommonFieldColumnMapper(column.getName(), column.getType(), column.getColumnSize(), column.isNullable()).createColumnSQL()
                    + (column.getDefaultValue() == null ? "" : " DEFAULT " + column.getDefaultValue()));
        } finally {
            st.close();
        }
    }

    public static DAOSession createSession() {
        return new DAOSession(PROPERTIES);
    }

    /**
     * Makes the tables that do not exist yet, and the department of all departments and the post of all posts.
     */
    public static void initDB() throws Exception {
        DAOSession session = createSession();
        session.createTables();
        if (session.load(Department.class, 0) == null) {
            session.save(new Department(Long.valueOf(0), FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2L));
        }
        if (session.load(Post.class, 0) == null) {
            session.save(new Post(0, FSConstants.COMPANYROLE.POST_ALL_NAME));
        }
    }

    /**
     * Closes the database, writing it to its files.
     */
    public static synchronized void release() {
        if (dataSource == null) {
            return;
        }
        try {
            Connection conn = dataSource.getConnection();
            Statement st = conn.createStatement();
            st.execute("SHUTDOWN");
            st.close();
            conn.close();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        dataSource = null;
    }
}
