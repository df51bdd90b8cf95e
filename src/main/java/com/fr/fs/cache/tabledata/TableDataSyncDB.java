/*
 * Keeps an in-memory picture of users, departments, posts, department-post roles, custom roles and
 * their privilege records, plus per-user favorites, tasks, ad hoc reports, BI reports and shared
 * BI templates, built from tables supplied by TableDataDAOControl and from one user table data
 * source. reinit clears and reloads these maps in a fixed order: custom roles and their privileges
 * first, then users (whose rows also yield departments, posts and department-post company roles),
 * then company role privileges and the per-user item maps. Lookups read the maps directly, while
 * each update changes a map and then hands its whole entry set to a TableDataDAOControl write
 * method. Custom roles found only in the user source get ids from -1000 downward, and privilege
 * edits for those roles match records by role name instead of id. Everything lives in one lazily
 * created instance, and name-based user lookups may trigger a throttled reload through
 * checkReInit.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSContext;
import com.fr.fs.PlateFactory;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleHomePagePrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.Job;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TableDataSyncDB {

	/**
	 * Parent id for departments without a usable parent; it is the starting pid in
	 * initCompanyRoleUser and the fallback applied by dealWithDeptNoPid once all rows are read.
	 */
	private static final long DEFAULT_PID = -1;
    /**
     * 初始角色ID起始值
     */
    public static final long SYNCROLEIDSTARTINGID = -1000L;
    /**
     * Pseudo-department for all departments; addDepartOrPostAll puts it back into both department
     * maps on every initUser, and initCompanyRoleUser pairs it with each newly seen post through
     * saveDepartmentPost.
     */
    private static Department ALL_DEPARTMENT = new Department(Long.valueOf(0), FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2L);
    /**
     * The shared instance; created by getInstance and dropped by release.
     */
    private static TableDataSyncDB tdc;
	/**
	 * Department code string to the id genIdFromString gave it, so a repeated code yields the same
	 * id; nothing in this class clears it, so the mapping lasts across reinit calls on one
	 * instance.
	 */
	private Map<String, Long> departIdMap = new ConcurrentHashMap<String, Long>();
	/**
	 * Ids a numeric department code may not take as its own value: ids generated by
	 * genIdFromString and every department id passed through saveDepartmentPost. Like departIdMap
	 * it is not cleared by clearUserMap.
	 */
	private Set<Long> excludeIdMap = new HashSet<Long>();
    /**
     * Username to user id; ids are handed out as size + 1 and no entry is ever removed here, so a
     * name keeps the same id across reinit calls on one instance.
     */
    private Map<String, Long> unrepeatUserIdMap = new ConcurrentHashMap<String, Long>();
    /** 公司角色id生成器*/
    private Set companyRoleIdGen = new HashSet();
	/**
	 * Users by id. Besides caching, this map is the monitor that reinit, initUser and
	 * findUserAndPostIterator synchronize on, so a reload and a department relation computation do
	 * not interleave.
	 */
	private final Map<Long, TableDataUser> tdUser_idListMap = new Hashtable<Long, TableDataUser>();
	/**
	 * Users by login name; dealWithDuplicateUser keeps the first object stored for a name and
	 * merges later rows for that name into it.
	 */
	private Map<String, TableDataUser> tdUser_NameListMap = new Hashtable<String, TableDataUser>();
	/**
	 * Departments by id; in the recursive case a later row with the same id replaces the earlier
	 * department object.
	 */
	private Map<Long, Department> dp_idMap = new Hashtable<Long, Department>();
	/**
	 * Departments by name; the non-recursive path uses it to decide whether a department value is
	 * new.
	 */
	private Map<String, Department> dp_nameMap = new Hashtable<String, Department>();
	/**
	 * Keyed by post name with the post id as value; ids equal the map size at insertion, so the
	 * all-posts entry added first after clearUserMap gets 0 and later posts count up from 1.
	 */
	private Map<String, Long> id_postMap = new Hashtable<String, Long>();
	
	/**
	 * Custom roles by id, holding both ids read from the stored role table and the negative ids
	 * made for role names found only in the user source.
	 */
	private Map<Long, CustomRole> customRoleIDListMap = new Hashtable<Long, CustomRole>();
	/**
	 * The same custom roles keyed by role name; a later row with a name already present replaces
	 * the earlier role here while both stay in the id map.
	 */
	private final Map<String, CustomRole> customRoleNameListMap = new Hashtable<String, CustomRole>();
	/**
	 * Link id to a (role id, user name) pair; these links are the only record here of which users
	 * hold which custom role.
	 */
	private final Map<Long, TableDataSRole_User> customRoleUserIDMap = new Hashtable<Long, TableDataSRole_User>();
	
	 /**
	  * Custom role privilege maps, one per privilege kind, keyed by privilege id; each is filled
	  * by its initRole_* loader and written back in full after every successful update.
	  */
	 private final Map<Long, RoleEntryPrivilege> customRolePrivilegeIDMap = new Hashtable<Long, RoleEntryPrivilege>();
	 private final Map<Long, RoleESPrivilege> customRoleESPrivilegeIDMap = new Hashtable<Long, RoleESPrivilege>();
	 private final Map<Long, RoleModulePrivilege> customRoleModuleIDMap = new Hashtable<Long, RoleModulePrivilege>();
	 private final Map<Long, RoleHomePagePrivilege> customRoleHomePageIDMap = new Hashtable<Long, RoleHomePagePrivilege>();
	 /**
	  * Per plate name, entry privileges of custom roles; only initRolePlateIDMap fills it, and
	  * reinit does not call that method.
	  */
	 private final Map<String, Map<Long, RoleEntryPrivilege>> customRolePlateIDMap = new ConcurrentHashMap<String, Map<Long, RoleEntryPrivilege>>();
	 private final Map<Long, RoleDepAndCRolePrivilege> customRoleDepAndCRoleIDMap = new ConcurrentHashMap<Long, RoleDepAndCRolePrivilege>();
	 private final Map<Long, RoleTemplatePrivilege> customRoleTemplateIDMap = new ConcurrentHashMap<Long, RoleTemplatePrivilege>();
	 private final Map<Long, RoleDataConnectionPrivilege> customRoleDataConnectionIDMap = new ConcurrentHashMap<Long, RoleDataConnectionPrivilege>();
	
	/**
	 * Company roles as read from the stored role table, plus those saveDepartmentPost could not
	 * match; saveDepartmentPost searches it by mark value and post name so a department-post pair
	 * keeps its stored id across loads.
	 */
	private final Map<Long, TableDataJRole> tmpCompanyRoleIDListMap = new Hashtable<Long, TableDataJRole>();
	/**
	 * Company roles produced by the current user sync, keyed by id; initUserData writes it back in
	 * full and the company role lookups read from it.
	 */
	private final Map<Long, TableDataJRole> companyRoleIDListMap = new Hashtable<Long, TableDataJRole>();
	/**
	 * Company role privilege maps, mirroring the custom ones but holding Company* objects and no
	 * role names.
	 */
	private final Map<Long, RoleEntryPrivilege> companyRolePrivilegeIDMap = new Hashtable<Long, RoleEntryPrivilege>();
	private final Map<Long, RoleESPrivilege> companyRoleESPrivilegeIDMap = new Hashtable<Long, RoleESPrivilege>();
	 private final Map<Long, RoleModulePrivilege> companyRoleModuleIDMap = new Hashtable<Long, RoleModulePrivilege>();
	 private final Map<Long, RoleHomePagePrivilege> companyRoleHomePageIDMap = new Hashtable<Long, RoleHomePagePrivilege>();
	 /**
	  * Per plate name, entry privileges of company roles; filled only by initRolePlateIDMap.
	  */
	 private final Map<String, Map<Long, RoleEntryPrivilege>> companyRolePlateIDMap = new ConcurrentHashMap<String, Map<Long, RoleEntryPrivilege>>();
	 private final Map<Long, RoleDepAndCRolePrivilege> companyRoleDepAndCRoleIDMap = new ConcurrentHashMap<Long, RoleDepAndCRolePrivilege>();
	 private final Map<Long, RoleTemplatePrivilege> companyRoleTemplateIDMap = new ConcurrentHashMap<Long, RoleTemplatePrivilege>();
	 private final Map<Long, RoleDataConnectionPrivilege> companyRoleDataConnectionIDMap = new ConcurrentHashMap<Long, RoleDataConnectionPrivilege>();
	
	/**
	 * Per-user item maps keyed by item id. Items store the owner's user name, and lookups rebuild
	 * the public objects with the owner's current user id, so items of users who have left the
	 * source are skipped.
	 */
	private final Map<Long, TableDataFavoriteNode> tdFavorite_idMap = new Hashtable<Long, TableDataFavoriteNode>();
	private final Map<Long, TableDataTask> tdTask_idMap = new Hashtable<Long, TableDataTask>();
   private final Map<Long, TableDataADHOCReportNode> tdADHOCReport_idMap = new Hashtable<Long, TableDataADHOCReportNode>();
	private final Map<Long, TableDataBIReportNode> tdBIReport_idMap = new Hashtable<Long, TableDataBIReportNode>();
	private final Map<Long, TableDataBISharedReportNode> tdBISharedReport_idMap = new Hashtable<Long, TableDataBISharedReportNode>();
	 
	 /**
	  * Per department id, cached (Post, User) relation sets built by findDeptRoleSet; one map for
	  * each value of the objRole flag. reinit clears both.
	  */
	 private Map<Long, Set<RelationObject>> roleObjSet_idMap = new Hashtable<Long, Set<RelationObject>>();
	 private Map<Long, Set<RelationObject>> roleNonObjSet_idMap = new Hashtable<Long, Set<RelationObject>>();
	 /**
	  * Time in milliseconds of the last reload done by checkReInit; it is static, so release does
	  * not reset it and a new instance still waits out the gap.
	  */
	 private static long reInitTime = 0;
	 /**
	  * Monitor used only by checkReInit, so two threads cannot both pass the time check and reload
	  * together.
	  */
	 private final Object lock = new Object();

	/**
	 * Minimum gap between reloads in checkReInit, in milliseconds: 10000, that is ten seconds.
	 */
	private volatile long initGapTime = 10000l;
    /**
     * Ids of departments whose parent id was not yet in dp_idMap when their row was read;
     * dealWithDeptNoPid rechecks them once all rows are in.
     */
    private Set<Long> noPidDepSet = new HashSet<Long>();

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private TableDataSyncDB() {
	}

	/**
	 * Synchronized so that concurrent first calls share one object. The constructor loads nothing,
	 * so a new instance, including one made after release, has empty maps until reinit runs.
	 */
	public static synchronized TableDataSyncDB getInstance(){
		if (tdc == null) {
			tdc = new TableDataSyncDB();
		}
		return tdc;
	}
	
	/**
	 * Runs under the tdUser_idListMap monitor. Order matters: custom roles load before initUser
	 * because initCustomRoleUser reuses stored roles by name and only creates the missing ones;
	 * each item map is cleared right before its loader because those loaders do nothing when their
	 * map is not empty.
	 */
	public void reinit() throws Exception{
		 synchronized(tdUser_idListMap) {
			 //公司角色相关初始化在initUser中进行
			 customRoleIDListMap.clear();
			 customRoleNameListMap.clear();
			 customRoleUserIDMap.clear();
			 customRolePrivilegeIDMap.clear();
			 customRoleESPrivilegeIDMap.clear();
			 customRoleModuleIDMap.clear();
			 customRoleHomePageIDMap.clear();
			 customRoleTemplateIDMap.clear();
			 customRoleDataConnectionIDMap.clear();
			 customRoleDepAndCRoleIDMap.clear();
			 
			 // Refills the custom role maps cleared above from the stored tables; company roles
			 // are cleared inside initUser through clearUserMap.
			 initCustomRole();
			 initUser();
			 
			 // Company role privileges are reloaded after users; their role ids refer to company
			 // roles whose ids saveDepartmentPost keeps stable by matching stored roles.
			 companyRolePrivilegeIDMap.clear();
			 companyRoleESPrivilegeIDMap.clear();
			 companyRoleModuleIDMap.clear();
             companyRoleHomePageIDMap.clear();
			 companyRoleDepAndCRoleIDMap.clear();
			 companyRoleTemplateIDMap.clear();
			 companyRoleDataConnectionIDMap.clear();
			 initCompanyRolePrivilege();
			 
			 // The relation caches hold User objects from the previous load, so they are dropped
			 // and rebuilt lazily by findUserAndPostIterator.
			 roleObjSet_idMap.clear();
			 roleNonObjSet_idMap.clear();
			 tdFavorite_idMap.clear();
			 initFavorite();
			 tdADHOCReport_idMap.clear();
			 initADHOCReport();
			 tdBIReport_idMap.clear();
			 initBIReport();
			 tdBISharedReport_idMap.clear();
             initBISharedReport();
			 tdTask_idMap.clear();
			 initTask();
       }
	}
	
	
	  /**
	   * For each plate name from PlateFactory, builds a fresh entry privilege map from that
	   * plate's custom role table and then its company role table, and puts it under the plate
	   * name. Entries are only put, never removed, so a plate name no longer listed keeps its
	   * earlier map.
	   */
	  public void initRolePlateIDMap() {
		  synchronized(customRolePlateIDMap) {
			Iterator iterator = PlateFactory.plateNameIterator();
	    	while(iterator.hasNext()) {
	    		String plateName = iterator.next().toString();
	    		Map<Long, RoleEntryPrivilege> map = new ConcurrentHashMap<Long, RoleEntryPrivilege>();
	    		// false builds CustomRoleEntryPrivilege objects and reads the role name column;
	    		// the company pass below uses true and builds CompanyRoleEntryPrivilege objects.
	    		initRole_privilege(TableDataDAOControl.getInstance().getCustomRoleTableDataByPlateName(plateName), map, false);
	    		customRolePlateIDMap.put(plateName, map);
	    	}
		  }  	

		  synchronized(companyRolePlateIDMap) {
				Iterator iterator = PlateFactory.plateNameIterator();
		    	while(iterator.hasNext()) {
		    		String plateName = iterator.next().toString();
		    		Map<Long, RoleEntryPrivilege> map = new ConcurrentHashMap<Long, RoleEntryPrivilege>();
		    		initRole_privilege(TableDataDAOControl.getInstance().getCompanyRoleTableDataByPlateName(plateName), map, true);
		    		companyRolePlateIDMap.put(plateName, map);
		    	}
			  }  	
	  }
	 
	
	/**
	 * Loads only when the map is empty. Columns: 0 id, 1 user name, 2 path, 3 report name, 5
	 * description; column 4 is not read. There is no per-row catch, so a row that fails to parse
	 * ends the load with an exception.
	 */
	private void initADHOCReport() {
		synchronized(tdADHOCReport_idMap) {
			if (tdADHOCReport_idMap.isEmpty()) {
				EmbeddedTableData data = TableDataDAOControl.getInstance().getADHOCReportTabledata();
				int count = data.getRowCount();
				for (int i = 0; i < count; i++) {
					Long id = new Long(data.getValueAt(i, 0).toString());
					TableDataADHOCReportNode report = new TableDataADHOCReportNode(id.longValue());
					report.setUserName(data.getValueAt(i, 1).toString());
					report.setPath(data.getValueAt(i, 2).toString());
					report.setReportName(data.getValueAt(i, 3).toString());
					Object description = data.getValueAt(i, 5);
					// Cells may hold Primitive.NULL as well as Java null; either leaves the
					// description unset.
					if (description != Primitive.NULL && description != null) {
						report.setDescription(description.toString());
					}
					tdADHOCReport_idMap.put(id, report);
				}
			}
		}
	}
	
	/**
	 * Same layout as ad hoc reports, except columns 4 and 5 hold creation and modification times
	 * as text of epoch milliseconds and the description moves to column 7. Each row has its own
	 * try, so a failing row is logged and skipped while the others still load.
	 */
	private void initBIReport() {
		synchronized(tdBIReport_idMap) {
			if (tdBIReport_idMap.isEmpty()) {
				EmbeddedTableData data = TableDataDAOControl.getInstance().getBIReportTabledata();
				int count = data.getRowCount();
				for (int i = 0; i < count; i++) {
					try {
						Long id = new Long(data.getValueAt(i, 0).toString());
						TableDataBIReportNode report = new TableDataBIReportNode(id.longValue());
						report.setUserName(data.getValueAt(i, 1).toString());
						report.setPath(data.getValueAt(i, 2).toString());
						report.setReportName(data.getValueAt(i, 3).toString());
						// The cast needs a String cell; "1000" becomes a Date 1000 ms after the
						// epoch, and a non-String cell throws ClassCastException, which the catch
						// below logs.
						report.setCreateTime(new Date(Long.parseLong((String)data.getValueAt(i, 4))));
						report.setModifyTime(new Date(Long.parseLong((String)data.getValueAt(i, 5))));
						Object description = data.getValueAt(i, 7);
						if (description != Primitive.NULL && description != null) {
							report.setDescription(description.toString());
						}
						tdBIReport_idMap.put(id, report);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Loads sharing rows only when the map is empty: 0 row id, 1 template id, 2 user id. Failing
	 * rows are logged and skipped.
	 */
	private void initBISharedReport() {
		synchronized (tdBISharedReport_idMap) {
			if (tdBISharedReport_idMap.isEmpty()) {
				EmbeddedTableData data = TableDataDAOControl.getInstance().getBISharedReportTableData();
				int count = data.getRowCount();
				for (int i = 0; i < count; i++) {
					try {
						Long id = new Long(data.getValueAt(i, 0).toString());
						TableDataBISharedReportNode report = new TableDataBISharedReportNode(id);
						report.setTemplateId(new Long(data.getValueAt(i, 1).toString()));
						report.setUserId(new Long(data.getValueAt(i, 2).toString()));
						tdBISharedReport_idMap.put(id, report);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Favorite rows: 0 id, 1 user name, 2 type, which must be an Integer object for the cast, 3
	 * entry id parsed from text. No per-row catch.
	 */
	private void initFavorite() {
		synchronized(tdFavorite_idMap) {
			if (tdFavorite_idMap.isEmpty()) {
				EmbeddedTableData data = TableDataDAOControl.getInstance().getFavoriteNodeTableData();
				 int count = data.getRowCount();
				 for(int i = 0; i < count; i++) {
					 Long id = new Long(data.getValueAt(i, 0).toString());
					 TableDataFavoriteNode favoriteNode = new TableDataFavoriteNode(id.longValue());
					 favoriteNode.setUserName(data.getValueAt(i, 1).toString());
					 favoriteNode.setType(((Integer)data.getValueAt(i, 2)).intValue());
					 favoriteNode.setEntryid(Long.parseLong(data.getValueAt(i, 3).toString()));
					 tdFavorite_idMap.put(id, favoriteNode);
				 }
			}
		}
	}
	/**
	 * Task rows: 0 id, 1 user name, 2 task info id, which must already be a Long object for the
	 * cast. No per-row catch.
	 */
	private void initTask() {
		synchronized(tdTask_idMap) {
			if (tdTask_idMap.isEmpty()) {
				EmbeddedTableData data = TableDataDAOControl.getInstance().getTaskTabledata();
				int count = data.getRowCount();
				for (int i = 0; i < count; i++) {
					Long id = new Long(data.getValueAt(i, 0).toString());
					TableDataTask task = new TableDataTask();
					task.setId(id);
					task.setUserName(data.getValueAt(i, 1).toString());
					task.setTaskInfoId(((Long)data.getValueAt(i, 2)).longValue());
					tdTask_idMap.put(id, task);
				}
			}
		}
	}
	
	/**
	 * Empties the user, department and post maps, the company role maps and id pool, and the
	 * orphan set before initUser rebuilds them. departIdMap, excludeIdMap and unrepeatUserIdMap
	 * are left alone, which keeps department and user ids stable across loads.
	 */
	private void clearUserMap() {
		tdUser_idListMap.clear();
		tdUser_NameListMap.clear();
		dp_idMap.clear();
		dp_nameMap.clear();
		id_postMap.clear();

        tmpCompanyRoleIDListMap.clear();
        companyRoleIDListMap.clear();
        companyRoleIdGen.clear();
        noPidDepSet.clear();
	}
	
	/**
	 * Order: clear, load stored company roles so saveDepartmentPost can match and reuse their ids,
	 * add the all-departments and all-posts entries so the all-posts name takes post id 0, then
	 * read the user source when TableDataDAOControl reports a sync source.
	 */
	private void initUser() throws Exception{
		 synchronized(tdUser_idListMap) {
			 clearUserMap();
			 initCompanyRole();
			 addDepartOrPostAll();
			 // clearUserMap has just emptied the user map, so here the sync setting is what
			 // decides whether users are read.
			 if (tdUser_idListMap.isEmpty() && TableDataDAOControl.getInstance().hasSetTableDataSync()) {
				 initUserData();
			 }
		 }
	}

	/**
	 * Registers the all-departments entry and the all-posts name, then creates the company role
	 * pairing them with the department name as mark value.
	 */
	private void addDepartOrPostAll() {
		dp_idMap.put(ALL_DEPARTMENT.getId(), ALL_DEPARTMENT);
		dp_nameMap.put(ALL_DEPARTMENT.getName(), ALL_DEPARTMENT);
		
		id_postMap.put(FSConstants.COMPANYROLE.POST_ALL_NAME, new Long(id_postMap.size()));
		saveDepartmentPost(ALL_DEPARTMENT, ALL_DEPARTMENT.getName(), FSConstants.COMPANYROLE.POST_ALL_NAME);
	}

	/**
	 * Password and user name columns are required; the other columns are optional and count as
	 * absent when their index is -1 or lower. Each row becomes a TableDataUser, optionally with a
	 * job and a custom role, and is merged by name; after all rows orphan departments are fixed
	 * and the company roles are written back.
	 */
	private void initUserData() throws Exception {
		 TableData tabledata = DatasourceManager.getInstance().getTableData(TableDataDAOControl.getInstance().getDsName());
		 
		 int userNameIndex = TableDataDAOControl.getInstance().getUserNameIndex();
		 int passwordIndex = TableDataDAOControl.getInstance().getPasswordIndex();
         int departmentIndex = TableDataDAOControl.getInstance().getDepartmentIndex();
         int postIndex = TableDataDAOControl.getInstance().getPostIndex();
         int roleIndex = TableDataDAOControl.getInstance().getRoleIndex();
         int nameIndex = TableDataDAOControl.getInstance().getNameIndex();
         int emailIndex = TableDataDAOControl.getInstance().getEmailIndex();
         int mobileIndex = TableDataDAOControl.getInstance().getMobileIndex();

         boolean hasName = nameIndex > -1;
         boolean hasEmail = emailIndex > -1;
         boolean hasMobile = mobileIndex > -1;
         boolean hasRoleColumn = roleIndex > -1;
         boolean hasPostColumn = postIndex > -1;
         boolean hasDepartmentColum = departmentIndex > -1;
		 
		 // A fresh Calculator evaluates the table data; for a RecursionTableData,
		 // initCompanyRoleUser casts this model to RecursionDataModel.
		 DataModel datamodel = tabledata.createDataModel(Calculator.createCalculator());
		 int count = datamodel.getRowCount();
		 for(int i = 0; i < count; i++) {
			 Object password = datamodel.getValueAt(i, passwordIndex);
			 String username = datamodel.getValueAt(i, userNameIndex).toString();
			 // The id depends only on the user name, so duplicate rows of one name share an id; a
			 // null password becomes an empty string.
			 TableDataUser tableDataUser = new TableDataUser(generateUnrepeatUserId(username), username, password != null ? password.toString() : "");
			 if (hasName) {
				 Object name = datamodel.getValueAt(i, nameIndex);
				 tableDataUser.setName(name != null ? name.toString() : "");
			 }
			 if (hasEmail) {
				 Object email = datamodel.getValueAt(i, emailIndex);
				 tableDataUser.setEmail(email != null ? email.toString() : "");
			 }
			 if (hasMobile) {
				 Object mobile = datamodel.getValueAt(i, mobileIndex);
				 tableDataUser.setMobile(mobile != null ? mobile.toString() : "");
			 }
			 // A job needs both a department and a post column; a row whose department or post
			 // cell is null gets no job because initCompanyRoleUser returns early.
			 if (hasDepartmentColum && hasPostColumn) {
				 initCompanyRoleUser(i, tabledata, datamodel, datamodel.getValueAt(i, departmentIndex), datamodel.getValueAt(i, postIndex), tableDataUser);
			 }
			 if (hasRoleColumn) {
				 initCustomRoleUser(datamodel.getValueAt(i, roleIndex), tableDataUser);
			 }			
             // Must come after the job and role are set on the row's user, because a duplicate row
             // contributes only its job and role to the user already stored.
             dealWithDuplicateUser(hasDepartmentColum, hasRoleColumn, tableDataUser);
		 } 
         // Runs after all rows because a child department may be read before its parent, so the
         // parent lookup is only final here.
         dealWithDeptNoPid();
         // Hands every company role built during this load to TableDataDAOControl for writing,
         // including stored roles that were matched and reused.
         TableDataDAOControl.getInstance().writeJRoleTableData(companyRoleIDListMap.entrySet());
	}

    /**
     * For each department whose parent was missing when read, sets pid to DEFAULT_PID if the
     * parent is still missing. Example: department 12 read with parent 7; if no row defines 7, 12
     * ends with pid -1; if 7 appears later, 12 keeps 7. The pid already copied onto users and jobs
     * at row time is not changed here.
     */
    private void dealWithDeptNoPid(){
        for(Long depId : noPidDepSet){
          Department noPidDep =   dp_idMap.get(depId);
            if(noPidDep != null &&  dp_idMap.get(noPidDep.getPid()) == null){
                    noPidDep.setPid(DEFAULT_PID);
            }
        }
    }

	/**
	 * The first row for a name registers the user in both maps. A later row adds its job (when the
	 * department column exists) and its custom role (when the role column exists) to the stored
	 * user; its other values, such as password or email, are not kept.
	 */
	private void dealWithDuplicateUser(boolean hasDepartColumn, boolean hasRoleColumn, TableDataUser tableDataUser) throws Exception {
		String username = tableDataUser.getUserName();
		TableDataUser duplicatTableDataUser = (TableDataUser) tdUser_NameListMap.get(username);
		if(duplicatTableDataUser == null) {
			tdUser_NameListMap.put(username, tableDataUser);
			 tdUser_idListMap.put(tableDataUser.getId(), tableDataUser);
		} else {
             TableDataUser tbUser = (TableDataUser) tdUser_NameListMap.get(tableDataUser.getUserName());
            if(hasDepartColumn){
                // Uses the department pid recorded on the duplicate row when it was read.
                tbUser.addJob(tableDataUser.getDepartmentValue(), tableDataUser.getPostValue(), tableDataUser.getDepartmentPid());
            }

            if(hasRoleColumn) {
                tbUser.addSrole(tableDataUser.getRoleValue());
            }

             // These puts store the same object under the same keys again, since the duplicate's
             // id equals the stored user's id.
             tdUser_NameListMap.put(tableDataUser.getUserName(), tbUser);
             tdUser_idListMap.put(tbUser.getId(), tbUser);

		}
	}

    /**
     * Resolves the row's department and post and creates company roles for new combinations. For a
     * RecursionTableData, ids come from the mark and parent codes and the row's mark value links
     * company roles; otherwise departments are keyed by name and numbered by insertion. Each new
     * post is also paired with the all-departments entry.
     */
    private void initCompanyRoleUser(int i, TableData tabledata, DataModel datamodel, Object departmentObject, Object postObject, TableDataUser tableDataUser) throws Exception {
		boolean isTableDataTransit = tabledata instanceof RecursionTableData;
		if(departmentObject == null || postObject == null){
			return;
		}
		String departmentValue = departmentObject.toString();
		String postValue = postObject.toString();
		// Starts with DEFAULT_PID; only the recursive branch assigns a real parent.
		Department department = new Department(departmentValue, "", DEFAULT_PID);
		// Without recursion the department value itself serves as the mark value stored on company
		// roles.
		String departmentParentValue = departmentValue;
		// In the recursive case every row replaces any department with the same id and registers a
		// department/all-posts role; saveDepartmentPost reuses the existing role id when the pair
		// was seen before.
		if(isTableDataTransit) {
			 // The mark field column holds the department's own code, which becomes the mark value
			 // on its company roles.
			 departmentParentValue = datamodel.getValueAt(i, ((RecursionTableData) tabledata).getMarkFieldIndex()).toString();
			 initRecursionTableDataDepartment(department, (RecursionDataModel)datamodel,i);
             if(dp_idMap.get(department.getPid()) == null){
                 noPidDepSet.add(department.getId());
             }
			 dp_idMap.put(department.getId(), department);
			 dp_nameMap.put(department.getName(), department);
			 saveDepartmentPost(department, departmentParentValue, FSConstants.COMPANYROLE.POST_ALL_NAME);
		 } else if (!dp_nameMap.containsKey(departmentValue)) {
			 // A new department name gets the map size as id: with only the all-departments entry
			 // present the size is 1, so the first department gets 1 and the second 2.
			 long departmentID = dp_idMap.size();
			 department.setId(departmentID);
			 dp_idMap.put(new Long(departmentID), department);
			 dp_nameMap.put(departmentValue, department);
			 saveDepartmentPost(department, departmentParentValue, FSConstants.COMPANYROLE.POST_ALL_NAME);
		 } else {
			 // A known name reuses the stored department, so all rows of that name share its id
			 // and pid.
			 department = (Department) dp_nameMap.get(departmentValue);
		 }
		// A new post gets the map size as id: with only the all-posts entry present the first real
		// post gets 1. Pairing it with the all-departments entry gives every post a company role
		// of its own.
		if(!id_postMap.containsKey(postValue)) {
			id_postMap.put(postValue, new Long(id_postMap.size()));
			saveDepartmentPost(ALL_DEPARTMENT, FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, postValue);
		}
		// Called for known combinations too; saveDepartmentPost then finds the existing role and
		// reuses its id.
		saveDepartmentPost(department, departmentParentValue, postValue);
		// The single department and post values are read back by dealWithDuplicateUser when a
		// later row for the same name is merged.
		tableDataUser.setDepartmentValue(departmentValue);
        tableDataUser.setDepartmentPid(department.getPid());
		tableDataUser.setPostValue(postValue);
		tableDataUser.addJob(departmentValue, postValue, department.getPid());
	}
	
	/**
	 * Null or blank cells are ignored. A role name unknown to both the stored table and earlier
	 * rows gets a new negative id; a known name reuses its role and id. Every call adds a link
	 * with a new positive id; existing links are not checked for the same role and user.
	 */
	private void initCustomRoleUser(Object roleObject, TableDataUser tableDataUser) throws Exception{
		if(roleObject != null && StringUtils.isNotBlank(roleObject.toString())) {
			String roleValue = roleObject.toString();
			CustomRole customRole = new CustomRole(roleValue, null);
			 // The candidate is computed before the name check and used only for a new role.
			 // Example: with -1000 and -1001 taken the next new name gets -1002.
			 long roleID = generateNegativeID(customRoleIDListMap);
			 if (!customRoleNameListMap.containsKey(roleValue)) {
				 customRole.setId(roleID);
				 customRoleIDListMap.put(roleID, customRole);
				 customRoleNameListMap.put(roleValue, customRole);
			 } else {
				 customRole = (CustomRole) customRoleNameListMap.get(roleValue);
			 }
			 
			 // Link ids are the smallest positive key not yet used in customRoleUserIDMap.
			 long id = generateID(customRoleUserIDMap);
			TableDataSRole_User tableDataSRole_User = new TableDataSRole_User(id, customRole.getId(), tableDataUser.getUserName());
			customRoleUserIDMap.put(new Long(id), tableDataSRole_User);	

			tableDataUser.setRoleValue(roleValue);
			tableDataUser.addSrole(roleValue);
		}
	}
	
	 /**
	  * Returns the smallest positive id not in the set. Example: {1, 2, 4} gives 3 and an empty
	  * set gives 1; the cost grows with the number of taken ids.
	  */
	 private long generateCompanyRoleID(Set set) {
		 long id =1;
		 while(set.contains(new Long(id))) {
			 	id++;
			}
		 return id;
	 }

	/**
	 * Returns the stored id for the name or assigns size + 1. Example: "a" gets 1, "b" gets 2, "a"
	 * again gets 1. Since nothing is removed, ids stay 1..n and size + 1 is always unused.
	 */
	private Long generateUnrepeatUserId(String userName){
        Long id = unrepeatUserIdMap.get(userName);
        if(id == null){
            id = new Long(unrepeatUserIdMap.size() + 1);
            unrepeatUserIdMap.put(userName, id);
        }
        return id;
    }
	
	/**
	 * Records the company role for one department-post pair. A fresh id is picked, but if the
	 * stored or already created roles hold one with the same mark value and post name, that role's
	 * id is used instead. Either way the role goes into companyRoleIDListMap, replacing any entry
	 * with that id, and the department id is excluded from genIdFromString's numeric path.
	 */
	private void saveDepartmentPost(Department department, String departmentParentValue,
            String post) {
        long companyRoleID = generateCompanyRoleID(companyRoleIdGen);

        TableDataJRole tableDataJRole = new TableDataJRole(companyRoleID);
        tableDataJRole.setDpName(department.getName());
        tableDataJRole.setDpMarkValue(departmentParentValue);
        tableDataJRole.setDpId(department.getId());
        tableDataJRole.setPostName(post);

        // The search stops at the first match, so when several roles match, the Hashtable's
        // iteration order decides which id wins.
        Iterator iterator =  tmpCompanyRoleIDListMap.entrySet().iterator();
        TableDataJRole tmpTableDataJRole = null;
        while(iterator.hasNext()){
            TableDataJRole searchTableDataJRole = (TableDataJRole) ((Map.Entry) iterator.next()).getValue();
            // A stored role read without a parent code and with the same department name gets that
            // name as mark value; this changes the stored entry and lets it match the
            // non-recursive case, where the name is the mark value.
            if(searchTableDataJRole.getDpMarkValue() == null && ComparatorUtils.equals(department.getName(), searchTableDataJRole.getDpName())){
                searchTableDataJRole.setDpMarkValue(department.getName());
            }

            if(ComparatorUtils.equals(departmentParentValue, searchTableDataJRole.getDpMarkValue()) && ComparatorUtils.equals(post, searchTableDataJRole.getPostName())){
                 tmpTableDataJRole = searchTableDataJRole;
                 break;
            }
        }
        // A matched role keeps its id; the unused fresh id is not reserved, so the next call may
        // pick it again.
        if(tmpTableDataJRole != null){
            tableDataJRole.setId(tmpTableDataJRole.getId());
        } else {
            // Reserves the new id and records the role so later rows with the same pair find it.
            companyRoleIdGen.add(tableDataJRole.getId());
            tmpCompanyRoleIDListMap.put(tableDataJRole.getId(), tableDataJRole);
        }


        companyRoleIDListMap.put(tableDataJRole.getId(), tableDataJRole);
        // Excluding the id means a different numeric code that parses to this number takes the
        // generated path in genIdFromString.
        excludeIdMap.add(department.getId());
    }

	/**
	 * Sets the department's id and pid from the current row. When the model has no parent field
	 * column (index below 0) the parent code comes from getParentValue, otherwise from that
	 * column. A null or empty parent code becomes "-1", which genIdFromString turns into -1 unless
	 * -1 is already excluded.
	 */
	public void initRecursionTableDataDepartment(Department department, RecursionDataModel recursionDataModel, int rowIndex)throws Exception  {
		int markFieldColumn = recursionDataModel.getMarkField();
		int parentFieldColumn = recursionDataModel.getParentMarkField();
		if (parentFieldColumn < 0) {
			String enValue = recursionDataModel.getValueAt(rowIndex, markFieldColumn).toString();
			String parentMarkField =  recursionDataModel.getParentValue(rowIndex);

            if(StringUtils.isEmpty(parentMarkField)){
                parentMarkField = "-1";
            }

            department.setId(genIdFromString(enValue));
            department.setPid(genIdFromString(parentMarkField));
		} else {
			String markFieldValue = recursionDataModel.getValueAt(rowIndex, markFieldColumn).toString();
            Object parentMarkField = recursionDataModel.getValueAt(rowIndex, parentFieldColumn);

            if(parentMarkField == null){
                parentMarkField = "-1";
            }
            String parentFieldValue = parentMarkField.toString();
            if(StringUtils.isEmpty(parentFieldValue)){
                parentFieldValue = "-1";
            }

			department.setId(genIdFromString(markFieldValue));
            department.setPid(genIdFromString(parentFieldValue));
		}
	}

	/**
	 * A numeric code not in excludeIdMap becomes its own value; otherwise the id stored for the
	 * same code is reused, or a new one is counted up from departIdMap.size() + 1 past ids in use
	 * and then excluded. Example: "A" fails to parse, so gets 1 and 1 is excluded; "1" parses to 1
	 * but 1 is excluded, so counting from size + 1 = 2 gives 2; a later "1" returns 2 from the
	 * map.
	 */
	private long genIdFromString(String enValue){
		 long departmentID;
		 try{
			 departmentID = Long.parseLong(enValue);
			 if(excludeIdMap.contains(departmentID)){
				 // The exception is caught just below, sending excluded numbers down the same path
				 // as non-numeric codes.
				 throw new Exception("duplicate code") ;
			 } else {
                 // Recording numeric codes too lets the catch branch return the same id once
                 // saveDepartmentPost has excluded it, so a repeated code such as "5" keeps id 5.
                 departIdMap.put(enValue, departmentID);
				 return departmentID;
			 }
		 } catch (Exception e) {
			 Long safeId = departIdMap.get(enValue);
			 if(safeId != null){
				 return safeId.longValue();
			 }

			 departmentID = departIdMap.size() + 1;
			 // containsValue scans every stored id, so each generated id costs time proportional
			 // to the map size.
			 while(departIdMap.containsValue(departmentID)){
				 departmentID++;
			 }
			 excludeIdMap.add(departmentID);
			 departIdMap.put(enValue, departmentID);
			 return  departmentID;
		 }
	}

	/**
	 * Loads stored custom roles, their user links and all seven custom privilege kinds, each under
	 * its own map's monitor. The loaders only add; reinit clears these maps beforehand.
	 */
	private void initCustomRole(){
		synchronized(customRoleNameListMap) {
			init_customRoleNameList(TableDataDAOControl.getInstance().getSRoleTableData());
		}
		  
		 synchronized(customRoleUserIDMap) {
			 // Link rows: 0 link id, 1 role id, 2 user name. No per-row catch.
			 EmbeddedTableData data = TableDataDAOControl.getInstance().getSRole_UserTableData();
			 int count = data.getRowCount();
			 for(int i = 0; i < count; i++) {
				Long id = new Long(data.getValueAt(i, 0).toString());
				Long roleID = new Long(data.getValueAt(i, 1).toString());
				String userName = data.getValueAt(i, 2).toString();
				TableDataSRole_User tableDataSRole_User = new TableDataSRole_User(id, roleID, userName);
				customRoleUserIDMap.put(id, tableDataSRole_User);
			}
		 }
		  
		 synchronized(customRolePrivilegeIDMap) {
			 initRole_privilege(TableDataDAOControl.getInstance().getSRolePrivilegeTableData(), customRolePrivilegeIDMap, false);
		   }
		  
		 synchronized(customRoleESPrivilegeIDMap) {
			 initRole_ESPrivilege(TableDataDAOControl.getInstance().getSRoleESPrivilegeTableData(), customRoleESPrivilegeIDMap, false);
		 }
		  
		 synchronized(customRoleModuleIDMap) {
			 initRole_ModulePrivilege(TableDataDAOControl.getInstance().getSRole_ModuleTableData(), customRoleModuleIDMap, false);
		 }

        synchronized(customRoleHomePageIDMap) {
            initRole_HomePagePrivilege(TableDataDAOControl.getInstance().getCustomRoleHomePageTableData(), customRoleHomePageIDMap, false);
        }

		synchronized(customRoleDepAndCRoleIDMap) {
			 initRole_DepAndCRolePrivilege(TableDataDAOControl.getInstance().getCustomRoleDepAndCRolePrivilegeTableData(), customRoleDepAndCRoleIDMap, false);
		 }

		synchronized(customRoleTemplateIDMap) {
			 initRole_TemplatePrivilege(TableDataDAOControl.getInstance().getSRoleTemplatePrivilegeTableData(), customRoleTemplateIDMap, false);
	    }
		
		synchronized(customRoleDataConnectionIDMap) {
			 initRole_DataConnectionPrivilege(TableDataDAOControl.getInstance().getSRoleDataConnectionPrivilegeTableData(), customRoleDataConnectionIDMap, false);
		}
	}

	/**
	 * Reads stored company roles into tmpCompanyRoleIDListMap and reserves their ids. Columns: 0
	 * id, 1 department name, 2 post name, 3 description, 4 department id, 5 parent code. Rows
	 * lacking a department or post name are skipped and their ids stay unreserved.
	 */
	private void initCompanyRole(){
        synchronized(tmpCompanyRoleIDListMap) {
			 EmbeddedTableData data = TableDataDAOControl.getInstance().getJRoleTableData();
			 int count = data.getRowCount();
			 for(int i = 0; i < count; i++) {
				 // The cast needs the id cell to be a String.
				 Long id = new Long((String)data.getValueAt(i, 0));
				 TableDataJRole tableDataJRole = new TableDataJRole(id);
				 Object dpnValue = data.getValueAt(i, 1);
				 Object typeValue = data.getValueAt(i, 2);
				 if(dpnValue == null || typeValue == null){
					 continue;
				 }
				 tableDataJRole.setDpName(dpnValue.toString());
				 tableDataJRole.setPostName(typeValue.toString());
				 
				 Object description = data.getValueAt(i, 3);
				 if(description != Primitive.NULL && description != null){
					 tableDataJRole.setDescription(description.toString());
				 }

                 Object dpid = data.getValueAt(i,4);
                 // Department id and parent code are optional; without a parent code the role can
                 // still be matched later through the name fill-in in saveDepartmentPost.
                 if(dpid != Primitive.NULL && dpid != null){
                     tableDataJRole.setDpId(Long.valueOf(dpid.toString()));
                 }

                 Object parentCode = data.getValueAt(i,5);
                 if(parentCode != Primitive.NULL && parentCode != null){
                     tableDataJRole.setDpMarkValue(parentCode.toString());
                 }

                 tmpCompanyRoleIDListMap.put(id, tableDataJRole);
                 companyRoleIdGen.add(id);
			 }
        }
    }
	
	/**
	 * Loads the seven company privilege kinds; passing true builds Company* objects and skips the
	 * role name columns.
	 */
	private void initCompanyRolePrivilege(){
		synchronized(companyRolePrivilegeIDMap) {
			 initRole_privilege(TableDataDAOControl.getInstance().getJRolePrivilegeTableData(), companyRolePrivilegeIDMap, true);
		   }
		  
		 synchronized(companyRoleESPrivilegeIDMap) {
			 initRole_ESPrivilege(TableDataDAOControl.getInstance().getJRoleESPrivilegeTableData(), companyRoleESPrivilegeIDMap, true);
		 }
		  
		 synchronized(companyRoleModuleIDMap) {
			 initRole_ModulePrivilege(TableDataDAOControl.getInstance().getJRole_ModuleTableData(), companyRoleModuleIDMap, true);
		 }
		 
		synchronized(companyRoleHomePageIDMap) {
			 initRole_HomePagePrivilege(TableDataDAOControl.getInstance().getCompanyRoleHomePageTableData(), companyRoleHomePageIDMap, true);
		}

		synchronized(companyRoleDepAndCRoleIDMap) {
			 initRole_DepAndCRolePrivilege(TableDataDAOControl.getInstance().getCompanyRoleDepAndCRolePrivilegeTableData(), companyRoleDepAndCRoleIDMap, true);
		 }

		synchronized(companyRoleTemplateIDMap) {
			 initRole_TemplatePrivilege(TableDataDAOControl.getInstance().getJRoleTemplatePrivilegeTableData(), companyRoleTemplateIDMap, true);
	    }
		
		synchronized(companyRoleDataConnectionIDMap) {
			 initRole_DataConnectionPrivilege(TableDataDAOControl.getInstance().getJRoleDataConnectionPrivilegeTableData(), companyRoleDataConnectionIDMap, true);
		}
	}
	
	
	
	/**
	 * Rows: 0 id, 1 role name, 2 description. Rows with a null or blank name are skipped; a
	 * repeated name replaces the earlier role in the name map while both stay in the id map.
	 */
	private void init_customRoleNameList(EmbeddedTableData data){
		 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			 Long id = new Long(data.getValueAt(i, 0).toString());
			 CustomRole customRole = new CustomRole(id.longValue());
			 Object rname = data.getValueAt(i, 1);
			 if(rname == null || StringUtils.isBlank(rname.toString())) {
				 continue;
			 } 
			 customRole.setRolename(rname.toString());
			 Object description = data.getValueAt(i, 2);
			 if(description != Primitive.NULL && description != null) {
				 customRole.setDescription(description.toString());
			 }
			 
			 customRoleIDListMap.put(id, customRole);
			 customRoleNameListMap.put(customRole.getRolename(), customRole);
		}
	}
	
	/**
	 * Rows: 0 id, 1 role id, 2 type, 3 entry id, 4 view (1 when null), 5 authorized and 6 edit (0
	 * when null), and for custom roles 7 role name (empty when null). A required cell that fails
	 * to parse throws and stops the load.
	 */
	private void initRole_privilege(EmbeddedTableData data, Map<Long, RoleEntryPrivilege> map, boolean isCompany) {
		 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			Long id = new Long(data.getValueAt(i, 0).toString());
			 long roleId = Long.parseLong(data.getValueAt(i, 1).toString());
			 int type = Integer.parseInt(data.getValueAt(i,2).toString());
			 long entryid = Long.parseLong(data.getValueAt(i,3).toString());
			 long view = 1l;
			 if(data.getValueAt(i,4) != null){
				 view = Long.parseLong(data.getValueAt(i,4).toString());
			 }
			 
			 long authorized = 0l;
			 if(data.getValueAt(i,5) != null){
				 authorized = Long.parseLong(data.getValueAt(i,5).toString());
			 }
			 
			 long edit = 0l;
			 if(data.getValueAt(i,6) != null){
				 edit = Long.parseLong(data.getValueAt(i,6).toString());
			 }
			 
			 RoleEntryPrivilege roleEntryPrivilege;
			 if(isCompany){
				 roleEntryPrivilege = new CompanyRoleEntryPrivilege(id.longValue());
			 }else {
				 roleEntryPrivilege = new CustomRoleEntryPrivilege(id.longValue());
			 }
			 roleEntryPrivilege.setRoleId(roleId);
			 roleEntryPrivilege.setType(type);
			 roleEntryPrivilege.setEntryid(entryid);
			 roleEntryPrivilege.setView(view);
			 roleEntryPrivilege.setAuthorized(authorized);
			 roleEntryPrivilege.setEdit(edit);
			 
			 if(!isCompany){
				 String roleName = data.getValueAt(i,7) == null ? "" : data.getValueAt(i,7).toString();
				 ((CustomRoleEntryPrivilege)roleEntryPrivilege).setRoleName(roleName);
			 }
			 
			 map.put(id, roleEntryPrivilege);
		}
	}

	/**
	 * Rows: 0 id, 1 role id, 3 module id (column 2 is not read), 4 view (1 when null), 5
	 * authorized (0 when null), and for custom roles 6 role name.
	 */
	private void initRole_ModulePrivilege(EmbeddedTableData data, Map<Long, RoleModulePrivilege> map, boolean isCompany) {
		 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			Long id = new Long(data.getValueAt(i, 0).toString());
			 long roleId = Long.parseLong(data.getValueAt(i, 1).toString());
			 long moduleid = Long.parseLong(data.getValueAt(i,3).toString());
			 long view = 1l;
			 if(data.getValueAt(i,4) != null){
				 view = Long.parseLong(data.getValueAt(i,4).toString());
			 }
			 
			 long authorized = 0l;
			 if(data.getValueAt(i,5) != null){
				 authorized = Long.parseLong(data.getValueAt(i,5).toString());
			 }
			 
			 RoleModulePrivilege roleModulePrivilege;
			 if(isCompany){
				 roleModulePrivilege = new CompanyRoleModulePrivilege(id.longValue());
			 }else {
				 roleModulePrivilege = new CustomRoleModulePrivilege(id.longValue());
			 }

			 roleModulePrivilege.setRoleId(roleId);
			 roleModulePrivilege.setModuleid(moduleid);
			 roleModulePrivilege.setView(view);
			 roleModulePrivilege.setAuthorized(authorized);
			 
			 if(!isCompany){
				 String roleName = data.getValueAt(i,6) == null ? "" : data.getValueAt(i,6).toString();
				 ((CustomRoleModulePrivilege)roleModulePrivilege).setRoleName(roleName);
			 }

			 map.put(id, roleModulePrivilege);
		}
	}

    /**
     * Rows: 0 id, 1 role id, 2 home page id, 3 view (1 when null), and for custom roles 4 role
     * name.
     */
    private void initRole_HomePagePrivilege(EmbeddedTableData data, Map<Long, RoleHomePagePrivilege> map, boolean isCompany) {
		 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			Long id = new Long(data.getValueAt(i, 0).toString());
			 long roleId = Long.parseLong(data.getValueAt(i, 1).toString());
			 long homePageId = Long.parseLong(data.getValueAt(i,2).toString());
			 long view = 1l;
			 if(data.getValueAt(i,3) != null){
				 view = Long.parseLong(data.getValueAt(i,3).toString());
			 }
			 
			 RoleHomePagePrivilege roleHomePagePrivilege;
			 if(isCompany){
				 roleHomePagePrivilege = new CompanyRoleHomePagePrivilege(id.longValue());
			 }else {
				 roleHomePagePrivilege = new CustomRoleHomePagePrivilege(id.longValue());
			 }

			 roleHomePagePrivilege.setRoleId(roleId);
			 roleHomePagePrivilege.setHomePageId(homePageId);
			 roleHomePagePrivilege.setView(view);
			 
			 if(!isCompany){
				 String roleName = data.getValueAt(i,4) == null ? "" : data.getValueAt(i,4).toString();
				 ((CustomRoleHomePagePrivilege)roleHomePagePrivilege).setRoleName(roleName);
			 }

			 map.put(id, roleHomePagePrivilege);
		}
	}
    
    /**
     * Rows: 0 id, 1 role id, 2 path, 3 page, 4 write, 5 design (each 0 when null), and for custom
     * roles 6 role name.
     */
    private void initRole_TemplatePrivilege(EmbeddedTableData data, Map<Long, RoleTemplatePrivilege> map, boolean isCompany){
    	 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			 long id = Long.parseLong(data.getValueAt(i, 0).toString());
			 long roleId = Long.parseLong(data.getValueAt(i, 1).toString());
			 String path = data.getValueAt(i,2).toString();
			 long page = 0l;
			 if(data.getValueAt(i,3) != null){
				 page = Long.parseLong(data.getValueAt(i,3).toString());
			 }
			 
			 long write = 0l;
			 if(data.getValueAt(i,4) != null){
				 write = Long.parseLong(data.getValueAt(i,4).toString());
			 }
			 
			 long design = 0l;
			 if(data.getValueAt(i,5) != null){
				 design = Long.parseLong(data.getValueAt(i,5).toString());
			 }
			 
			 RoleTemplatePrivilege roleTempaltePrivilege;
			 if(isCompany){
				 roleTempaltePrivilege = new CompanyRoleTemplatePrivilege(id);
			 }else {
				 roleTempaltePrivilege = new CustomRoleTemplatePrivilege(id);
			 }
			 roleTempaltePrivilege.setRoleId(roleId);
			 roleTempaltePrivilege.setPath(path);
			 roleTempaltePrivilege.setPage(page);
			 roleTempaltePrivilege.setWrite(write);
			 roleTempaltePrivilege.setDesign(design);
			 if(!isCompany){
				 String roleName = data.getValueAt(i,6) == null ? "" : data.getValueAt(i,6).toString();
				 ((CustomRoleTemplatePrivilege)roleTempaltePrivilege).setRoleName(roleName);
			 }
			 
			 map.put(id, roleTempaltePrivilege);
		 }
    }
    
    /**
     * Rows: 0 id, 1 role id, 2 connection name, 3 view, and for custom roles 4 role name. Unlike
     * the entry, module and home page loaders, a null view here becomes 0.
     */
    private void initRole_DataConnectionPrivilege(EmbeddedTableData data, Map<Long, RoleDataConnectionPrivilege> map, boolean isCompany){
    	 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			 long id = Long.parseLong(data.getValueAt(i, 0).toString());
			 long roleId = Long.parseLong(data.getValueAt(i, 1).toString());
			 String name = data.getValueAt(i,2).toString();
			 long view = 0l;
			 if(data.getValueAt(i,3) != null){
				 view = Long.parseLong(data.getValueAt(i,3).toString());
			 }
			 
			 RoleDataConnectionPrivilege roleDataConnectionPrivilege;
			 if(isCompany){
				 roleDataConnectionPrivilege = new CompanyRoleDataConnectionPrivilege(id);
			 }else {
				 roleDataConnectionPrivilege = new CustomRoleDataConnectionPrivilege(id);
			 }
			 roleDataConnectionPrivilege.setRoleId(roleId);
			 roleDataConnectionPrivilege.setName(name);
			 roleDataConnectionPrivilege.setView(view);
			 if(!isCompany){
				 String roleName = data.getValueAt(i,4) == null ? "" : data.getValueAt(i,4).toString();
				 ((CustomRoleDataConnectionPrivilege)roleDataConnectionPrivilege).setRoleName(roleName);
			 }
			 
			 map.put(id, roleDataConnectionPrivilege);
		 }
    }
	
	
	/**
	 * Rows: 0 id, 1 role id, 2 type, 3 department-or-role id, and for custom roles 4 role name.
	 */
	private void initRole_DepAndCRolePrivilege(EmbeddedTableData data, Map<Long, RoleDepAndCRolePrivilege> map, boolean isCompany){
		 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			Long id = new Long(data.getValueAt(i, 0).toString());
			 long roleId = Long.parseLong(data.getValueAt(i, 1).toString());
			 int type = Integer.parseInt(data.getValueAt(i,2).toString());
			 long deporcroleid = Long.parseLong(data.getValueAt(i,3).toString());
			 
			 RoleDepAndCRolePrivilege depAndCRolePrivilege;
			 if(isCompany){
				 depAndCRolePrivilege = new CompanyRoleDepAndCRolePrivilege(id.longValue());
			 }else {
				 depAndCRolePrivilege = new CustomRoleDepAndCRolePrivilege(id.longValue());
			 }
			 depAndCRolePrivilege.setRoleid(roleId);
			 depAndCRolePrivilege.setType(type);
			 depAndCRolePrivilege.setDeporcroleid(deporcroleid);
			 
			 if(!isCompany){
				 String roleName = data.getValueAt(i,4) == null ? "" : data.getValueAt(i,4).toString();
				 ((CustomRoleDepAndCRolePrivilege)depAndCRolePrivilege).setRoleName(roleName);
			 }
			 
			 map.put(id, depAndCRolePrivilege);
		}
	}
	
	/**
	 * Rows: 0 id, 1 role id, 2 type, 3 entry id; no role name column is read, even for custom
	 * roles.
	 */
	private void initRole_ESPrivilege(EmbeddedTableData data, Map<Long, RoleESPrivilege> map, boolean isCompany){
		 int count = data.getRowCount();
		 for(int i = 0; i < count; i++) {
			Long id = new Long(data.getValueAt(i, 0).toString());
			 long roleId = Long.parseLong(data.getValueAt(i, 1).toString());
			 int type = Integer.parseInt(data.getValueAt(i,2).toString());
			 long entryid = Long.parseLong(data.getValueAt(i,3).toString());
			 RoleESPrivilege ESPrivilege;
			 if(isCompany){
				 ESPrivilege = new CompanyRoleESPrivilege(id.longValue());
			 }else {
				 ESPrivilege = new CustomRoleESPrivilege(id.longValue());
			 }
			 
			 ESPrivilege.setRoleId(roleId);
			 ESPrivilege.setType(type);
			 ESPrivilege.setEntryid(entryid);
			 
			 map.put(id, ESPrivilege);
		}
	}
	
	/**
	 * Reloads TableDataDAOControl and FSContext data at most once per initGapTime. With the 10000
	 * ms gap, after a reload finishing at t = 50000 a call at 60000 does nothing and one at 60001
	 * reloads. The first call ever, with reInitTime 0, always reloads.
	 */
	private void checkReInit() throws Exception{
		synchronized (lock) {
			if (reInitTime == 0 || reInitTime + initGapTime < new Date().getTime()) {
				TableDataDAOControl tdc = TableDataDAOControl.getInstance();
				tdc.init();
				FSContext.resetDataOn();
		        FSContext.initData();
				// Taken after the reload finishes, so a slow reload lengthens the quiet period.
				reInitTime = new Date().getTime();
			}
		}
	}
	
	
	/**
	 * Drops the shared instance; the next getInstance builds an empty one, while reInitTime keeps
	 * its value.
	 */
	public static void release() {
		tdc = null;
	}
	
	/**
	 * Returns a clone of the role with exactly this name, or null.
	 */
	public CustomRole findSRoleBySRoleName(String sRoleName) throws CloneNotSupportedException {
        CustomRole role =  (CustomRole)customRoleNameListMap.get(sRoleName);
		return role == null ? null : (CustomRole)role.clone();
	}

	/**
	 * Returns a clone of the role with this id, or null.
	 */
	public CustomRole findSRoleBySRoleID(long sRoleID) throws CloneNotSupportedException {
		CustomRole role = (CustomRole)customRoleIDListMap.get(sRoleID);
		return role == null ? null : (CustomRole)role.clone();
	}

	/**
	 * Full scan of the links for the user name; links whose role id no longer exists are skipped.
	 * Each role is cloned and wrapped as a non-single RelationObject by getSetFromList.
	 */
	public Set<RelationObject> findSRoleByUserName(String userName) throws CloneNotSupportedException {
		List<CustomRole> list = new ArrayList<CustomRole>();
		Iterator iterator =  customRoleUserIDMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			TableDataSRole_User  tdSRole_User = (TableDataSRole_User) entry.getValue();
			if (ComparatorUtils.equals(tdSRole_User.getUserName(), userName)) {
				 long roleID = tdSRole_User.getsRoleId();
                 CustomRole customRole = (CustomRole)customRoleIDListMap.get(new Long(roleID));
                 if(customRole != null){
                     list.add(customRole);
                 }
			}
		}
		return getSetFromList(list, ClassArrayKey.getInstance(new Class[] {CustomRole.class}),false);
	}
	
	/**
	 * Plain map read; unlike the lookups by name it never triggers checkReInit.
	 */
	public User findUserByUserId(long userId){
		TableDataUser  tableDataUser = tdUser_idListMap.get(userId);
		if(tableDataUser != null){
			return tableDataUser.getUser();
		} else {
			return null;
		}
	}
	
	/**
	 * Synchronized on the instance and may reload first; a failed reload is logged and the current
	 * map is still returned.
	 */
	public List<User> findAllUser(){
		synchronized(this) {
			try {
				checkReInit();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			
			List<User> list = new ArrayList<User>();
			Iterator iterator =  tdUser_idListMap.entrySet().iterator();
			while(iterator.hasNext()) {
				list.add(((TableDataUser) ((Entry) iterator.next()).getValue()).getUser());
			}

			return list;
		}
	}
	
	/**
	 * No reload check and no locking; the list holds the cached TableDataUser objects themselves.
	 */
	public List<TableDataUser> getAllTableDataUsers(){
		List<TableDataUser> list = new ArrayList<TableDataUser>();
		Iterator iterator =  tdUser_idListMap.entrySet().iterator();
		while(iterator.hasNext()) {
			list.add(((TableDataUser) ((Entry) iterator.next()).getValue()));
		}
		return list;
	}
	
	/**
	 * A null name returns null before any reload check.
	 */
	public User findUserByUserName(String userName){
		synchronized(this) {
			if (userName == null) {
				return null;
			}
			try {
				checkReInit();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			TableDataUser  tdUser = tdUser_NameListMap.get(userName);
			if (tdUser != null) {
				return tdUser.getUser();
			}
			return null;
		}
	}
	
	/**
	 * An unknown id gives an empty iterator instead of null.
	 */
	public Iterator findJobsByUserId(long userId){
		 TableDataUser tableDataUser = tdUser_idListMap.get(userId);
		 return tableDataUser == null ? new ArrayList<Job>().iterator() : tableDataUser.getJobIterator();
	}

	/**
	 * Reverse lookup by scanning every post; returns the first name with this id, or null.
	 */
	public String findPostNameById(long postId){
		Iterator iterator = id_postMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			long id = ((Long) entry.getValue()).longValue();
			if(id ==  postId) {
				return (String) entry.getKey();
			}
		}
		return null;
	}
	
	/**
	 * Collects ids of users with at least one job in the department and post. A null department or
	 * null post name matches any; a post name not in id_postMap matches none.
	 */
	public Set<Long> findUserSetByDpAndPost(Department department, String postName) throws CloneNotSupportedException{
		Set<Long> set = new HashSet<Long>();
		Iterator iterator = tdUser_NameListMap.entrySet().iterator();
		while(iterator.hasNext()) {
			TableDataUser tableDataUser = (TableDataUser) ((Entry) iterator.next()).getValue();
			if(hasDepartAndPost(tableDataUser, department, postName)){
				set.add(tableDataUser.getUser().getId());
			}
		}
		return set;
	}
	
	private boolean hasDepartAndPost(TableDataUser tableDataUser, Department department, String postName) {
		Iterator iterator = tableDataUser.getJobIterator();
		if(iterator != null){
			while(iterator.hasNext())  {
				Job job= (Job)iterator.next();
				if(departEqual(job, department) && postEqual(job, postName)){
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * A null department matches every job.
	 */
	private boolean departEqual(Job job, Department department) {
		return department == null || ComparatorUtils.equals(Long.valueOf(job.getDepartmentid()), Long.valueOf(department.getId()));
	}

	/**
	 * The post is looked up by name on every call; an unknown name makes the job fail to match.
	 */
	private boolean postEqual(Job job, String postName) {
		Post post = postName == null ? null : findPostByPostName(postName);
		return postName == null || (post != null && ComparatorUtils.equals(Long.valueOf(job.getPostid()), Long.valueOf(post.getId())));
	}
	
	/**
	 * Only a null role returns false. Otherwise a link is always added, without checking for an
	 * existing one, and all links are written.
	 */
	public boolean addSRole(String userName, CustomRole sRole) {
		if(sRole == null) {
			return false;
		}
		addSRoleToMap(userName, sRole);
		return true;
	}
	
	/**
	 * Rejects a name already in use; otherwise the role gets the smallest positive id absent from
	 * the id map, is added to both maps, and all custom roles are written.
	 */
	public boolean addSRole(CustomRole sRole){
		if(customRoleNameListMap.containsKey(sRole.getRolename())) {
			return false;
		} else {
			long id = generateID(customRoleIDListMap);
			sRole.setId(id);
			customRoleNameListMap.put(sRole.getRolename(), sRole);
			customRoleIDListMap.put(new Long(sRole.getId()), sRole);
			TableDataDAOControl.getInstance().writeSRoleTableData(customRoleIDListMap.entrySet());
			
			return true;
		}
	}
	
	 /**
	  * Smallest positive key not present. Example: keys 1, 2 and 4 give 3. The long is boxed to
	  * Long, matching the Long keys of every map passed here.
	  */
	 private long generateID(Map map) {
		 long id =1;
		 while(map.get(id) != null) {
			 	id++;
			}
		 return id;
	 }
	 
	 /**
	  * 获得负数为自动生成角色ID的索引值
	  */
	 private long generateNegativeID(Map map){
        // Counts down from the starting value to the first free key.
        long id = SYNCROLEIDSTARTINGID;
        while(map.get(id) != null) {
            id--;
        }
        return id;
	 }

    /**
     * The link id is the smallest free positive key; all links are written after the add.
     */
    private void addSRoleToMap(String userName, CustomRole sRole) {
    	    long id = generateID(customRoleUserIDMap);
        TableDataSRole_User tableDataSRole_User = new TableDataSRole_User(id, sRole.getId(), userName);
        customRoleUserIDMap.put(new Long(id), tableDataSRole_User);
        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet());
    }
	
	/**
	 * Removes at most one link with this user name and role id, then writes all links; returns
	 * true whether or not a link was found. The break right after the remove keeps the iterator
	 * from advancing over the changed map.
	 */
	public boolean removeSRole(String userName, CustomRole sRole) {
		Iterator iterator = customRoleUserIDMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry  entry = (Entry) iterator.next();
			TableDataSRole_User tableDataSRole_User = (TableDataSRole_User) entry.getValue();
			if(ComparatorUtils.equals(userName, tableDataSRole_User.getUserName()) 
					&& sRole.getId() == tableDataSRole_User.getsRoleId()) {
				customRoleUserIDMap.remove(entry.getKey());
				break;
			}
		}
		
		TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet());
		return true;
	}
	
	/**
	 * Removes the role from both maps and all of its user links, then writes roles and links; its
	 * privilege records stay in their maps.
	 */
	public boolean removeSRole(CustomRole sRole) {
		customRoleNameListMap.remove(sRole.getRolename());
		customRoleIDListMap.remove(new Long(sRole.getId()));
		removeUsersFromSRole(sRole);
		saveSRole();
		return true;
	}

	/**
	 * Keys are gathered first and removed afterwards so the Hashtable is not changed while its
	 * entry iterator is in use.
	 */
	private void removeUsersFromSRole(CustomRole sRole) {
		Iterator iterator = customRoleUserIDMap.entrySet().iterator();
		List<Long>  list = new ArrayList<Long>();
		while(iterator.hasNext()) {
			Entry  entry = (Entry) iterator.next();
			TableDataSRole_User tableDataSRole_User = (TableDataSRole_User) entry.getValue();
			if(sRole.getId() == tableDataSRole_User.getsRoleId()) {
				list.add((Long) entry.getKey());
			}
		}
		
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			customRoleUserIDMap.remove(iter.next());
		}
		
	}

	private void saveSRole() {
		TableDataDAOControl.getInstance().writeSRoleTableData(customRoleIDListMap.entrySet());
		TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet());
	}
	
	/**
	 * Clones each DAOBean and wraps it as a one-element RelationObject keyed by the clone's id,
	 * under the given class key and single flag.
	 */
	private Set<RelationObject> getSetFromList(List list, ClassArrayKey ck, boolean single) throws CloneNotSupportedException {
		Iterator iterator = list.iterator();
		Set<RelationObject> set = new HashSet<RelationObject>();
		while(iterator.hasNext()) {
			DAOBean[] roleObjs = new DAOBean[]{(DAOBean)((DAOBean)iterator.next()).clone()};
			set.add(RelationObject.getInstance(roleObjs[0].getId(), ck, roleObjs, single));
		}
		
		return set;
	}

	/**
	 * Fails when the id is unknown or the new name is held by any role, including this role's
	 * current name. On success moves the role to the new name key and writes the roles; privileges
	 * that store the role name keep the old one.
	 */
	public boolean updateSRoleName(long sRoleId, String newSRoleName) throws CloneNotSupportedException {
		CustomRole sRole  = (CustomRole)customRoleIDListMap.get(sRoleId);
		if(sRole != null && findSRoleBySRoleName(newSRoleName) == null) {
			 customRoleNameListMap.remove(sRole.getRolename());
			 sRole.setRolename(newSRoleName);
			 customRoleNameListMap.put(newSRoleName, sRole);
			 TableDataDAOControl.getInstance().writeSRoleTableData(customRoleIDListMap.entrySet());
			 return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Iterates the name map, so a role whose name was replaced there by another role of the same
	 * name is not listed.
	 */
	public List<Object> findAllSRole() throws CloneNotSupportedException {
		 List<Object> list = new ArrayList<Object>();
		 Iterator iterator = customRoleNameListMap.entrySet().iterator();
		 while(iterator.hasNext()) {
			 list.add(((CustomRole) ((Entry) iterator.next()).getValue()).clone());
		 }
		 return list;
	}
	
	/**
	 * Each linked name is resolved through findUserByUserName, which may trigger checkReInit;
	 * names with no current user are skipped. With single true the users go through getSetFromList
	 * and are cloned; otherwise each user is wrapped directly with single false.
	 */
	public Set<RelationObject> findUserSetBySRoleId(long sRoleId, boolean single) throws CloneNotSupportedException {
		 List<String> list = getUserNameListBySRoleId(sRoleId);
		 if(single) {
			 List listU = new ArrayList();
			 Iterator iterator = list.iterator();
			 while(iterator.hasNext()) {
                 User user = findUserByUserName((String) iterator.next());
                 if(user != null){
                     listU.add(user);
                 }
			 }
			 return getSetFromList(listU, ClassArrayKey.getInstance(new Class[] {User.class}),true);
		 } else {
			 Set set = new HashSet<RelationObject>();
			 Iterator iterator = list.iterator();
			 while(iterator.hasNext()) {
				 User user = findUserByUserName((String) iterator.next());
				 if(user == null){
					 continue;
				 }
				 User[] objs = new User[]{user};
				 set.add(RelationObject.getInstance(user.getId(), ClassArrayKey.getInstance(new Class[] {User.class}),objs, false));
			 }
			 
			 return set;
		 }
	}
	
	private List<String> getUserNameListBySRoleId(long sRoleId){
		 List<String> list = new ArrayList<String>();
		 Iterator iterator = customRoleUserIDMap.entrySet().iterator();
		 while(iterator.hasNext()) {
			 Entry e = (Entry) iterator.next();
			 TableDataSRole_User tableDataSRole_User = (TableDataSRole_User) e.getValue();
			 if(sRoleId == tableDataSRole_User.getsRoleId()) {
				 list.add(tableDataSRole_User.getUserName());
			 }
		 }
		 return list;
	}
	
	/**
	 * Adds one link per given user known by id and not yet linked to this role, then writes all
	 * links once.
	 */
	public void addUsersToSRole(CustomRole sRole, Set<User> users) {
		List<String> sUserList = getUserNameListBySRoleId(sRole.getId());
		Iterator iterator = users.iterator();
    	while(iterator.hasNext()) {
    		User user = (User)iterator.next();
    		TableDataUser tableDataUser = tdUser_idListMap.get(user.getId());
    		if(tableDataUser != null && !sUserList.contains(tableDataUser.getUserName())){
    			long id = generateID(customRoleUserIDMap);
        		TableDataSRole_User tableDataSRole_User = new TableDataSRole_User(id, sRole.getId(), tableDataUser.getUserName());
        		customRoleUserIDMap.put(new Long(id), tableDataSRole_User);
    		}
    	}
    	TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet());
	}
	
	/**
	 * Removes every custom role link of the given users, whichever role it belongs to; users not
	 * in the id map are ignored, and all links are written afterwards.
	 */
	public void removeUsersFromSRole(Set<User> users) {
		List<String> userList = new ArrayList<String>();
		List<Long> removeUserIndex = new ArrayList<Long>();
		Iterator iterator = users.iterator();
    	while(iterator.hasNext()) {
    		TableDataUser tableDataUser = tdUser_idListMap.get(((User)iterator.next()).getId());
    		if(tableDataUser != null){
    			userList.add(tableDataUser.getUserName());
    		}
    	}
    	
    	Iterator iterator2 = customRoleUserIDMap.entrySet().iterator();
    	while(iterator2.hasNext()) {
    		Entry  entry = (Entry) iterator2.next();
    		TableDataSRole_User tableDataSRole_User = (TableDataSRole_User) entry.getValue();
    		if(userList.contains(tableDataSRole_User.getUserName())) {
    			removeUserIndex.add((Long) entry.getKey());
    		}
    	}
    	
    	Iterator iterator3 = removeUserIndex.iterator();
    	while(iterator3.hasNext()) {
    		customRoleUserIDMap.remove(iterator3.next());
    	}
    	
    	TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet());
	}
	
	/**
	 * Builds a new Post from the id and its name on each call, or returns null for an unknown id.
	 */
	public Post findPostById(long postId) {
		 String postName = findPostNameById(postId);
		 if(postName != null) {
			 Post post = new Post(postId);
			 post.setPostname(postName);
			 return post;
		 } else {
			 return null;
		 }
	}
	
	/**
	 * One new Post per entry, with the all-posts entry included.
	 */
	public List<Post> findAllPost(){
		List<Post> list = new ArrayList<Post>();
		Iterator iterator = id_postMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			Post post = new Post(((Long)entry.getValue()).longValue());
			post.setPostname((String)entry.getKey());
			list.add(post);
		}
		
		return list;
	}
	
	/**
	 * Builds a new Post on each call, or returns null for an unknown name.
	 */
	public Post findPostByPostName(String postName){
		Long id = (Long)id_postMap.get(postName);
		if(id != null) {
			Post post = new Post(id.longValue());
			post.setPostname(postName);
			return post;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the cached Department itself, so changes made to it reach the cache.
	 */
	public Department findDepartmentByID(long dpID) {
		return dp_idMap.get(dpID);
	}
	
	/**
	 * Returns clones of all departments, including the all-departments entry.
	 */
	public List<Department> findAllDepartment() throws CloneNotSupportedException {
		List<Department> list = new ArrayList<Department>();
		Iterator iterator = dp_idMap.entrySet().iterator();
		while(iterator.hasNext()) {
			list.add((Department)((Department)((Entry) iterator.next()).getValue()).clone());
		}
		
		return list;
	}

	/**
	 * Clones each department while scanning and returns the first clone with the same name and
	 * pid, or null.
	 */
	public Department findDepartmentByDPNameAndPid(String dpName, long pid) throws CloneNotSupportedException {
		Iterator iterator = dp_idMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Department dep = (Department)((Department)((Entry) iterator.next()).getValue()).clone();
			if(ComparatorUtils.equals(dep.getName(), dpName) && ComparatorUtils.equals(Long.valueOf(dep.getPid()),Long.valueOf(pid))) {
				return dep;
			}
		}
		return null;
	}
	
	
	/**
	 * Cached sets are read without a lock; on a miss the set is built and stored under the
	 * tdUser_idListMap monitor, the one reinit holds. An unknown department gets an empty set,
	 * which is cached as well.
	 */
	public Iterator findUserAndPostIterator(long departmentID, boolean objRole) {
		Set<RelationObject> retSet = objRole ? (Set<RelationObject>)roleObjSet_idMap.get(departmentID) : (Set<RelationObject>)roleNonObjSet_idMap.get(departmentID);
		if(retSet == null) {
			synchronized(tdUser_idListMap) {
				retSet = findDeptRoleSet(departmentID, objRole);
				if(objRole)
					roleObjSet_idMap.put(departmentID, retSet);
				else
					roleNonObjSet_idMap.put(departmentID, retSet);
			}
		}
		return retSet.iterator();
	}
	
	/**
	 * For each user and each job in this department, adds a (Post, User) relation keyed by the
	 * user's id; jobs whose post id has no post, and users without a User object, are skipped.
	 */
	private Set<RelationObject> findDeptRoleSet(long departmentID, boolean objRole){
		Department department = findDepartmentByID(departmentID);
		Set<RelationObject> deptRelation = new HashSet<RelationObject>();
		if(department != null) {
			Iterator iterator =  tdUser_idListMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				TableDataUser user = (TableDataUser) entry.getValue();
				Iterator iterator2 = user.getJobIterator();
				while(iterator2.hasNext()) {
					Job job =(Job)iterator2.next();
					if(departmentID == job.getDepartmentid()) {
						 Post post = findPostById(job.getPostid());
						 User key = user.getUser();
						 if(post != null && key != null) {
							 DAOBean[] values = new DAOBean[] {post, key};
							deptRelation.add(RelationObject.getInstance(user.getId(), ClassArrayKey.getInstance(new Class[]{Post.class,User.class}), values, objRole));
						 }
						}
					}
				}
			}
		  
		return deptRelation;
 }
	
	/**
	 * The task gets the smallest free id and is stored only if the user id is known, after which
	 * all tasks are written. The id is set on the argument even when nothing is stored.
	 */
	public void saveTask(TaskInfoUser taskInfoUser) {
		long taskId = generateID(tdTask_idMap);
		taskInfoUser.setId(taskId);
		User user = findUserByUserId(taskInfoUser.getUserID());
		if(user != null){
			TableDataTask tableDataTask = new TableDataTask(user.getUsername(), taskInfoUser);
	        tdTask_idMap.put(new Long(taskId), tableDataTask);
	        TableDataDAOControl.getInstance().writeTaskMap(tdTask_idMap.entrySet());
		}
	}
	
	/**
	 * Matches the task info id and rebuilds each task with the owner's current user id; tasks of
	 * users no longer present are skipped. findUserByUserName may trigger checkReInit.
	 */
	public List<TaskInfoUser> findTaskByTaskId(long taskId) {
		List<TaskInfoUser> list = new ArrayList<TaskInfoUser>();
		Iterator iterator = tdTask_idMap.entrySet().iterator();
		while(iterator.hasNext()) {
			TableDataTask tableDataTask = (TableDataTask) ((Entry) iterator.next()).getValue();
			if(taskId == tableDataTask.getTaskInfoId()){
				User user = findUserByUserName(tableDataTask.getUserName());
				if(user == null){
					continue;
				}
				list.add(tableDataTask.getTaskInfoUser(user.getId()));
			}
		}
		
		return list;
	}
	
	/**
	 * Matches tasks by the user's name; an unknown user id yields an empty list.
	 */
	public List<TaskInfoUser> findTaskByUserId(long userID) {
		List<TaskInfoUser> list = new ArrayList<TaskInfoUser>();
		Iterator iterator = tdTask_idMap.entrySet().iterator();
		while(iterator.hasNext()) {
			TableDataTask tableDataTask = (TableDataTask) ((Entry) iterator.next()).getValue();
			User user = findUserByUserId(userID);
			if(user != null && ComparatorUtils.equals(user.getUsername(), tableDataTask.getUserName()))
				list.add(tableDataTask.getTaskInfoUser(userID));
		}
		
		return list;
	}

	/**
	 * Every task whose owner still resolves by name, rebuilt with that owner's current id.
	 */
	public List<TaskInfoUser> findAllTask() {
		List<TaskInfoUser> list = new ArrayList<TaskInfoUser>();
		Iterator iterator = tdTask_idMap.entrySet().iterator();
		while(iterator.hasNext()) {
			TableDataTask tableDataTask = (TableDataTask) ((Entry) iterator.next()).getValue();
			User user = findUserByUserName(tableDataTask.getUserName());
			if(user == null){
				continue;
			}
			list.add(tableDataTask.getTaskInfoUser(user.getId()));
		}
		
		return list;
	}
	
	/**
	 * Same pattern as saveTask: the id is set on the argument first, and the favorite is stored
	 * and all favorites written only for a known user.
	 */
	public void saveFavoriteNode(FavoriteNode favoriteNode) {
		long id = generateID(tdFavorite_idMap);
		favoriteNode.setId(id);
		User user = findUserByUserId(favoriteNode.getUserId());
		if(user != null){
			TableDataFavoriteNode tableDataFavoriteNode = new TableDataFavoriteNode(user.getUsername(),favoriteNode);
			tdFavorite_idMap.put(new Long(id), tableDataFavoriteNode);
			TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet());
		}
	}

	/**
	 * Removes by map key, the id assigned in saveTask, and writes all tasks even when nothing was
	 * removed.
	 */
	public void removeTask(long taskInfoId){
		tdTask_idMap.remove(new Long(taskInfoId));
		TableDataDAOControl.getInstance().writeTaskMap(tdTask_idMap.entrySet());
	}
	
	/**
	 * Returns null when the favorite or its owning user is gone.
	 */
	public FavoriteNode findFavoriteById(long id){
		TableDataFavoriteNode tableDataFavoriteNode = tdFavorite_idMap.get(id);
		if(tableDataFavoriteNode != null){
			TableDataUser tableDataUser = tdUser_NameListMap.get(tableDataFavoriteNode.getUserName());
			if(tableDataUser != null){
				return tableDataFavoriteNode.getFavoriteNode(tableDataUser.getId());
			}
		}
		return null;
	}
	
	/**
	 * Removes every favorite of the user with the same entry id, whatever its type, and writes all
	 * favorites even when the user is unknown.
	 */
	public void deleteFavoriteNode(FavoriteNode favoriteNode) {
		List<Long> list = new ArrayList<Long>();
		TableDataUser tableDataUser = tdUser_idListMap.get(favoriteNode.getUserId());
		if(tableDataUser != null){
			Iterator iterator = tdFavorite_idMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				TableDataFavoriteNode tableDataFavoriteNode = (TableDataFavoriteNode) entry.getValue();
				if((ComparatorUtils.equals(tableDataUser.getUserName(), tableDataFavoriteNode.getUserName())) 
						&& favoriteNode.getEntryid() == tableDataFavoriteNode.getEntryid()) {
					list.add((Long) entry.getKey());
				}
			}
		}
		
		Iterator iterator = list.iterator();
		while(iterator.hasNext()) {
			tdFavorite_idMap.remove(iterator.next());
		}
		
		TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet());
	}
	
	/**
	 * Keeps the favorites stored under the user's name; an unknown id gives an empty list.
	 */
	public List<FavoriteNode> findFavoriteNodes(long userID){
		TableDataUser tableDataUser = tdUser_idListMap.get(userID);
		List<FavoriteNode> list = new ArrayList<FavoriteNode>();
		if(tableDataUser != null){
			Iterator iterator = tdFavorite_idMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry  entry = (Entry) iterator.next();
				TableDataFavoriteNode tableDataFavoriteNode = (TableDataFavoriteNode) entry.getValue();
				if(ComparatorUtils.equals(tableDataUser.getUserName(), tableDataFavoriteNode.getUserName()))
					list.add(tableDataFavoriteNode.getFavoriteNode(userID));
			}
		}
		return list;
	}
	
	/**
	 * Also matches the type, and writes only when the user exists.
	 */
	public void deleteFavoriteNode(long userID, int type, long entryID) {
		TableDataUser tableDataUser = tdUser_idListMap.get(userID);
		if(tableDataUser != null){
			List<Long> list = new ArrayList<Long>();
			Iterator iterator = tdFavorite_idMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				TableDataFavoriteNode tableDataFavoriteNode = (TableDataFavoriteNode) entry.getValue();
				if((ComparatorUtils.equals(tableDataUser.getUserName(), tableDataFavoriteNode.getUserName())) && entryID == tableDataFavoriteNode.getEntryid()
						&& tableDataFavoriteNode.getType() == type) {
					list.add((Long) entry.getKey());
				}
			}
			
			Iterator iterator2 = list.iterator();
			while(iterator2.hasNext()) {
				tdFavorite_idMap.remove(iterator2.next());
			}
			
			TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet());
		}
	}

	/**
	 * Nothing happens for an unknown user; otherwise the report gets the smallest free id and all
	 * reports are written.
	 */
	public void saveADHOCReportNode(ADHOCReportNode report){
		long userID = report.getUserId();
		TableDataUser user = tdUser_idListMap.get(userID);
		if(user != null){
			long id = generateID(tdADHOCReport_idMap);
			report.setId(id);
			TableDataADHOCReportNode tableDataADHOCReportNode = new TableDataADHOCReportNode(user.getUserName(),report);
			tdADHOCReport_idMap.put(new Long(id), tableDataADHOCReportNode);
			TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(tdADHOCReport_idMap.entrySet());
		}
	}
	
	/**
	 * Keeps the reports stored under the user's name, rebuilt with the given user id.
	 */
	public List<ADHOCReportNode> findADHOCReportNodeByUserId(long userId) {
		List<ADHOCReportNode> list = new ArrayList<ADHOCReportNode>();
		TableDataUser user = tdUser_idListMap.get(userId);
		if(user != null){
			Iterator iterator = tdADHOCReport_idMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				TableDataADHOCReportNode tableDataADHOCReportNode = (TableDataADHOCReportNode) entry.getValue();
				if(ComparatorUtils.equals(user.getUserName(), tableDataADHOCReportNode.getUserName()))
					list.add(tableDataADHOCReportNode.getADHOCReportNode(userId));
			}
		}
		return list;
	}
	
	/**
	 * Returns null when the report or its owner is gone.
	 */
	public ADHOCReportNode findADHOCReportNodeById(long reportId) {
		TableDataADHOCReportNode tableDataADHOCReportNode = tdADHOCReport_idMap.get(reportId);
		if(tableDataADHOCReportNode == null){
			return null;
		}
		TableDataUser user = tdUser_NameListMap.get(tableDataADHOCReportNode.getUserName());
		if(user != null){
			return tableDataADHOCReportNode.getADHOCReportNode(user.getId());
		}
		return null;
	}
	
	/**
	 * Removes by id and writes all reports even when nothing was removed.
	 */
	public void deleteADHOCReportNodeById(long reportId) {
		tdADHOCReport_idMap.remove(new Long(reportId));
		TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(tdADHOCReport_idMap.entrySet());
	}
	
	/**
	 * A negative id marks a new report, which gets the smallest free id; any other id replaces the
	 * stored report under that key. Unknown users are ignored.
	 */
	public void saveOrUpdateBIReportNode(BIReportNode report){
		long userID = report.getUserId();
		TableDataUser user = tdUser_idListMap.get(userID);
		if(user != null){
			long id = report.getId() < 0?generateID(tdBIReport_idMap):report.getId() ;
			report.setId(id);
			TableDataBIReportNode tableDataBIReportNode = new TableDataBIReportNode(user.getUserName(),report);
			tdBIReport_idMap.put(new Long(id), tableDataBIReportNode);
			TableDataDAOControl.getInstance().writeTableDataBIReportMap(tdBIReport_idMap.entrySet());
		}
	}
	
	public List<BIReportNode> findBIReportNodeByUserId(long userId) {
		List<BIReportNode> list = new ArrayList<BIReportNode>();
		TableDataUser user = tdUser_idListMap.get(userId);
		if(user != null){
			Iterator iterator = tdBIReport_idMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				TableDataBIReportNode tableDataBIReportNode = (TableDataBIReportNode) entry.getValue();
				if(ComparatorUtils.equals(user.getUserName(), tableDataBIReportNode.getUserName()))
					list.add(tableDataBIReportNode.getBIReportNode(userId));
			}
		}
		return list;
	}
	
	/**
	 * Reports whose owner no longer resolves by name are left out.
	 */
	public List<BIReportNode> findAllBIReportNode() {
		List<BIReportNode> list = new ArrayList<BIReportNode>();
		Iterator iterator = tdBIReport_idMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry  entry = (Entry) iterator.next();
			TableDataBIReportNode tableDataBIReportNode = (TableDataBIReportNode) entry.getValue();
			TableDataUser user = tdUser_NameListMap.get(tableDataBIReportNode.getUserName());
			if(user != null)
				list.add(tableDataBIReportNode.getBIReportNode(user.getId()));
		}
		return list;
	}
	
	/**
	 * Returns the report with exactly this name. Meeting another match after one has been resolved
	 * returns null, so a name shared by several reports yields null; a match whose owner is gone
	 * does not count.
	 */
	public BIReportNode findBIReportNodeByName(String reportName){
		BIReportNode report = null;
		Iterator iterator = tdBIReport_idMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			TableDataBIReportNode tableDataBIReportNode = (TableDataBIReportNode) entry.getValue();
			if(ComparatorUtils.equals(reportName, tableDataBIReportNode.getReportName())){
				if(report != null){
					return null;
				}
				TableDataUser user = tdUser_NameListMap.get(tableDataBIReportNode.getUserName());
				if(user != null)
					report =  tableDataBIReportNode.getBIReportNode(user.getId());
			}
		}
		return  report;
	}
	
	/**
	 * Returns null when the report or its owner is gone.
	 */
	public BIReportNode findBIReportNodeById(long reportId) {
		TableDataBIReportNode tableDataBIReportNode = tdBIReport_idMap.get(reportId);
		if(tableDataBIReportNode == null)
			return null;
		TableDataUser user = tdUser_NameListMap.get(tableDataBIReportNode.getUserName());
		if(user != null)
			return  tableDataBIReportNode.getBIReportNode(user.getId());
		
		return null;
	}
	
	public void deleteBIReportNodeById(long reportId) {
		tdBIReport_idMap.remove(new Long(reportId));
		TableDataDAOControl.getInstance().writeTableDataBIReportMap(tdBIReport_idMap.entrySet());
	}
    
	/**
	 * Makes userIds the complete share list of the template. Example: shares for users 1 and 2
	 * with userIds {2, 3}: the share for 1 is removed, the one for 2 is kept, and a share for 3 is
	 * added with the smallest free id; then all shares are written.
	 */
	public void resetSharedByReportIdAndUsers(long templateId, long[] userIds) {
		synchronized(this) {
		 	long[] users = userIds;
	        for(Iterator iterator = tdBISharedReport_idMap.entrySet().iterator(); iterator.hasNext();){
	            Entry entry = (Entry) iterator.next();
	            TableDataBISharedReportNode node = (TableDataBISharedReportNode) entry.getValue();
	            if(node.getTemplateId() == templateId){
	                int i = ArrayUtils.indexOf(users, node.getUserId());
	                if(i >= 0){
	                    users = ArrayUtils.remove(users, i);
	                }else{
	                    // Removing through the iterator is the form the Hashtable entry iterator
	                    // allows during iteration.
	                    iterator.remove();
	                }
	            }
	        }
	        // What is left are the user ids that had no share for this template.
	        for(int i = 0; i < users.length; i++){
	            TableDataBISharedReportNode node = new TableDataBISharedReportNode(generateID(tdBISharedReport_idMap));
	            node.setTemplateId(templateId);
	            node.setUserId(users[i]);
	            tdBISharedReport_idMap.put(node.getId(), node);
	        }
	        TableDataDAOControl.getInstance().writeTableDataBISharedReportMap(tdBISharedReport_idMap.entrySet());
		}
    }
    
	/**
	 * Users that no longer exist are left out of the result.
	 */
	public User[] findUsersAccessibleOfTemplateId(long templateId) {
		synchronized(this) {
	        List ret = new ArrayList();
	        for(Iterator iterator = tdBISharedReport_idMap.entrySet().iterator(); iterator.hasNext();){
	            Entry entry = (Entry) iterator.next();
	            TableDataBISharedReportNode node = (TableDataBISharedReportNode) entry.getValue();
	            if(node.getTemplateId() == templateId){
	                User user = findUserByUserId(node.getUserId());
	                if(user != null)
	                    ret.add(user);
	            }
	        }
	
	        return (User[]) ret.toArray(new User[ret.size()]);
		}
    }
    
	/**
	 * Full scan without locking, growing the result by one per match; returns an empty array when
	 * nothing is shared with the user.
	 */
	public long[] findTemplateIdsAccessible4UserId(long userId) {
        long[] ret = new long[0];
        for(Iterator iterator = tdBISharedReport_idMap.entrySet().iterator(); iterator.hasNext();){
            Entry entry = (Entry) iterator.next();
            TableDataBISharedReportNode node = (TableDataBISharedReportNode) entry.getValue();
            if(node.getUserId() == userId)
                ret = ArrayUtils.add(ret, node.getTemplateId());
        }

        return ret;	
	}
	
	/**
	 * Returns null when the id is unknown or its department or post cannot be resolved.
	 */
	public CompanyRole findJRoleByCompanyRoleID(long companyRoleId) {
        return getJRoleByTdJRole((TableDataJRole)companyRoleIDListMap.get(companyRoleId));
    }

    /**
     * A CompanyRole is built only when the role has a department id present in dp_idMap and a post
     * name present in id_postMap. The post id comes from the current post map, not from the stored
     * role.
     */
    private CompanyRole getJRoleByTdJRole(TableDataJRole ttrole){
        if(ttrole != null){
            Long dpId = ttrole.getDpId();
            if(dpId != null){
                Department department = dp_idMap.get(dpId);
                Long postId = id_postMap.get(ttrole.getPostName());
                if(department != null && postId != null){
                    CompanyRole role = new CompanyRole(ttrole.getId());
                    role.setDepartmentId(dpId.longValue());
                    role.setPostId(postId.longValue());
                    role.setDescription(ttrole.getDescription());

                    return role;
                }
            }
        }
        return  null;
    }

    /**
     * Roles whose department or post cannot be resolved are skipped.
     */
    public List<CompanyRole> findAllJRole() {
		List<CompanyRole> list = new ArrayList<CompanyRole>();
		Iterator iterator = companyRoleIDListMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry  entry = (Entry) iterator.next();
			TableDataJRole tableDataJRole = (TableDataJRole) entry.getValue();
            CompanyRole jRole = getJRoleByTdJRole(tableDataJRole);
            if(jRole != null){
                list.add(jRole);
            }
		}
		return list;
    }

	/**
	 * Ignored unless both the department and the post id resolve. If a role with the same
	 * department id and post name exists nothing changes and the argument keeps its id; otherwise
	 * a role with the smallest free id is added and all company roles are written.
	 */
	public void saveJRole(CompanyRole role) {
		Department department = findDepartmentByID(role.getDepartmentId());
		String postName = findPostNameById(role.getPostId());
        if(department != null && postName != null){
            boolean isExist=false;

			Iterator iterator = companyRoleIDListMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				TableDataJRole tableDataJRole = (TableDataJRole) entry.getValue();
				if(ComparatorUtils.equals(Long.valueOf(department.getId()),tableDataJRole.getDpId()) && ComparatorUtils.equals(postName, tableDataJRole.getPostName())){
					isExist=true;
				}
			}
			if(!isExist){
				long id = generateID(companyRoleIDListMap);
				role.setId(id);

                TableDataJRole traner = new  TableDataJRole(id);
                traner.setDpName(department.getName());
                traner.setPostName(postName);
                traner.setDpId(department.getId());
                traner.setDescription(role.getDescription());

				companyRoleIDListMap.put(id, traner);
				TableDataDAOControl.getInstance().writeJRoleTableData(companyRoleIDListMap.entrySet());
			}

		}
	}

	/**
	 * Resolves the post id to a name and returns the resolvable roles with that name; a null or
	 * unknown post gives an empty list.
	 */
	public List<CompanyRole> findJRoleByPost(Post post) {
		List<CompanyRole> list = new ArrayList<CompanyRole>();
		if(post == null)
			return list;
		String postName = findPostNameById(post.getId());
		if(postName == null) return list;
		Iterator iterator = companyRoleIDListMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			TableDataJRole tableDataJRole = (TableDataJRole) entry.getValue();
			if(ComparatorUtils.equals(postName, tableDataJRole.getPostName())) {
                CompanyRole jRole = getJRoleByTdJRole(tableDataJRole);
                if(jRole != null){
				    list.add(jRole);
                }
			}
		}
		return list;
	}

	/**
	 * Compares resolved department ids, so roles whose department or post no longer resolves are
	 * excluded.
	 */
	public List<CompanyRole> findJRoleByDepartment(Long departmentId) {
		List<CompanyRole> list = new ArrayList<CompanyRole>();
		if(departmentId == null)
			return list;
		
		Iterator iterator = companyRoleIDListMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
            CompanyRole jRole = getJRoleByTdJRole((TableDataJRole)entry.getValue());
            if(jRole != null && ComparatorUtils.equals(departmentId, Long.valueOf(jRole.getDepartmentId()))){
                list.add(jRole);
            }
		}
		return list;
	}
	
	/**
	 * Keeps the post's roles whose department id is in the array. Example: roles of the post in
	 * departments 3 and 5 with departmentId {5, 9} leave only the department 5 role. postId must
	 * not be null.
	 */
	public List<CompanyRole> findJRoleByPostAndDepartment(Long postId, Long[] departmentId) {
		List<CompanyRole> businessJRoleList = findJRoleByPost(new Post(postId.longValue()));
		List<CompanyRole> newBusinessJRoleList = new ArrayList<CompanyRole>();
		Iterator iterator = businessJRoleList.iterator();
		while(iterator.hasNext()) {
			CompanyRole JRole = (CompanyRole)iterator.next();
			boolean hasDepar = false;
			Long[] ids = departmentId;
			for(int i=0;i<ids.length;i++) {
				if(JRole.getDepartmentId() == ids[i].longValue()) {
					hasDepar = true;
					break;
				}
			}
			
			if(hasDepar)
				newBusinessJRoleList.add(JRole);
		}
		
		
		return newBusinessJRoleList;
	}
    /**
     * Returns the stored privilege objects carrying this company role id, found by a full scan.
     */
    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCompanyRoleId(long id){
		return getTemplatePrivilegeByRoleId(companyRoleTemplateIDMap.entrySet(), id);
    }
    
    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleId(long id){
		return getTemplatePrivilegeByRoleId(customRoleTemplateIDMap.entrySet(), id);
    }
    
    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleName(String roleName){
		return getTemplatePrivilegeByRoleName(customRoleTemplateIDMap.entrySet(), roleName);
    }
    
    /**
     * Full scan by role id; an unknown role gives an empty set.
     */
    private Set<RoleTemplatePrivilege> getTemplatePrivilegeByRoleId(Set<Entry<Long, RoleTemplatePrivilege>> set, long id){
    	Set<RoleTemplatePrivilege> rset = new HashSet<RoleTemplatePrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleTemplatePrivilege rolePrivilege =(RoleTemplatePrivilege) entry.getValue();
    		if(rolePrivilege.getRoleId() == id){
    			rset.add(rolePrivilege);
    		}
    	}
    	
    	return rset;
    }
    
	/**
	 * Casts every value to CustomRoleTemplatePrivilege, so it relies on the custom map holding
	 * only custom objects, which the loader and makeTemplateTable provide when isCompany is false.
	 */
	private Set<RoleTemplatePrivilege> getTemplatePrivilegeByRoleName(Set<Entry<Long, RoleTemplatePrivilege>> set, String roleName) {
		Set<RoleTemplatePrivilege> rset = new HashSet<RoleTemplatePrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		
    		CustomRoleTemplatePrivilege rolePrivilege =(CustomRoleTemplatePrivilege) entry.getValue();
    		
    		if(ComparatorUtils.equals(rolePrivilege.getRoleName(), roleName)){
    			rset.add(rolePrivilege);
    		}
    	}
    	
    	return rset;
	}
	
	public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCompanyRoleId(long id){
		return getDataConnectionPrivilegeByRoleId(companyRoleDataConnectionIDMap.entrySet(), id);
	}
	
	public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleId(long id){
		return getDataConnectionPrivilegeByRoleId(customRoleDataConnectionIDMap.entrySet(), id);
	}
	
	public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleName(String roleName){
		return getDataConnectionPrivilegeByRoleName(customRoleDataConnectionIDMap.entrySet(), roleName);
	}
	
	/**
	 * Full scan by role id; an unknown role gives an empty set.
	 */
	private Set<RoleDataConnectionPrivilege> getDataConnectionPrivilegeByRoleId(Set<Entry<Long, RoleDataConnectionPrivilege>> set,long id){
		Set<RoleDataConnectionPrivilege> rset = new HashSet<RoleDataConnectionPrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleDataConnectionPrivilege rolePrivilege =(RoleDataConnectionPrivilege) entry.getValue();
    		if(rolePrivilege.getRoleId() == id){
    			rset.add(rolePrivilege);
    		}
    	}
    	
    	return rset;
	}
	
	/**
	 * Relies on the custom map holding only CustomRoleDataConnectionPrivilege objects, as built by
	 * its loader and makeDataConnectionTable.
	 */
	private Set<RoleDataConnectionPrivilege> getDataConnectionPrivilegeByRoleName(Set<Entry<Long, RoleDataConnectionPrivilege>> set, String roleName){
		Set<RoleDataConnectionPrivilege> rset = new HashSet<RoleDataConnectionPrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		
    		CustomRoleDataConnectionPrivilege rolePrivilege =(CustomRoleDataConnectionPrivilege) entry.getValue();
    		
    		if(ComparatorUtils.equals(rolePrivilege.getRoleName(), roleName)){
    			rset.add(rolePrivilege);
    		}
    	}
    	
    	return rset;
	}

    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCompanyRoleId(long id){
		return getDepAndCRolePrivilegeByRoleId(companyRoleDepAndCRoleIDMap.entrySet(), id);
    }

    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleId(long id){
		return getDepAndCRolePrivilegeByRoleId(customRoleDepAndCRoleIDMap.entrySet(), id);
    }

    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleName(String roleName){
		return getDepAndCRolePrivilegeByRoleName(customRoleDepAndCRoleIDMap.entrySet(), roleName);
    }

    /**
     * Compares getRoleid, this record type's name for the role id.
     */
    private Set<RoleDepAndCRolePrivilege> getDepAndCRolePrivilegeByRoleId(Set<Entry<Long, RoleDepAndCRolePrivilege>> set, long id){
    	Set<RoleDepAndCRolePrivilege> rset = new HashSet<RoleDepAndCRolePrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleDepAndCRolePrivilege rolePrivilege =(RoleDepAndCRolePrivilege) entry.getValue();
    		if(rolePrivilege.getRoleid() == id){
    			rset.add(rolePrivilege);
    		}
    	}

    	return rset;
    }

    /**
     * Relies on the custom map holding only CustomRoleDepAndCRolePrivilege objects, as built by
     * its loader and addRoleDepAndCRolePrivilege.
     */
    private Set<RoleDepAndCRolePrivilege> getDepAndCRolePrivilegeByRoleName(Set<Entry<Long, RoleDepAndCRolePrivilege>> set, String roleName){
    	Set<RoleDepAndCRolePrivilege> rset = new HashSet<RoleDepAndCRolePrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();

            CustomRoleDepAndCRolePrivilege rolePrivilege =(CustomRoleDepAndCRolePrivilege) entry.getValue();

            if(ComparatorUtils.equals(rolePrivilege.getRoleName(), roleName)){
                rset.add(rolePrivilege);
            }
    	}

    	return rset;
    }

	public Set<RoleEntryPrivilege> findEntryPrivilegesByJRoleId(long companyRoleId){
        return getEntryPrivilegeByRoleId(companyRolePrivilegeIDMap.entrySet(), companyRoleId);
    }

    public Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleId(long sRoleId){
        return getEntryPrivilegeByRoleId(customRolePrivilegeIDMap.entrySet(), sRoleId);
    }

	public Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleName(String roleName){
		return getEntryPrivilegeByRoleName(customRolePrivilegeIDMap.entrySet(), roleName);
	}

	/**
	 * Full scan by role id; an unknown role gives an empty set.
	 */
	private Set<RoleEntryPrivilege> getEntryPrivilegeByRoleId(Set<Entry<Long, RoleEntryPrivilege>> set, long roleId){
		Set<RoleEntryPrivilege> rset = new HashSet<RoleEntryPrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleEntryPrivilege rolePrivilege =(RoleEntryPrivilege) entry.getValue();
    		if(rolePrivilege.getRoleId() == roleId){
    			rset.add(rolePrivilege);
    		}
    	}

    	return rset;
    }

	/**
	 * Relies on the custom map holding only CustomRoleEntryPrivilege objects, as built by its
	 * loader and makeTable.
	 */
	private Set<RoleEntryPrivilege> getEntryPrivilegeByRoleName(Set<Entry<Long, RoleEntryPrivilege>> set, String roleName){
		Set<RoleEntryPrivilege> rset = new HashSet<RoleEntryPrivilege>();
		for(Iterator iterator = set.iterator(); iterator.hasNext();){
			Entry entry = (Entry) iterator.next();
			CustomRoleEntryPrivilege rolePrivilege =(CustomRoleEntryPrivilege) entry.getValue();
			if(ComparatorUtils.equals(rolePrivilege.getRoleName(), roleName)){
				rset.add(rolePrivilege);
			}
		}

		return rset;
	}

    public Set<RoleESPrivilege> findESPrivilegesByJRoleId(long companyRoleId) {
        return getESPrivilegeByRoleId(companyRoleESPrivilegeIDMap.entrySet(), companyRoleId);
    }

    public Set<RoleESPrivilege> findESPrivilegesBySRoleId(long sRoleId) {
        return getESPrivilegeByRoleId(customRoleESPrivilegeIDMap.entrySet(), sRoleId);
    }

    /**
     * Full scan by role id; there is no name-based variant for this privilege kind.
     */
    private Set<RoleESPrivilege> getESPrivilegeByRoleId(Set<Entry<Long, RoleESPrivilege>> set, long roleId){
		Set<RoleESPrivilege> rset = new HashSet<RoleESPrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleESPrivilege rolePrivilege =(RoleESPrivilege) entry.getValue();
    		if(rolePrivilege.getRoleId() == roleId){
    			rset.add(rolePrivilege);
    		}
    	}

    	return rset;
    }
    
	public Set<RoleModulePrivilege> findModulePrivilegesByJRoleId(long companyRoleId) throws CloneNotSupportedException{
		return getModulePrivilegeByRoldId(companyRoleModuleIDMap.entrySet(), companyRoleId);
	}

	public Set<RoleModulePrivilege> findModulePrivilegesBySRoleId(long sRoleId) throws CloneNotSupportedException{
		return getModulePrivilegeByRoldId(customRoleModuleIDMap.entrySet(), sRoleId);
	}

	public Set<RoleModulePrivilege> findModulePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException {
		return getModulePrivilegeByRoleName(customRoleModuleIDMap.entrySet(), roleName);
	}

	/**
	 * Relies on the custom map holding only CustomRoleModulePrivilege objects, as built by its
	 * loader and updateRoleModulePrivileges.
	 */
	private Set<RoleModulePrivilege> getModulePrivilegeByRoleName(Set<Entry<Long, RoleModulePrivilege>> set, String roleName) {
		Set<RoleModulePrivilege> rset = new HashSet<RoleModulePrivilege>();
		for(Iterator iterator = set.iterator(); iterator.hasNext();){
			Entry entry = (Entry) iterator.next();

			CustomRoleModulePrivilege rolePrivilege =(CustomRoleModulePrivilege) entry.getValue();

			if(ComparatorUtils.equals(rolePrivilege.getRoleName(), roleName)){
				rset.add(rolePrivilege);
			}
		}

		return rset;
	}

	/**
	 * Full scan by role id; an unknown role gives an empty set.
	 */
	private Set<RoleModulePrivilege> getModulePrivilegeByRoldId(Set<Entry<Long, RoleModulePrivilege>> set, long roleId) throws CloneNotSupportedException{
		Set<RoleModulePrivilege> rset = new HashSet<RoleModulePrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleModulePrivilege rolePrivilege =(RoleModulePrivilege) entry.getValue();
    		if(rolePrivilege.getRoleId() == roleId){
    			rset.add(rolePrivilege);
    		}
    	}
    	
    	return rset;
    }

    public Set<RoleHomePagePrivilege> findHomePagePrivilegesByJRoleId(long companyRoleId) throws CloneNotSupportedException{
		return getHomePagePrivilegeByRoleId(companyRoleHomePageIDMap.entrySet(), companyRoleId);
    }

    public Set<RoleHomePagePrivilege> findHomePagePrivilegesBySRoleId(long sRoleId) throws CloneNotSupportedException{
		return getHomePagePrivilegeByRoleId(customRoleHomePageIDMap.entrySet(), sRoleId);
    }

    public Set<RoleHomePagePrivilege> findHomePagePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException {
        return getHomePagePrivilegeByRoleName(customRoleHomePageIDMap.entrySet(), roleName);
    }

    /**
     * Unlike the lookup by id, keeps only records with view above 0.
     */
    private Set<RoleHomePagePrivilege> getHomePagePrivilegeByRoleName(Set<Entry<Long, RoleHomePagePrivilege>> set, String roleName) {
        Set<RoleHomePagePrivilege> rset = new HashSet<RoleHomePagePrivilege>();
        for(Iterator iterator = set.iterator(); iterator.hasNext();){
            Entry entry = (Entry) iterator.next();

            CustomRoleHomePagePrivilege rolePrivilege =(CustomRoleHomePagePrivilege) entry.getValue();

            if(ComparatorUtils.equals(rolePrivilege.getRoleName(), roleName) && rolePrivilege.getView() > 0){
                rset.add(rolePrivilege);
            }
        }

        return rset;
    }

    /**
     * Full scan by role id, with no view filter.
     */
    private Set<RoleHomePagePrivilege> getHomePagePrivilegeByRoleId(Set<Entry<Long, RoleHomePagePrivilege>> set, long roleId) throws CloneNotSupportedException{
		Set<RoleHomePagePrivilege> rset = new HashSet<RoleHomePagePrivilege>();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleHomePagePrivilege rolePrivilege =(RoleHomePagePrivilege) entry.getValue();
    		if(rolePrivilege.getRoleId() == roleId){
    			rset.add(rolePrivilege);
    		}
    	}

    	return rset;
    }
	
	/**
	 * An unknown plate name gives an empty set; plate maps exist only after initRolePlateIDMap.
	 */
	public Set<RelationObject> findPrivilegesByCompanyRoleIDWithPlateName(long companyRoleId, String plateName) throws CloneNotSupportedException{
		Map<Long, RoleEntryPrivilege> map = companyRolePlateIDMap.get(plateName);
		if(map == null){
			return new HashSet<RelationObject>();
		}
		return getPrivilegesByRoleIdWithPlateName(map.entrySet(), companyRoleId, plateName);
	}
	
	public Set<RelationObject> findPrivilegesByCustomRoleIDWithPlateName(long customRoleID, String plateName) throws CloneNotSupportedException{
		 Map<Long, RoleEntryPrivilege> map = customRolePlateIDMap.get(plateName);
		 if(map == null){
				return new HashSet<RelationObject>();
			}
		 return getPrivilegesByRoleIdWithPlateName(map.entrySet(), customRoleID, plateName);
	}
	
	/**
	 * Each matching record's entry id becomes the plate's object through PlateFactory, and all are
	 * wrapped under that plate's relation class.
	 */
	private Set<RelationObject> getPrivilegesByRoleIdWithPlateName(Set<Entry<Long, RoleEntryPrivilege>> set, long roleId, String plateName) throws CloneNotSupportedException {
    	List list = new ArrayList();
    	for(Iterator iterator = set.iterator(); iterator.hasNext();){
    		Entry entry = (Entry) iterator.next();
    		RoleEntryPrivilege rolePrivilege =(RoleEntryPrivilege) entry.getValue();
    		if(rolePrivilege.getRoleId() == roleId){
    			 list.add(PlateFactory.createPrivilegeObject4Plate(rolePrivilege.getEntryid(), plateName));
    		}
    	}
    	
    	return getSetFromList(list, ClassArrayKey.getInstance(new Class[] {PlateFactory.getRelationClassWithPlateName(plateName)}), false);
    }
	
	/**
	 * The role is resolved as a clone by name; a missing role makes the update return false with
	 * nothing written.
	 */
	public boolean updateSRoleTemplatePrivileges(String roleName , List<RoleTemplatePrivilege> addPrivs,  List<RoleTemplatePrivilege> delPrivs) throws CloneNotSupportedException{
		return updateRoleTemplatePrivileges(findSRoleBySRoleName(roleName), addPrivs, delPrivs, customRoleTemplateIDMap, false);
    }
	
	public boolean updateJRoleTemplatePrivileges(long id , List<RoleTemplatePrivilege> addPrivs,  List<RoleTemplatePrivilege> delPrivs) {
		return updateRoleTemplatePrivileges(findJRoleByCompanyRoleID(id), addPrivs, delPrivs, companyRoleTemplateIDMap, true);
    }
	
	public boolean updateSRoleTemplatePrivileges(long id , List<RoleTemplatePrivilege> addPrivs,  List<RoleTemplatePrivilege> delPrivs) throws CloneNotSupportedException{
		return updateRoleTemplatePrivileges(findSRoleBySRoleID(id), addPrivs, delPrivs, customRoleTemplateIDMap, false);
    }
    
    /**
     * With an existing role, applies deletes and adds to the given map, writes the whole map to
     * the company or custom table and returns true; otherwise returns false.
     */
    private boolean updateRoleTemplatePrivileges(DAOBean role ,List<RoleTemplatePrivilege> addPrivs, List<RoleTemplatePrivilege> delPrivs, Map<Long, RoleTemplatePrivilege> roleTempaltePrivilegeMap, boolean isCompany) {
    	boolean success = false;
    	if(role != null){
    		Map<Long, RoleTemplatePrivilege> map = makeTemplateTable(role, addPrivs, delPrivs, roleTempaltePrivilegeMap, isCompany);
    		if(isCompany){
                TableDataDAOControl.getInstance().writeJRoleTemplatePrivilegeTableData(map.entrySet());
            }else{
                TableDataDAOControl.getInstance().writeSRoleTemplatePrivilegeTableData(map.entrySet());
            }
    		success = true;
		}

		return success;
    }
    
    /**
     * Deletes this role's records whose path equals any path in delPrivs, then adds each new one.
     * Delete runs first, so a path in both lists ends up present with a new id. For custom roles
     * each addition is rebuilt as CustomRoleTemplatePrivilege carrying the role name, so name
     * lookups and isSameRole find it.
     */
    private Map<Long, RoleTemplatePrivilege> makeTemplateTable(DAOBean role,  List<RoleTemplatePrivilege> addPrivs, List<RoleTemplatePrivilege> delPrivs, Map<Long, RoleTemplatePrivilege> roleTempaltePrivilegeMap, boolean isCompany){
    	 if(delPrivs != null && !delPrivs.isEmpty()){
    		 Iterator it = roleTempaltePrivilegeMap.entrySet().iterator();
    		 List<Long> rm = new ArrayList<Long>();
    		 while(it.hasNext()){
    			 Entry entry = (Entry) it.next();
    			 RoleTemplatePrivilege  templatePrivilege = (RoleTemplatePrivilege) entry.getValue();
    			 if(isSameRole(templatePrivilege, role)){
    				 Iterator deliterator = delPrivs.iterator();
    	    		 while(deliterator.hasNext()){
    	    			 RoleTemplatePrivilege  delTP = (RoleTemplatePrivilege) deliterator.next();
    	    			 if(ComparatorUtils.equals(templatePrivilege.getPath(), delTP.getPath())){
    	    				 rm.add((Long) entry.getKey());
    	    				 break;
    	    			 }
    	    		 }
    			 }
    		 }
    		
    		 Iterator rmit = rm.iterator();
    		 while(rmit.hasNext()){
    			 roleTempaltePrivilegeMap.remove(rmit.next());
    		 }
    	 }
    	
    	
    	 if(addPrivs != null && !addPrivs.isEmpty()){
    		 Iterator iterator = addPrivs.iterator();
        	 while(iterator.hasNext()){
	       		 RoleTemplatePrivilege  privilege = (RoleTemplatePrivilege) iterator.next();
	        		// Ids are picked one at a time after each put, so three additions to a map
	        		// with keys 1 and 3 get 2, 4 and 5.
	        		long id = generateID(roleTempaltePrivilegeMap);
	                privilege.setId(id);
	                privilege.setRoleId(role.getId());
	                
	                // For company roles the caller's object itself is given the id and role id and
	                // stored.
	                if(!isCompany){
	                	privilege = new CustomRoleTemplatePrivilege(role.getId(), privilege.getPath(), privilege.getPage(), privilege.getWrite(), privilege.getDesign(), ((CustomRole)role).getRolename());
	        			 privilege.setId(id);
	        		 }
	                
	        		roleTempaltePrivilegeMap.put(id, privilege);
	       	 }
    	 }
    	
    	return roleTempaltePrivilegeMap;
    }
    
    public boolean updateJRoleDataConnectionPrivileges(long id , List<String> addPrivs,  List<String> delPrivs) {
		return updateRoleDataConnectionPrivileges(findJRoleByCompanyRoleID(id), addPrivs, delPrivs, companyRoleDataConnectionIDMap, true);
    }
	
	public boolean updateSRoleDataConnectionPrivileges(long id , List<String> addPrivs,  List<String> delPrivs) throws CloneNotSupportedException{
		return updateRoleDataConnectionPrivileges(findSRoleBySRoleID(id), addPrivs, delPrivs, customRoleDataConnectionIDMap, false);
    }
	
	public boolean updateSRoleDataConnectionPrivileges(String roleName , List<String> addPrivs,  List<String> delPrivs) throws CloneNotSupportedException{
		return updateRoleDataConnectionPrivileges(findSRoleBySRoleName(roleName), addPrivs, delPrivs, customRoleDataConnectionIDMap, false);
    }
	
	private boolean updateRoleDataConnectionPrivileges(DAOBean role ,List<String> addPrivs, List<String> delPrivs, Map<Long, RoleDataConnectionPrivilege> roleDataConnectionPrivilegeMap, boolean isCompany) {
    	boolean success = false;
    	if(role != null){
    		Map<Long, RoleDataConnectionPrivilege> map = makeDataConnectionTable(role, addPrivs, delPrivs, roleDataConnectionPrivilegeMap, isCompany);
    		if(isCompany){
                TableDataDAOControl.getInstance().writeJRoleDataConnectionPrivilegeTableData(map.entrySet());
            }else{
                TableDataDAOControl.getInstance().writeSRoleDataConnectionPrivilegeTableData(map.entrySet());
            }
    		success = true;
		}
		return success;
    }
	
	 /**
	  * Same shape as makeTemplateTable, keyed by connection name; added records always get view 1.
	  */
	 private Map<Long, RoleDataConnectionPrivilege> makeDataConnectionTable(DAOBean role,  List<String> addPrivs, List<String> delPrivs, Map<Long, RoleDataConnectionPrivilege> roleDataConnectionPrivilegeMap, boolean isCompany){
	    	 if(delPrivs != null && !delPrivs.isEmpty()){
	    		 Iterator it = roleDataConnectionPrivilegeMap.entrySet().iterator();
	    		 List<Long> rm = new ArrayList<Long>();
	    		 while(it.hasNext()){
	    			 Entry entry = (Entry) it.next();
	    			 RoleDataConnectionPrivilege  privilege = (RoleDataConnectionPrivilege) entry.getValue();
	    			 if(isSameRole(privilege, role)){
	    				 Iterator deliterator = delPrivs.iterator();
	    	    		 while(deliterator.hasNext()){
	    	    			 String  name = (String) deliterator.next();
	    	    			 if(ComparatorUtils.equals(privilege.getName(), name)){
	    	    				 rm.add((Long) entry.getKey());
	    	    				 break;
	    	    			 }
	    	    		 }
	    			 }
	    		 }
	    		
	    		 Iterator rmit = rm.iterator();
	    		 while(rmit.hasNext()){
	    			 roleDataConnectionPrivilegeMap.remove(rmit.next());
	    		 }
	    	 }
	    	
	    	
	    	 if(addPrivs != null && !addPrivs.isEmpty()){
	    		 Iterator iterator = addPrivs.iterator();
	        	 while(iterator.hasNext()){
	        		 String name = (String)iterator.next();
	        		 RoleDataConnectionPrivilege privilege = new RoleDataConnectionPrivilege();
		        		long id = generateID(roleDataConnectionPrivilegeMap);
		                privilege.setId(id);
		                privilege.setRoleId(role.getId());
		                privilege.setName(name);
		                privilege.setView(1L);
		                
		                if(!isCompany){
		                	privilege = new CustomRoleDataConnectionPrivilege(role.getId(), name, 1L, ((CustomRole)role).getRolename());
		        			privilege.setId(id);
		        		 }
		                
		        		roleDataConnectionPrivilegeMap.put(id, privilege);
		       	 }
	    	 }
	    	
	    	return roleDataConnectionPrivilegeMap;
	    }
	
	/**
	 * The role is resolved as a clone by id; a missing role returns false with nothing written.
	 */
	public boolean updateSRoleEntryPrivileges(long customRoleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges) throws CloneNotSupportedException{
        return updateRoleEntryPrivileges(findSRoleBySRoleID(customRoleID), addPrivileges, deletePrivileges, customRolePrivilegeIDMap, false);
    }

    public boolean updateJRoleEntryPrivileges(long companyRoleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges) {
       return updateRoleEntryPrivileges(findJRoleByCompanyRoleID(companyRoleId), addPrivileges, deletePrivileges, companyRolePrivilegeIDMap, true);
    }
	
	public boolean updateSRoleEntryPrivileges(String roleName, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges) throws CloneNotSupportedException{
        return updateRoleEntryPrivileges(findSRoleBySRoleName(roleName), addPrivileges, deletePrivileges, customRolePrivilegeIDMap, false);
    }
    
    /**
     * With an existing role, applies deletes and adds and writes the whole map to the company or
     * custom entry table.
     */
    private boolean updateRoleEntryPrivileges(DAOBean role ,List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges, Map<Long, RoleEntryPrivilege> roleEntryPrivilegeMap, boolean isCompany) {
    	boolean success = false;
    	if(role != null){
    		Map<Long, RoleEntryPrivilege> map = makeTable(role, addPrivileges, deletePrivileges, roleEntryPrivilegeMap, isCompany);
    		if(isCompany){
                TableDataDAOControl.getInstance().writeJRoleEnrtyPrivilegeTableData(map.entrySet());
            }else{
                TableDataDAOControl.getInstance().writeSRoleEnrtyPrivilegeTableData(map.entrySet());
            }
    		success = true;
		}

		return success;
    }
    
    /**
     * Deletes this role's records whose entry id and type both match a deletion item, then adds
     * one record per item with the smallest free id, copying view, authorized and edit from it.
     * Custom additions carry the role name.
     */
    private Map<Long, RoleEntryPrivilege> makeTable(DAOBean role,  List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges, Map<Long, RoleEntryPrivilege> roleEntryPrivilegeMap, boolean isCompany){
    	 if(deletePrivileges != null && !deletePrivileges.isEmpty()){
    		 Iterator it = roleEntryPrivilegeMap.entrySet().iterator();
    		 List<Long> rm = new ArrayList<Long>();
    		 while(it.hasNext()){
    			 Entry entry = (Entry) it.next();
    			 RoleEntryPrivilege  privilege = (RoleEntryPrivilege) entry.getValue();
    			 if(isSameRole(privilege, role)){
    				 Iterator deliterator = deletePrivileges.iterator();
    	    		 while(deliterator.hasNext()){
    	    			 EntryTypeAndID  delepri = (EntryTypeAndID) deliterator.next();
    	    			 if(delepri.getId() == privilege.getEntryid() && delepri.getType() == privilege.getType()){
    	    				 rm.add((Long) entry.getKey());
    	    				 break;
    	    			 }
    	    		 }
    			 }
    		 }
    		
    		 Iterator rmit = rm.iterator();
    		 while(rmit.hasNext()){
    			 roleEntryPrivilegeMap.remove(rmit.next());
    		 }
    	 }
    	
    	
    	 if(addPrivileges != null && !addPrivileges.isEmpty()){
    		 Iterator iterator = addPrivileges.iterator();
        	 while(iterator.hasNext()){
        		 EntryTypeAndID  tea = (EntryTypeAndID) iterator.next();
        		 long id = generateID(roleEntryPrivilegeMap);
        		 RoleEntryPrivilege roleEntryPrivilege;
        		 if(isCompany){
        			 roleEntryPrivilege = new CompanyRoleEntryPrivilege(id);
        		 }else {
        			 roleEntryPrivilege = new CustomRoleEntryPrivilege(id);
        		 }

                roleEntryPrivilege.setEntryid(tea.getId());
                roleEntryPrivilege.setRoleId(role.getId());
                roleEntryPrivilege.setType(tea.getType());
                roleEntryPrivilege.setView(tea.getView());
                roleEntryPrivilege.setAuthorized(tea.getAuthorized());
                roleEntryPrivilege.setEdit(tea.getEdit());

                if(!isCompany){
                    ((CustomRoleEntryPrivilege)roleEntryPrivilege).setRoleName(((CustomRole)role).getRolename());
        		 }

        		roleEntryPrivilegeMap.put(id, roleEntryPrivilege);
       	 }
    	 }
    	
    	return roleEntryPrivilegeMap;
    }
    
    
    /**
     * The role is resolved by id; an unresolvable company role returns false with nothing written.
     */
    public boolean updateJRoleESPrivileges(long companyRoleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges) {
       return updateRoleESPrivileges(findJRoleByCompanyRoleID(companyRoleId), addPrivileges, deletePrivileges, companyRoleESPrivilegeIDMap, true);
    }
	
	public boolean updateSRoleESPrivileges(long customRoleID, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges) throws CloneNotSupportedException{
        return updateRoleESPrivileges(findSRoleBySRoleID(customRoleID), addPrivileges, deletePrivileges, customRoleESPrivilegeIDMap, false);
    }
    
    /**
     * With an existing role, applies deletes and adds and writes the whole map to the company or
     * custom table.
     */
    private boolean updateRoleESPrivileges(DAOBean role , List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges, Map<Long, RoleESPrivilege> roleESPrivilegeMap, boolean isCompany) {
    	boolean success = false;
    	if(role != null){
    		Map<Long, RoleESPrivilege> map = makeESTable(role, addPrivileges, deletePrivileges, roleESPrivilegeMap, isCompany);
    		if(isCompany){
                TableDataDAOControl.getInstance().writeJRoleESPrivilegeTableData(map.entrySet());
            }else{
                TableDataDAOControl.getInstance().writeSRoleESPrivilegeTableData(map.entrySet());
            }
    		success = true;
		}

		return success;
    }
    
    /**
     * Unlike the other privilege kinds, delete matching compares role ids directly rather than
     * through isSameRole, so the name matching for synced custom roles does not apply here.
     */
    private Map<Long, RoleESPrivilege> makeESTable(DAOBean role,  List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> deletePrivileges, Map<Long, RoleESPrivilege> roleESPrivilegeMap, boolean isCompany){
   	 	if(deletePrivileges != null && !deletePrivileges.isEmpty()){
   	 		Iterator it = roleESPrivilegeMap.entrySet().iterator();
   	 		List<Long> rm = new ArrayList<Long>();
   	 		while(it.hasNext()){
   	 			Entry entry = (Entry) it.next();
   	 			RoleESPrivilege  privilege = (RoleESPrivilege) entry.getValue();
   	 			if(privilege.getRoleId() == role.getId()){
   	 			 	Iterator deliterator = deletePrivileges.iterator();
   	 			 	while(deliterator.hasNext()){
   	 			 		EntryTypeAndID  delepri = (EntryTypeAndID) deliterator.next();
   	 			 		if(delepri.getId() == privilege.getEntryid() && delepri.getType() == privilege.getType()){
   	 			 			rm.add((Long) entry.getKey());
   	 			 			break;
   	 			 		}
   	 			 	}
   	 			}
   	 		}
   		
   	 		Iterator rmit = rm.iterator();
   	 		while(rmit.hasNext()){
   	 			roleESPrivilegeMap.remove(rmit.next());
   	 		}
   	 	}
   	 	
   	 	if(addPrivileges != null && !addPrivileges.isEmpty()){
   	 		Iterator iterator = addPrivileges.iterator();
   	 		while(iterator.hasNext()){
   	 			EntryTypeAndID  tea = (EntryTypeAndID) iterator.next();
   	 			long id = generateID(roleESPrivilegeMap);
   	 			RoleESPrivilege roleEntryPrivilege;
   	 			if(isCompany){
   	 				roleEntryPrivilege = new CompanyRoleESPrivilege(id);
   	 			}else {
   	 				roleEntryPrivilege = new CustomRoleESPrivilege(id);
   	 			}

   	 			roleEntryPrivilege.setEntryid(tea.getId());
   	 			roleEntryPrivilege.setRoleId(role.getId());
   	 			roleEntryPrivilege.setType(tea.getType());
   	 			roleESPrivilegeMap.put(id, roleEntryPrivilege);
   	 		}
   	 	}
   	return roleESPrivilegeMap;
    }
    
    
    /**
     * This wrapper writes the map itself, and only when the role was found.
     */
    public boolean updateCompanyRoleDepAndCRolePrivileges(long companyRoleId, List<String> addDepAndCRolePrivileges, List<String> deleteDepAndCRolePrivileges){
    	boolean success = updateRoleDepAndCRolePrivileges(findJRoleByCompanyRoleID(companyRoleId), addDepAndCRolePrivileges, deleteDepAndCRolePrivileges, companyRoleDepAndCRoleIDMap, true);
    	if(success){
    		TableDataDAOControl.getInstance().writeCompanyRoleDepAndCRolePrivilegeTableData(companyRoleDepAndCRoleIDMap.entrySet());
    	}

    	return success;
    }

    public boolean updateCustomRoleDepAndCRolePrivileges(long customRoleId, List<String> addDepAndCRolePrivileges, List<String> deleteDepAndCRolePrivileges) throws CloneNotSupportedException {
    	boolean success = updateRoleDepAndCRolePrivileges(findSRoleBySRoleID(customRoleId), addDepAndCRolePrivileges, deleteDepAndCRolePrivileges, customRoleDepAndCRoleIDMap, false);
    	if(success){
    		TableDataDAOControl.getInstance().writeCustomRoleDepAndCRolePrivilegeTableData(customRoleDepAndCRoleIDMap.entrySet());
    	}

    	return success;
    }

    public boolean updateCustomRoleDepAndCRolePrivileges(String role, List<String> addDepAndCRolePrivileges, List<String> deleteDepAndCRolePrivileges) throws Exception {
        boolean success = updateRoleDepAndCRolePrivileges(findSRoleBySRoleName(role), addDepAndCRolePrivileges, deleteDepAndCRolePrivileges, customRoleDepAndCRoleIDMap, false);
        if(success){
            TableDataDAOControl.getInstance().writeCustomRoleDepAndCRolePrivilegeTableData(customRoleDepAndCRoleIDMap.entrySet());
        }

        return success;
    }
    
    /**
     * Deletes run before adds, so an item in both lists ends up present with a new id.
     */
    private boolean updateRoleDepAndCRolePrivileges(DAOBean role , List<String> addDepAndCRolePrivileges, List<String> deleteDepAndCRolePrivileges, Map<Long, RoleDepAndCRolePrivilege> roleDeptRolePrivilegeMap, boolean isCompany){
    	boolean success = false;
    	if(role != null){
    		if(roleDeptRolePrivilegeMap == null){
    			return true;
    		}
    		removeRoleDepAndCRolePrivilege(role, deleteDepAndCRolePrivileges, roleDeptRolePrivilegeMap);
    		addRoleDepAndCRolePrivilege(role, addDepAndCRolePrivileges, roleDeptRolePrivilegeMap, isCompany);
    		success = true;
		}

		return success;
    }
    
    /**
     * Each string is the type digit followed by the id, a leading minus included. Example: "2-15"
     * gives type 2 and id -15; "17" gives type 1 and id 7. A string with nothing after the type
     * digit, or non-numeric text, throws out of the update.
     */
    private void addRoleDepAndCRolePrivilege(DAOBean role,  List<String> addPrivileges, Map<Long, RoleDepAndCRolePrivilege> roleDeptRolePrivilegeMap, boolean isCompany){
   	 	if(addPrivileges != null && !addPrivileges.isEmpty()){
   	 		Iterator iterator = addPrivileges.iterator();
   	 		while(iterator.hasNext()){
   	 			RoleDepAndCRolePrivilege roleDeptRolePrivilege = new RoleDepAndCRolePrivilege();
   	 			
   	 			String str = (String)iterator.next();
   	 			long id = generateID(roleDeptRolePrivilegeMap);
   	 			roleDeptRolePrivilege.setId(id);
   	 			roleDeptRolePrivilege.setRoleid(role.getId());
   	 			roleDeptRolePrivilege.setType(Integer.parseInt((str.substring(0, 1))));
   	 			if(str.substring(1).startsWith("-")){
   	 				roleDeptRolePrivilege.setDeporcroleid(0 - Long.parseLong(str.substring(2)));
   	 			}else{
   	 				roleDeptRolePrivilege.setDeporcroleid(Long.parseLong(str.substring(1)));
   	 			}

   	 			if(!isCompany){
   	 				roleDeptRolePrivilege = new CustomRoleDepAndCRolePrivilege(roleDeptRolePrivilege.getRoleid(), roleDeptRolePrivilege.getType(), roleDeptRolePrivilege.getDeporcroleid(), ((CustomRole)role).getRolename());
	       			roleDeptRolePrivilege.setId(id);
   	 			}

       		    roleDeptRolePrivilegeMap.put(id, roleDeptRolePrivilege);
   	 		}
   	 	}
    }
    
    /**
     * Parses deletion strings like the add side: "2-15" means type 2 and id -15, "312" means type
     * 3 and id 12. A record of this role is removed when both its type and id match one string.
     */
    private void removeRoleDepAndCRolePrivilege(DAOBean role,  List<String> delPrivileges, Map<Long, RoleDepAndCRolePrivilege> roleDeptRolePrivilegeMap){
   	 	
    	 if(delPrivileges != null && !delPrivileges.isEmpty()){
    		 Iterator it = roleDeptRolePrivilegeMap.entrySet().iterator();
    		 List<Long> rm = new ArrayList<Long>();
    		 while(it.hasNext()){
    			 Entry entry = (Entry) it.next();
    			 RoleDepAndCRolePrivilege  privilege = (RoleDepAndCRolePrivilege) entry.getValue();
    			 if(isSameRole(privilege, role)){
    				 Iterator deliterator = delPrivileges.iterator();
    				 while(deliterator.hasNext()){
    					 long type = 0;
    					 long delepri  = 0;
    					 String str = (String)deliterator.next();
    					 if(str.startsWith("2")){
    						type = 2;
     		   	 			 if(str.substring(1).startsWith("-")){
     		   	 				delepri = 0 - Long.parseLong(str.substring(2));
     		   	 			}else{
     		   	 				delepri = Long.parseLong(str.substring(1));
     		   	 			}
     		   	 		}else{
     		   	 			type = Long.parseLong(str.substring(0, 1));
     		   	 			delepri = Long.parseLong(str.substring(1));
     		   	 		}
    	    			 if(privilege.getDeporcroleid() == delepri && privilege.getType() == type){
    	    				 rm.add((Long) entry.getKey());
    	    				 break;
    	    			 }
    	    		 }
    			 }
    		 }
    		
    		 Iterator rmit = rm.iterator();
    		 while(rmit.hasNext()){
    			 roleDeptRolePrivilegeMap.remove(rmit.next());
    		 }
    	 }
    	 
   }
    
	/**
	 * For synced custom roles (id -1000 or below) records match by role name and must be custom
	 * ones, because those ids are handed out in the order new names appear in the user source.
	 * Example: role "Sales" with id -1002 matches a record stored with role id -1000 and name
	 * "Sales". Other roles match by id.
	 */
	private boolean isSameRole(RoleEntryPrivilege rolePrivilege, DAOBean dbBean) {
		if(dbBean.getId() <= SYNCROLEIDSTARTINGID){
        	return rolePrivilege instanceof CustomRoleEntryPrivilege && dbBean instanceof CustomRole && ComparatorUtils.equals(((CustomRoleEntryPrivilege)rolePrivilege).getRoleName(), ((CustomRole)dbBean).getRolename());
        }
        
        return dbBean.getId() == rolePrivilege.getRoleId();
	}

	private boolean isSameRole(RoleModulePrivilege rolePrivilege, DAOBean dbBean) {
		if(dbBean.getId() <= SYNCROLEIDSTARTINGID){
        	return rolePrivilege instanceof CustomRoleModulePrivilege && dbBean instanceof CustomRole && ComparatorUtils.equals(((CustomRoleModulePrivilege)rolePrivilege).getRoleName(), ((CustomRole)dbBean).getRolename());
        }
        
        return dbBean.getId() == rolePrivilege.getRoleId();
	}

    private boolean isSameRole(RoleHomePagePrivilege rolePrivilege, DAOBean dbBean) {
        if(dbBean.getId() <= SYNCROLEIDSTARTINGID){
            return rolePrivilege instanceof CustomRoleHomePagePrivilege && dbBean instanceof CustomRole && ComparatorUtils.equals(((CustomRoleHomePagePrivilege)rolePrivilege).getRoleName(), ((CustomRole)dbBean).getRolename());
        }

        return dbBean.getId() == rolePrivilege.getRoleId();
    }

	private boolean isSameRole(RoleTemplatePrivilege rolePrivilege, DAOBean dbBean) {
		if(dbBean.getId() <= SYNCROLEIDSTARTINGID){
			return rolePrivilege instanceof CustomRoleTemplatePrivilege && dbBean instanceof CustomRole && ComparatorUtils.equals(((CustomRoleTemplatePrivilege)rolePrivilege).getRoleName(), ((CustomRole)dbBean).getRolename());
		}
		
		return dbBean.getId() == rolePrivilege.getRoleId();
	}
	
	private boolean isSameRole(RoleDataConnectionPrivilege rolePrivilege, DAOBean dbBean) {
		if(dbBean.getId() <= SYNCROLEIDSTARTINGID){
			return rolePrivilege instanceof CustomRoleDataConnectionPrivilege && dbBean instanceof CustomRole && ComparatorUtils.equals(((CustomRoleDataConnectionPrivilege)rolePrivilege).getRoleName(), ((CustomRole)dbBean).getRolename());
		}
		
		return dbBean.getId() == rolePrivilege.getRoleId();
	}
	
	private boolean isSameRole(RoleDepAndCRolePrivilege rolePrivilege, DAOBean dbBean) {
		if(dbBean.getId() <= SYNCROLEIDSTARTINGID){
			return rolePrivilege instanceof CustomRoleDepAndCRolePrivilege && dbBean instanceof CustomRole && ComparatorUtils.equals(((CustomRoleDepAndCRolePrivilege)rolePrivilege).getRoleName(), ((CustomRole)dbBean).getRolename());
		}
		
		return dbBean.getId() == rolePrivilege.getRoleid();
	}

    /**
     * This wrapper writes the whole module map itself, and only when the role was found.
     */
    public boolean updateJRoleModulePrivileges(long companyRoleId, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> deletePrivileges){
        boolean success = updateRoleModulePrivileges(findJRoleByCompanyRoleID(companyRoleId), addPrivileges, deletePrivileges, companyRoleModuleIDMap, true);
        if(success){
            TableDataDAOControl.getInstance().writeJRole_ModulePrivilegeTableData(companyRoleModuleIDMap.entrySet());
        }

        return success;
    }

    public boolean updateSRoleModulePrivileges(long customRoleId, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> deletePrivileges) throws CloneNotSupportedException {
        boolean success = updateRoleModulePrivileges(findSRoleBySRoleID(customRoleId), addPrivileges, deletePrivileges, customRoleModuleIDMap, false);
        if(success){
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(customRoleModuleIDMap.entrySet());
        }

        return success;
    }

    public boolean updateSRoleModulePrivileges(String role, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> deletePrivileges) throws CloneNotSupportedException {
        boolean success = updateRoleModulePrivileges(findSRoleBySRoleName(role), addPrivileges, deletePrivileges, customRoleModuleIDMap, false);
        if(success){
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(customRoleModuleIDMap.entrySet());
        }

        return success;
    }

    /**
     * Deletes this role's records whose module id matches a deletion item, then adds the new ones
     * with fresh ids; custom additions are rebuilt with the role name.
     */
    private boolean updateRoleModulePrivileges(DAOBean role , List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> deletePrivileges, Map<Long, RoleModulePrivilege> roleModulePrivilegeMap, boolean isCompany){
        boolean success = false;
        if(role != null){
            if(roleModulePrivilegeMap == null){
                return true;
            }
            
            if(deletePrivileges != null && !deletePrivileges.isEmpty()){
       		 	Iterator it = roleModulePrivilegeMap.entrySet().iterator();
       		 	List<Long> rm = new ArrayList<Long>();
       		 	while(it.hasNext()){
       		 		Entry entry = (Entry) it.next();
       		 		RoleModulePrivilege  rmPrivilege = (RoleModulePrivilege) entry.getValue();
	   	 			if(isSameRole(rmPrivilege, role)){
	   	 				Iterator deliterator = deletePrivileges.iterator();
	   	 				while(deliterator.hasNext()){
	   	 					RoleModulePrivilege  delepri = (RoleModulePrivilege) deliterator.next();
	   	 					if(delepri.getModuleid() == rmPrivilege.getModuleid()){
	   	 						rm.add((Long) entry.getKey());
	   	 						break;
	   	 					}
	   	 				}
	   	 			}
       		 	}
       		
       		 	Iterator rmit = rm.iterator();
       		 	while(rmit.hasNext()){
       		 		roleModulePrivilegeMap.remove(rmit.next());
       		 	}
       	 	}
        	
        	if(addPrivileges != null && !addPrivileges.isEmpty()){
        		Iterator iterator = addPrivileges.iterator();
        		while(iterator.hasNext()){
        			RoleModulePrivilege privilege = (RoleModulePrivilege) iterator.next();
        			long id = generateID(roleModulePrivilegeMap);
        			privilege.setId(id);
        			privilege.setRoleId(role.getId());
        			if(!isCompany){
        				privilege = new CustomRoleModulePrivilege(privilege.getRoleId(), privilege.getModuleid(), privilege.getView(), privilege.getAuthorized(), ((CustomRole)role).getRolename());
        				privilege.setId(id);
        			}
	                 
        			roleModulePrivilegeMap.put(id, privilege);
        		}
        	}
        	
        	success = true;
		}

		return success;
    }

	/**
	 * A missing plate map returns true with no change; an unknown role returns false; otherwise
	 * the plate map is updated and written under the plate name.
	 */
	public boolean updateCompanyRolePlatePrivileges(long companyRoleId, List<RoleEntryPrivilege> addPrivileges, List<RoleEntryPrivilege> deletePrivileges, String plateName) {
		boolean success = false;
		CompanyRole role = findJRoleByCompanyRoleID(companyRoleId);
		Map<Long, RoleEntryPrivilege> map = companyRolePlateIDMap.get(plateName);
		if(map == null){
			success = true;
		}else {
			if(updateRolePlatesPrivileges(role, addPrivileges, deletePrivileges, map, true)){
				TableDataDAOControl.getInstance().writeJRole_PlatePrivilegeTableData(map.entrySet(), plateName);
				success = true;
			}
		}
		
		return success;
	}

	/**
	 * Same as the company variant, using the custom plate map and a cloned custom role.
	 */
	public boolean updateCustomRolePlatePrivileges(long roleId, List<RoleEntryPrivilege> addPrivileges, List<RoleEntryPrivilege> deletePrivileges, String plateName) throws CloneNotSupportedException {
		boolean success = false;
		CustomRole role = findSRoleBySRoleID(roleId);
		Map<Long, RoleEntryPrivilege> map = customRolePlateIDMap.get(plateName);
		if(map == null){
			success = true;
		}else {
			if(updateRolePlatesPrivileges(role, addPrivileges, deletePrivileges, map, false)){
				TableDataDAOControl.getInstance().writeSRole_PlatePrivilegeTableData(map.entrySet(), plateName);
				success = true;
			}
		}
		
		return success;
	}

	/**
	 * Delete matches the entry id alone, ignoring type, unlike makeTable.
	 */
	private boolean updateRolePlatesPrivileges(DAOBean role, List<RoleEntryPrivilege> addPrivileges, List<RoleEntryPrivilege> deletePrivileges, Map<Long, RoleEntryPrivilege> rolePlateMap, boolean isCompany){
		boolean success = false;
        if(role != null){
            if(rolePlateMap == null){
                return true;
            }

            if(deletePrivileges != null && !deletePrivileges.isEmpty()){
       	 		Iterator it = rolePlateMap.entrySet().iterator();
       	 		List<Long> rm = new ArrayList<Long>();
       	 		while(it.hasNext()){
       	 			Entry entry = (Entry) it.next();
	   	 			RoleEntryPrivilege  privilege = (RoleEntryPrivilege) entry.getValue();
	   	 			if(isSameRole(privilege, role)){
	   	 				Iterator deliterator = deletePrivileges.iterator();
	   	 				while(deliterator.hasNext()){
	   	 					RoleEntryPrivilege  delepri = (RoleEntryPrivilege) deliterator.next();
	   	 					if(delepri.getEntryid() == privilege.getEntryid()){
	   	 						rm.add((Long) entry.getKey());
	   	 						break;
	   	 					}
	   	 				}
	   	 			}
       	 		}

       	 		Iterator rmit = rm.iterator();
       	 		while(rmit.hasNext()){
       	 			rolePlateMap.remove(rmit.next());
       	 		}
       	 	}

        	if(addPrivileges != null && !addPrivileges.isEmpty()){
        		Iterator iterator = addPrivileges.iterator();
        		while(iterator.hasNext()){
        			RoleEntryPrivilege privilege = (RoleEntryPrivilege) iterator.next();
        			long id = generateID(rolePlateMap);
        			privilege.setId(id);
        			privilege.setRoleId(role.getId());
        			if(!isCompany){
        				// The role name is set separately right after this construction.
        				privilege = new CustomRoleEntryPrivilege(privilege.getRoleId(), privilege.getType(), privilege.getEntryid(), privilege.getView(), privilege.getAuthorized(), privilege.getEdit());
        				privilege.setId(id);
        				((CustomRoleEntryPrivilege)privilege).setRoleName(((CustomRole)role).getRolename());
        			}

        			rolePlateMap.put(id, privilege);
        		}
        	}

        	success = true;
		}

		return success;
	}

	/**
	 * Writes the whole home page map only when the role was found.
	 */
	public boolean updateJRoleHomePagePrivileges(long companyRoleId, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> deletePrivileges) {
		 boolean success = updateRoleHomePagePrivileges(findJRoleByCompanyRoleID(companyRoleId), addPrivileges, deletePrivileges, companyRoleHomePageIDMap, true);
	        if(success){
	            TableDataDAOControl.getInstance().writeJRole_HomePagePrivilegeTableData(companyRoleHomePageIDMap.entrySet());
	        }

	        return success;
	}

	public boolean updateSRoleHomePagePrivileges(long customRoleId, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> deletePrivileges) throws CloneNotSupportedException {
		 boolean success = updateRoleHomePagePrivileges(findSRoleBySRoleID(customRoleId), addPrivileges, deletePrivileges, customRoleHomePageIDMap,false);
	        if(success){
	            TableDataDAOControl.getInstance().writeSRole_HomePagePrivilegeTableData(customRoleHomePageIDMap.entrySet());
	        }

	        return success;
	}
	
    public boolean updateSRoleHomePagePrivileges(String role, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> deletePrivileges) throws CloneNotSupportedException {
        boolean success = updateRoleHomePagePrivileges(findSRoleBySRoleName(role), addPrivileges, deletePrivileges, customRoleHomePageIDMap,false);
        if(success){
            TableDataDAOControl.getInstance().writeSRole_HomePagePrivilegeTableData(customRoleHomePageIDMap.entrySet());
        }

        return success;
    }

    /**
     * Deletes this role's records with a matching home page id, then adds the new ones with fresh
     * ids; custom additions are rebuilt with the role name.
     */
    private boolean updateRoleHomePagePrivileges(DAOBean role , List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> deletePrivileges, Map<Long, RoleHomePagePrivilege> roleModulePrivilegeMap, boolean isCompany){
        boolean success = false;
        if(role != null){
            if(roleModulePrivilegeMap == null){
                return true;
            }

            if(deletePrivileges != null && !deletePrivileges.isEmpty()){
                Iterator it = roleModulePrivilegeMap.entrySet().iterator();
                List<Long> rm = new ArrayList<Long>();
                while(it.hasNext()){
                    Entry entry = (Entry) it.next();
                    RoleHomePagePrivilege rhpPrivilege = (RoleHomePagePrivilege) entry.getValue();
                    if(isSameRole(rhpPrivilege, role)){
                        Iterator deliterator = deletePrivileges.iterator();
                        while(deliterator.hasNext()){
                            RoleHomePagePrivilege delepri = (RoleHomePagePrivilege) deliterator.next();
                            if(delepri.getHomePageId() == rhpPrivilege.getHomePageId()){
                                rm.add((Long) entry.getKey());
                                break;
                            }
                        }
                    }
                }

                Iterator rmit = rm.iterator();
                while(rmit.hasNext()){
                    roleModulePrivilegeMap.remove(rmit.next());
                }
            }

            if(addPrivileges != null && !addPrivileges.isEmpty()){
                Iterator iterator = addPrivileges.iterator();
                while(iterator.hasNext()){
                    RoleHomePagePrivilege privilege = (RoleHomePagePrivilege) iterator.next();
                    long id = generateID(roleModulePrivilegeMap);
                    privilege.setId(id);
                    privilege.setRoleId(role.getId());
                    if(!isCompany){
                        privilege = new CustomRoleHomePagePrivilege(privilege.getRoleId(), privilege.getHomePageId(), privilege.getView(), ((CustomRole)role).getRolename());
                        privilege.setId(id);
                    }

                    roleModulePrivilegeMap.put(id, privilege);
                }
            }

            success = true;
        }

        return success;
    }
}
