/*
 * Plugs the scheduling module into the platform: it registers the schedule reportlet generator and
 * template search, starts ScheduleContext, supplies three services and the schedule table mappers,
 * and shuts the scheduler down on release. refreshManager upgrades existing schedule tables. It
 * opens a connection and, if VT4FR.SCHEDULE is supported, probes marker columns with
 * findColumnInTable and adds missing column groups. Each group is added on its own connection and
 * commit. While the old groupid column still exists, it also adds the task columns, copies
 * reportlet data into every task that has a matching entry, and finally drops groupid.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.web.SAPTransferTimerService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.fun.Service;
import org.quartz.SchedulerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SchedulePlate extends AbstractFSPlate{
	/**
	 * Shared static logger for shutdown and table-upgrade failures; none of these errors are
	 * rethrown.
	 */
	private static FRLogger log = FRLogger.getLogger();
	public SchedulePlate() {
		super();
	}
	@Override
	public void initData() {
		// The reportlet generator and template search are registered with the engine before
		// ScheduleContext.start receives this plate.
		EngineModuleFactory.registerReportletGenerator(ScheduleReportletGenerator.getInstance());
		EngineModuleFactory.registerTemplateWorkBookSearch(ScheduleSearch.getInstance());
		ScheduleContext.start(this);
	}

	/**
	 * 返回该插件自定义的服务
	 * @return Service[]
	 */
	@Override
	public Service[] service4Register() {
		// Builds a fresh array of three new service instances on every call.
		return new Service[]{new ScheduleService(), new TimerService(), new SAPTransferTimerService()};
	}
	
	/**
	 * Public, mutable static list of every table mapper this plate contributes; mappers4Register
	 * pushes each entry into ScheduleDAOProperties.
	 */
	public static ObjectTableMapper[] scheduleTableMappers = new ObjectTableMapper[]{
		ScheduleTask.OBJECT_MAPPER,
		ScheduledOutput.OBJECT_MAPPER,
		FileActionList.OBJECT_MAPPER,
		EmailNotification.OBJECT_MAPPER,
		FTPTransmission.OBJECT_MAPPER,
		PrintRWorkbookAction.OBJECT_MAPPER,
		PushOutputFileAction.OBJECT_MAPPER,
		ClassOutputFileAction.OBJECT_MAPPER,
		OnceITrigger.OBJECT_MAPPER,
		SimpleITrigger.OBJECT_MAPPER,
		CalendarITrigger.OBJECT_MAPPER,
		CronExpressionITrigger.OBJECT_MAPPER,
		ScheduleLinkOutput.OBJECT_MAPPER,
		ReportletEntry.TABLE_MAPPER,
		FileEntry.TABLE_MAPPER,
		SAPSynTask.OBJECT_MAPPER,
	};
	
	/**
	 * 将该插件的ObjectTableMapper注册到ScheduleDAOProperties，并返回其中所有的ObjectTableMapper
	 * @return ObjectTableMapper[]
	 */
	@Override
	public ObjectTableMapper[] mappers4Register() {
		// Adds each mapper to the shared ScheduleDAOProperties singleton, then returns everything
		// that singleton holds, which may include mappers added by other callers.
		ScheduleDAOProperties properties = ScheduleDAOProperties.getInstance();
		for (int i = 0; i < scheduleTableMappers.length; i++){
			properties.addTableMapper(scheduleTableMappers[i]);
		}
		return properties.getAllObjTableMappers();
	}
	
	/**
	 * 获取关系类，该插件没有
	 * @return null
	 */
	@Override
	public Class getRelationClass(){
		// Null means this plate has no relation class, so callers must check for null.
		return null;
	}
	
	/**
	 * 返回表数据列，该插件没有
	 * @return 空数组
	 */
	@Override
	public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
		// Returns an empty array rather than null, so callers can iterate without a check.
		return new TableDataDAOControl.ColumnColumn[0];
	}
	
	/**
	 * DAO4Company
	 * 
	 * @return 字段-列名映射器注册
	 */
	public FieldColumnMapper[] columnMappers4Company() {
		// Returns an empty array, so no field-column mappers are added for this scope.
		return new FieldColumnMapper[0];
	}
	
	/**
	 * DAO4Custom
	 * 
	 * @return 字段-列名映射器注册
	 */
	public FieldColumnMapper[] columnMappers4Custom() {
		return new FieldColumnMapper[0];
	}
	
	/**
	 * DAO4Custom
	 * 
	 * @return 对象-关系表映射接口注册
	 */
	public RelationFCMapper getRelationFCMapper4Custom() {
		// Returns null rather than a mapper, so callers must handle null.
		return null;
	}
	
	/**
	 * DAO4Company
	 * 
	 * @return 对象-关系表映射接口注册
	 */
	public RelationFCMapper getRelationFCMapper4Company() {
		return null;
	}

	/**
	 * 权限体系：创建权限对象
	 * 
	 * @param id 权限ID
	 * @return null
	 */
	@Override
	public Object createPrivilegeObject(long id) {
		// No privilege objects exist for this plate; every id yields null.
		return null;
	}

	/**
	 * 权限体系：获取所有权限名称ID清单
	 * 
	 * @return null
	 */
	@Override
	public List getAllPrivilegesID() {
		// Returns null, not an empty list, so callers must null-check before iterating.
		return null;
	}
	
	@Override
	public List<EntryDAO> getEntryDaoAccess() {
		return null;
	}

	@Override
	public void release() {
		// Acts only when a scheduler exists. A failed shutdown is logged, but the reference is
		// still cleared, so a second release does nothing.
		if (ScheduleContext.getScheduler() != null) {
			try {
				ScheduleContext.getScheduler().shutdown();
			} catch (SchedulerException e) {
				log.error(e.getMessage());
			}
			ScheduleContext.setScheduler(null);
		    FRContext.getLogger().info("FineReport Scheduler has been shutdown successfully!");
		}

	}

	@Override
	public void refreshManager() {
		// This connection is used only to probe and read tables; column changes open connections
		// of their own.
		Connection connection = null;
		try {
			connection = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			// The table upgrade runs only under the same support check that isSupport reports.
			if (VT4FR.SCHEDULE.support()) {
				this.dealWithScheduleTable(connection);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		} catch (Exception e){
			log.error(e.getMessage());
		} finally {
			// Closing happens in finally, so the probe connection is released even when the
			// upgrade throws.
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 适配Schedule相关的Table
	 */
	private void dealWithScheduleTable(Connection connection) {
		// 缺少新增列时补上
		if (!this.findColumnInTable("fr_schedule_output", "isCreateCPRByUsername", connection)){
			// One marker column stands for each group: if fr_schedule_output lacks
			// isCreateCPRByUsername, all three output columns (isCreateCPRByUsername,
			// isSendEmailByUsername, usernames) are added together.
			this.addColumns4NewConnection(this.getColumns4ScheduledOutputTable(), "fr_schedule_output");
		}
		// executeType is the marker for the three execute-condition columns of fr_schedule_task.
		if (!this.findColumnInTable("fr_schedule_task", "executeType", connection)){
			this.addColumns4NewConnection(this.getColumns4ExecuteCondition(), "fr_schedule_task");
		}
		if(!findColumnInTable("fr_schedule_actionlist", "pushId", connection)) {
			this.addColumns4NewConnection(this.getColumns4FileActionListTable4Push(), "fr_schedule_actionlist");
		}
		// 旧表仍有groupid列时，把数据迁移到新列并删除groupid
		if(!findColumnInTable("fr_schedule_task", "groupid", connection)) {
			// Migration runs only while groupid exists; once it is dropped, every later refresh
			// returns here after the column checks.
			return;
		}
		// The target columns must exist before dealWithScheduleTaskTable saves tasks with
		// reportletPath, showType and parameters.
		addColumns4NewConnection(this.getColumns4ScheduleTaskTable(), "fr_schedule_task");
		
		dealWithScheduleTaskTable(connection);
	}
	
	/**
	 * Reads every row of fr_schedule_task. For each row it resolves the ReportletEntry by groupId,
	 * loads the ScheduleTask by id, copies the weblet path, show type and transmit parameters, and
	 * saves it. If the statement cannot be prepared or executed, the method returns silently and
	 * groupid is kept.
	 */
	private void dealWithScheduleTaskTable(Connection connection) {
		Table table = new Table("fr_schedule_task");
		Select select = new Select(table, DialectFactory.generateDialect(connection));
		
		PreparedStatement ps = null;
		try {
			ps = select.createPreparedStatement(connection);
		} catch (SQLException e) {
			return;
		}
		
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
		} catch (SQLException sqle) {
			try {
				ps.close();
			} catch (SQLException e) { }
			return;
		}
		try {
			while (rs.next()){
				long groupId = rs.getLong("groupId");
				long id = rs.getLong("id");
				ReportletEntry entry = ReportletEntryDAO.getInstance().findByID(groupId);
				if(entry == null) {
					// A row whose groupId matches no entry is left unchanged, but the loop
					// continues with the next row.
					continue;
				}
				ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
				task.setReportletPath(entry.getWebletPath());
				task.setShowType(entry.getShowType());
				task.setTaskParameters(entry.getTransmitParameters());
				ScheduleContext.createDAOSession().saveOrUpdate(task);
			}
			// The drop is reached only after the loop finishes; an exception inside the loop skips
			// it, so groupid survives and the next refresh retries the migration.
			deleteScheduleTaskTableColumn4NewConnection();
		} catch (SQLException e) {
			log.log(Level.WARNING, e.getMessage());
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage());
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
		}
		
	}
	
	/**
	 * 判断表格中是否含有某一列
	 * @param tableName 表名字
	 * @param column 列
	 * @param connection 数据库连接
	 * @return 是否含有列
	 */
	private boolean findColumnInTable(String tableName, String column, Connection connection){
		// Runs a select over the whole table and compares result-set metadata column names
		// case-insensitively, so "groupid" also matches "GROUPID". Any SQL failure, including a
		// missing table, yields false, which makes the caller try to add the columns.
		Table table = new Table(tableName);	
		Select select = new Select(table, DialectFactory.generateDialect(connection));
		PreparedStatement ps = null;
		try {
			ps = select.createPreparedStatement(connection);
		} catch (SQLException e) {
			return false;			
		}
		int colCount;
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			colCount = rsmd.getColumnCount();
			for (int i = 1; i <= colCount; i++){
				if (column.equalsIgnoreCase(rsmd.getColumnName(i))){
					return true;
				}
			}
		} catch (SQLException e) {
			try {
				ps.close();
			} catch (SQLException e1) {
			}
			return false;
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
		}
		return false;
	}
	
	/**
	 * Opens its own connection with auto-commit off, adds each column through FSDAOManager and
	 * commits once. Any exception rolls back, is logged and is swallowed, so the caller carries on
	 * with the next check.
	 */
	private void addColumns4NewConnection(List<Column> columns, String tableName){
		Connection connection = null;
		
		String table = tableName;
		try{
			connection = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			connection.setAutoCommit(false);
			Dialect dialect = DialectFactory.generateDialect(connection);
			for (Column column : columns){
				FSDAOManager.addTableColumn(connection, dialect, column, table);
			}
			connection.commit();
		}catch (Exception e){
			if (connection != null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
				}
			}
			log.error("Add" + table + "Column Action Failed!");
			ScheduleLogUtils.error(e);
		}finally{
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Execute-condition columns: an integer type plus a formula and a class name of up to 255
	 * characters.
	 */
	private List<Column> getColumns4ExecuteCondition(){
		List<Column> list = new ArrayList<Column>();
		list.add(new Column("executeType", Types.INTEGER, new ColumnSize(5)));
		list.add(new Column("executeFormula", Types.VARCHAR, new ColumnSize(255)));
		list.add(new Column("executeClass", Types.VARCHAR, new ColumnSize(255)));
		return list;
	}
	
	/**
	 * Per-user output columns: two boolean flags and a user name list of up to 2047 characters.
	 */
	private List<Column> getColumns4ScheduledOutputTable(){
		List<Column> list = new ArrayList<Column>();
		list.add(new Column("isCreateCPRByUsername", Types.BOOLEAN, new ColumnSize(20)));
		list.add(new Column("isSendEmailByUsername", Types.BOOLEAN, new ColumnSize(20)));
		list.add(new Column("usernames", Types.VARCHAR, new ColumnSize(2047)));
		return list;
	}
	
	/**
	 * Columns that receive the data copied from ReportletEntry, plus repeat and count fields for
	 * tasks.
	 */
	private List<Column> getColumns4ScheduleTaskTable(){
		List<Column> list = new ArrayList<Column>();
		list.add(new Column("reportletPath", Types.VARCHAR, new ColumnSize(255)));
		list.add(new Column("showType", Types.INTEGER, new ColumnSize(5)));
		list.add(new Column("transmitParameters", Types.VARCHAR, new ColumnSize(1023)));
		list.add(new Column("repeatTime", Types.VARCHAR, new ColumnSize(20)));
		list.add(new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20)));
		list.add(new Column("counts", Types.INTEGER, new ColumnSize(5)));
		return list;
	}
	
	private List<Column> getColumns4FileActionListTable4Push() {
		List<Column> list = new ArrayList<Column>();
		// A single BIGINT pushId column; the -1 and the three boolean arguments are passed to
		// Column's extended constructor.
		list.add(new Column("pushId", Types.BIGINT, new ColumnSize(255), Integer.valueOf(-1), true, false, false));
		return list;
	}
	
	private void deleteScheduleTaskTableColumn4NewConnection(){
		Connection connection = null;
		
		String table = "fr_schedule_task";
		try{
			connection = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			connection.setAutoCommit(false);
			// The table name comes from the constant above, so the statement text is fixed; the
			// drop is committed as a single step.
			connection.createStatement().execute("alter table " + table + " drop column groupid");
			connection.commit();
		}catch (Exception e){
			if (connection != null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
				}
			}
			log.error("Drop" + table + "Column Action Failed!");
			ScheduleLogUtils.error(e);
		}finally{
			DBUtils.closeConnection(connection);
		}
	}
	
	@Override
	public boolean isSupport() {
		// Same feature check that gates the table upgrade in refreshManager.
		return VT4FR.SCHEDULE.support();
	}
	
	/**
	 * 是否需要控制页面权限
	 */
	public boolean needPrivilege() {
	    // Returning false tells the platform that pages of this plate need no privilege control.
	    return false;
	}

	
}
