package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;
import com.fr.fs.cache.tabledata.TableDataFavoriteNode;
import com.fr.fs.cache.tabledata.TableDataJRole;
import com.fr.fs.cache.tabledata.TableDataSRole_User;
import com.fr.fs.cache.tabledata.TableDataTask;
import com.fr.fs.control.dao.BIReportDAO;
import com.fr.fs.control.dao.BISharedReportDAO;
import com.fr.fs.control.dao.DAOControl;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PasswordValidator;
import com.fr.fs.control.dao.UserDAO;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The platform's users kept in a data set, resources/tabledatasync.xml: the data set (a server data set of
 * datasource.xml) and the indexes of its columns, each -1 when the data set has no such column. The users, their
 * departments, posts and custom roles are read from it (TableDataSyncDB); what the platform adds to them (roles, their
 * privileges, favourites, tasks and reports) is kept in this file as embedded tables.
 */
public class TableDataDAOControl extends XMLFileManager implements DAOControl {

    private static final String ID = "id";

    /**
     * A column of the user data set that a plate reads, and the column of the plate it fills. No plate of this
     * server reads one.
     */
    public static class ColumnColumn {
    }
    private static final String ROLE_ID = "roleId";
    private static final String ROLE_NAME = "roleName";
    private static final String USER_NAME = "userName";
    private static final String[] ENTRY = {ID, ROLE_ID, "type", "entryid", "view", "authorized", "edit", ROLE_NAME};
    private static final Class[] ENTRY_CLASSES = {Long.class, Long.class, Integer.class, Long.class, Long.class, Long.class, Long.class, String.class};
    private static final String[] ES = {ID, ROLE_ID, "type", "entryid"};
    private static final Class[] ES_CLASSES = {Long.class, Long.class, Integer.class, Long.class};
    private static final String[] MODULE = {ID, ROLE_ID, "type", "moduleid", "view", "authorized", ROLE_NAME};
    private static final Class[] MODULE_CLASSES = {Long.class, Long.class, Integer.class, Long.class, Long.class, Long.class, String.class};
    private static final String[] HOME_PAGE = {ID, ROLE_ID, "homePageId", "view", ROLE_NAME};
    private static final Class[] HOME_PAGE_CLASSES = {Long.class, Long.class, Long.class, Long.class, String.class};
    private static final String[] TEMPLATE = {ID, ROLE_ID, "path", "page", "write", "design", ROLE_NAME};
    private static final Class[] TEMPLATE_CLASSES = {Long.class, Long.class, String.class, Long.class, Long.class, Long.class, String.class};
    private static final String[] DATA_CONNECTION = {ID, ROLE_ID, "name", "view", ROLE_NAME};
    private static final Class[] DATA_CONNECTION_CLASSES = {Long.class, Long.class, String.class, Long.class, String.class};
    private static final String[] DEP_AND_CROLE = {ID, ROLE_ID, "type", "deporcroleid", ROLE_NAME};
    private static final Class[] DEP_AND_CROLE_CLASSES = {Long.class, Long.class, Integer.class, Long.class, String.class};
    private static final String[] SROLE = {ID, "rolename", "description"};
    private static final String[] SROLE_USER = {ID, ROLE_ID, USER_NAME};
    private static final String[] JROLE = {ID, "departmentName", "postName", "description", "departmentId", "departmentMark"};
    private static final Class[] JROLE_CLASSES = {String.class, String.class, String.class, String.class, Long.class, String.class};
    private static final String[] FAVORITE = {ID, USER_NAME, "type", "entryid"};
    private static final String[] TASK = {ID, USER_NAME, "taskInfoId"};
    private static final String[] ADHOC_REPORT = {ID, USER_NAME, "path", "reportName", "createTime", "description"};
    private static final String[] BI_REPORT = {ID, USER_NAME, "path", "reportName", "createTime", "modifyTime", "type", "description"};
    private static final String[] BI_SHARED_REPORT = {ID, "templateId", "userId"};

    private static TableDataDAOControl instance;

    private String dsName;
    private int userNameIndex = -1;
    private int passwordIndex = -1;
    private int nameIndex = -1;
    private int departmentIndex = -1;
    private int postIndex = -1;
    private int roleIndex = -1;
    private int emailIndex = -1;
    private int mobileIndex = -1;
    private final Map<String, EmbeddedTableData> tables = new LinkedHashMap<String, EmbeddedTableData>();
    private final PasswordValidator pv = new PasswordValidator();

    private TableDataDAOControl() {
    }

    public static synchronized TableDataDAOControl getInstance() {
        if (instance == null) {
            instance = new TableDataDAOControl();
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "tabledatasync.xml";
    }

    /**
     * Reads the file again.
     */
    public synchronized void init() {
        dsName = null;
        tables.clear();
        readXMLFile();
    }

    /**
     * @return whether the platform's users are kept in a data set
     */
    public boolean hasSetTableDataSync() {
        return StringUtils.isNotBlank(dsName);
    }

    public String getDsName() {
        return dsName;
    }

    public int getUserNameIndex() {
        return userNameIndex;
    }

    public int getPasswordIndex() {
        return passwordIndex;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public int getDepartmentIndex() {
        return departmentIndex;
    }

    public int getPostIndex() {
        return postIndex;
    }

    public int getRoleIndex() {
        return roleIndex;
    }

    public int getEmailIndex() {
        return emailIndex;
    }

    public int getMobileIndex() {
        return mobileIndex;
    }

    // the DAOs of the users kept in the data set

    public int getControlType() {
        return 1;
    }

    public UserDAO getUserDAO() {
        return TableDataUserDAO.USER_DAO;
    }

    public DepartmentDAO getDepartmentDAO() {
        return TableDataUserDAO.DEPARTMENT_DAO;
    }

    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return TableDataUserDAO.FAVORITE_NODE_DAO;
    }

    public BIReportDAO getBIReportDAO() {
        return TableDataUserDAO.BI_REPORT_DAO;
    }

    public BISharedReportDAO getBISharedReportDAO() {
        return TableDataUserDAO.BI_SHARED_REPORT_DAO;
    }

    public PasswordValidator getPv() {
        return pv;
    }

    // the tables the platform keeps

    /**
     * @return the table of that name, empty with the columns when there is none yet
     */
    private synchronized EmbeddedTableData table(String name, String[] columns, Class[] classes) {
        EmbeddedTableData table = tables.get(name);
        if (table == null) {
            table = new EmbeddedTableData();
            for (int i = 0; i < columns.length; i++) {
                table.addColumn(columns[i], classes == null ? (i == 0 ? Long.class : String.class) : classes[i]);
            }
            tables.put(name, table);
        }
        return table;
    }

    /**
     * A row of a table made of a value of a map.
     */
    private interface RowMaker {
        Object[] row(Object value);
    }

    /**
     * Sets the table to the values of the map's entries and writes the file.
     */
    private synchronized void write(String name, String[] columns, Class[] classes, Set entries, RowMaker maker) {
        tables.remove(name);
        EmbeddedTableData table = table(name, columns, classes);
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            table.addRow(Arrays.asList(maker.row(((Map.Entry) it.next()).getValue())));
        }
        try {
            FRContext.getCurrentEnv().writeResource(this);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private static String roleName(Object privilege) {
        if (privilege instanceof CustomRoleEntryPrivilege) {
            return ((CustomRoleEntryPrivilege) privilege).getRoleName();
        } else if (privilege instanceof CustomRoleModulePrivilege) {
            return ((CustomRoleModulePrivilege) privilege).getRoleName();
        } else if (privilege instanceof CustomRoleHomePagePrivilege) {
            return ((CustomRoleHomePagePrivilege) privilege).getRoleName();
        } else if (privilege instanceof CustomRoleTemplatePrivilege) {
            return ((CustomRoleTemplatePrivilege) privilege).getRoleName();
        } else if (privilege instanceof CustomRoleDataConnectionPrivilege) {
            return ((CustomRoleDataConnectionPrivilege) privilege).getRoleName();
        } else if (privilege instanceof CustomRoleDepAndCRolePrivilege) {
            return ((CustomRoleDepAndCRolePrivilege) privilege).getRoleName();
        }
        return null;
    }

    private static final RowMaker ENTRY_ROW = new RowMaker() {
        public Object[] row(Object value) {
            RoleEntryPrivilege p = (RoleEntryPrivilege) value;
            return new Object[]{p.getId(), p.getRoleId(), p.getType(), p.getEntryid(), p.getView(), p.getAuthorized(), p.getEdit(), roleName(p)};
        }
    };
    private static final RowMaker ES_ROW = new RowMaker() {
        public Object[] row(Object value) {
            RoleESPrivilege p = (RoleESPrivilege) value;
            return new Object[]{p.getId(), p.getRoleId(), p.getType(), p.getEntryid()};
        }
    };
    private static final RowMaker MODULE_ROW = new RowMaker() {
        public Object[] row(Object value) {
            RoleModulePrivilege p = (RoleModulePrivilege) value;
            return new Object[]{p.getId(), p.getRoleId(), 0, p.getModuleid(), p.getView(), p.getAuthorized(), roleName(p)};
        }
    };
    private static final RowMaker HOME_PAGE_ROW = new RowMaker() {
        public Object[] row(Object value) {
            RoleHomePagePrivilege p = (RoleHomePagePrivilege) value;
            return new Object[]{p.getId(), p.getRoleId(), p.getHomePageId(), p.getView(), roleName(p)};
        }
    };
    private static final RowMaker TEMPLATE_ROW = new RowMaker() {
        public Object[] row(Object value) {
            RoleTemplatePrivilege p = (RoleTemplatePrivilege) value;
            return new Object[]{p.getId(), p.getRoleId(), p.getPath(), p.getPage(), p.getWrite(), p.getDesign(), roleName(p)};
        }
    };
    private static final RowMaker DATA_CONNECTION_ROW = new RowMaker() {
        public Object[] row(Object value) {
            RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege) value;
            return new Object[]{p.getId(), p.getRoleId(), p.getName(), p.getView(), roleName(p)};
        }
    };
    private static final RowMaker DEP_AND_CROLE_ROW = new RowMaker() {
        public Object[] row(Object value) {
            RoleDepAndCRolePrivilege p = (RoleDepAndCRolePrivilege) value;
            return new Object[]{p.getId(), p.getRoleid(), p.getType(), p.getDeporcroleid(), roleName(p)};
        }
    };

    public EmbeddedTableData getSRoleTableData() {
        return table("SRole", SROLE, null);
    }

    public void writeSRoleTableData(Set entries) {
        write("SRole", SROLE, null, entries, new RowMaker() {
            public Object[] row(Object value) {
                CustomRole r = (CustomRole) value;
                return new Object[]{r.getId(), r.getRolename(), r.getDescription()};
            }
        });
    }

    public EmbeddedTableData getSRole_UserTableData() {
        return table("SRoleUser", SROLE_USER, new Class[]{Long.class, Long.class, String.class});
    }

    public void writeSRole_UserTableData(Set entries) {
        write("SRoleUser", SROLE_USER, new Class[]{Long.class, Long.class, String.class}, entries, new RowMaker() {
            public Object[] row(Object value) {
                TableDataSRole_User u = (TableDataSRole_User) value;
                return new Object[]{u.getId(), u.getsRoleId(), u.getUserName()};
            }
        });
    }

    public EmbeddedTableData getSRolePrivilegeTableData() {
        return table("SRoleEntryPrivilege", ENTRY, ENTRY_CLASSES);
    }

    public void writeSRoleEnrtyPrivilegeTableData(Set entries) {
        write("SRoleEntryPrivilege", ENTRY, ENTRY_CLASSES, entries, ENTRY_ROW);
    }

    public EmbeddedTableData getJRolePrivilegeTableData() {
        return table("JRoleEntryPrivilege", ENTRY, ENTRY_CLASSES);
    }

    public void writeJRoleEnrtyPrivilegeTableData(Set entries) {
        write("JRoleEntryPrivilege", ENTRY, ENTRY_CLASSES, entries, ENTRY_ROW);
    }

    public EmbeddedTableData getSRoleESPrivilegeTableData() {
        return table("SRoleESPrivilege", ES, ES_CLASSES);
    }

    public void writeSRoleESPrivilegeTableData(Set entries) {
        write("SRoleESPrivilege", ES, ES_CLASSES, entries, ES_ROW);
    }

    public EmbeddedTableData getJRoleESPrivilegeTableData() {
        return table("JRoleESPrivilege", ES, ES_CLASSES);
    }

    public void writeJRoleESPrivilegeTableData(Set entries) {
        write("JRoleESPrivilege", ES, ES_CLASSES, entries, ES_ROW);
    }

    public EmbeddedTableData getSRole_ModuleTableData() {
        return table("SRoleModulePrivilege", MODULE, MODULE_CLASSES);
    }

    public void writeSRole_ModulePrivilegeTableData(Set entries) {
        write("SRoleModulePrivilege", MODULE, MODULE_CLASSES, entries, MODULE_ROW);
    }

    public EmbeddedTableData getJRole_ModuleTableData() {
        return table("JRoleModulePrivilege", MODULE, MODULE_CLASSES);
    }

    public void writeJRole_ModulePrivilegeTableData(Set entries) {
        write("JRoleModulePrivilege", MODULE, MODULE_CLASSES, entries, MODULE_ROW);
    }

    public EmbeddedTableData getCustomRoleHomePageTableData() {
        return table("SRoleHomePagePrivilege", HOME_PAGE, HOME_PAGE_CLASSES);
    }

    public void writeSRole_HomePagePrivilegeTableData(Set entries) {
        write("SRoleHomePagePrivilege", HOME_PAGE, HOME_PAGE_CLASSES, entries, HOME_PAGE_ROW);
    }

    public EmbeddedTableData getCompanyRoleHomePageTableData() {
        return table("JRoleHomePagePrivilege", HOME_PAGE, HOME_PAGE_CLASSES);
    }

    public void writeJRole_HomePagePrivilegeTableData(Set entries) {
        write("JRoleHomePagePrivilege", HOME_PAGE, HOME_PAGE_CLASSES, entries, HOME_PAGE_ROW);
    }

    public EmbeddedTableData getSRoleTemplatePrivilegeTableData() {
        return table("SRoleTemplatePrivilege", TEMPLATE, TEMPLATE_CLASSES);
    }

    public void writeSRoleTemplatePrivilegeTableData(Set entries) {
        write("SRoleTemplatePrivilege", TEMPLATE, TEMPLATE_CLASSES, entries, TEMPLATE_ROW);
    }

    public EmbeddedTableData getJRoleTemplatePrivilegeTableData() {
        return table("JRoleTemplatePrivilege", TEMPLATE, TEMPLATE_CLASSES);
    }

    public void writeJRoleTemplatePrivilegeTableData(Set entries) {
        write("JRoleTemplatePrivilege", TEMPLATE, TEMPLATE_CLASSES, entries, TEMPLATE_ROW);
    }

    public EmbeddedTableData getSRoleDataConnectionPrivilegeTableData() {
        return table("SRoleDataConnectionPrivilege", DATA_CONNECTION, DATA_CONNECTION_CLASSES);
    }

    public void writeSRoleDataConnectionPrivilegeTableData(Set entries) {
        write("SRoleDataConnectionPrivilege", DATA_CONNECTION, DATA_CONNECTION_CLASSES, entries, DATA_CONNECTION_ROW);
    }

    public EmbeddedTableData getJRoleDataConnectionPrivilegeTableData() {
        return table("JRoleDataConnectionPrivilege", DATA_CONNECTION, DATA_CONNECTION_CLASSES);
    }

    public void writeJRoleDataConnectionPrivilegeTableData(Set entries) {
        write("JRoleDataConnectionPrivilege", DATA_CONNECTION, DATA_CONNECTION_CLASSES, entries, DATA_CONNECTION_ROW);
    }

    public EmbeddedTableData getCustomRoleDepAndCRolePrivilegeTableData() {
        return table("SRoleDepAndCRolePrivilege", DEP_AND_CROLE, DEP_AND_CROLE_CLASSES);
    }

    public void writeCustomRoleDepAndCRolePrivilegeTableData(Set entries) {
        write("SRoleDepAndCRolePrivilege", DEP_AND_CROLE, DEP_AND_CROLE_CLASSES, entries, DEP_AND_CROLE_ROW);
    }

    public EmbeddedTableData getCompanyRoleDepAndCRolePrivilegeTableData() {
        return table("JRoleDepAndCRolePrivilege", DEP_AND_CROLE, DEP_AND_CROLE_CLASSES);
    }

    public void writeCompanyRoleDepAndCRolePrivilegeTableData(Set entries) {
        write("JRoleDepAndCRolePrivilege", DEP_AND_CROLE, DEP_AND_CROLE_CLASSES, entries, DEP_AND_CROLE_ROW);
    }

    public EmbeddedTableData getCustomRoleTableDataByPlateName(String plateName) {
        return table("SRolePlatePrivilege_" + plateName, ENTRY, ENTRY_CLASSES);
    }

    public void writeSRole_PlatePrivilegeTableData(Set entries, String plateName) {
        write("SRolePlatePrivilege_" + plateName, ENTRY, ENTRY_CLASSES, entries, ENTRY_ROW);
    }

    public EmbeddedTableData getCompanyRoleTableDataByPlateName(String plateName) {
        return table("JRolePlatePrivilege_" + plateName, ENTRY, ENTRY_CLASSES);
    }

    public void writeJRole_PlatePrivilegeTableData(Set entries, String plateName) {
        write("JRolePlatePrivilege_" + plateName, ENTRY, ENTRY_CLASSES, entries, ENTRY_ROW);
    }

    public EmbeddedTableData getJRoleTableData() {
        return table("JRole", JROLE, JROLE_CLASSES);
    }

    public void writeJRoleTableData(Set entries) {
        write("JRole", JROLE, JROLE_CLASSES, entries, new RowMaker() {
            public Object[] row(Object value) {
                TableDataJRole r = (TableDataJRole) value;
                return new Object[]{String.valueOf(r.getId()), r.getDpName(), r.getPostName(), r.getDescription(), r.getDpId(), r.getDpMarkValue()};
            }
        });
    }

    public EmbeddedTableData getFavoriteNodeTableData() {
        return table("Favorite", FAVORITE, new Class[]{Long.class, String.class, Integer.class, Long.class});
    }

    public void writeTableDataFavoriteMap(Set entries) {
        write("Favorite", FAVORITE, new Class[]{Long.class, String.class, Integer.class, Long.class}, entries, new RowMaker() {
            public Object[] row(Object value) {
                TableDataFavoriteNode f = (TableDataFavoriteNode) value;
                return new Object[]{f.getId(), f.getUserName(), f.getType(), f.getEntryid()};
            }
        });
    }

    public EmbeddedTableData getTaskTabledata() {
        return table("Task", TASK, new Class[]{Long.class, String.class, Long.class});
    }

    public void writeTaskMap(Set entries) {
        write("Task", TASK, new Class[]{Long.class, String.class, Long.class}, entries, new RowMaker() {
            public Object[] row(Object value) {
                TableDataTask t = (TableDataTask) value;
                return new Object[]{t.getId(), t.getUserName(), t.getTaskInfoId()};
            }
        });
    }

    public EmbeddedTableData getADHOCReportTabledata() {
        return table("ADHOCReport", ADHOC_REPORT, null);
    }

    public void writeTableDataADHOCReportMap(Set entries) {
        write("ADHOCReport", ADHOC_REPORT, null, entries, new RowMaker() {
            public Object[] row(Object value) {
                TableDataADHOCReportNode r = (TableDataADHOCReportNode) value;
                return new Object[]{r.getId(), r.getUserName(), r.getPath(), r.getReportName(), null, r.getDescription()};
            }
        });
    }

    public EmbeddedTableData getBIReportTabledata() {
        return table("BIReport", BI_REPORT, null);
    }

    public void writeTableDataBIReportMap(Set entries) {
        write("BIReport", BI_REPORT, null, entries, new RowMaker() {
            public Object[] row(Object value) {
                TableDataBIReportNode r = (TableDataBIReportNode) value;
                return new Object[]{r.getId(), r.getUserName(), r.getPath(), r.getReportName(), millis(r.getCreateTime()),
                        millis(r.getModifyTime()), null, r.getDescription()};
            }
        });
    }

    private static String millis(Date date) {
        return date == null ? null : String.valueOf(date.getTime());
    }

    public EmbeddedTableData getBISharedReportTableData() {
        return table("BISharedReport", BI_SHARED_REPORT, new Class[]{Long.class, Long.class, Long.class});
    }

    public void writeTableDataBISharedReportMap(Set entries) {
        write("BISharedReport", BI_SHARED_REPORT, new Class[]{Long.class, Long.class, Long.class}, entries, new RowMaker() {
            public Object[] row(Object value) {
                TableDataBISharedReportNode n = (TableDataBISharedReportNode) value;
                return new Object[]{n.getId(), n.getTemplateId(), n.getUserId()};
            }
        });
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("Sync".equals(reader.getTagName())) {
            dsName = reader.getAttrAsString("tableData", null);
            userNameIndex = reader.getAttrAsInt("userName", -1);
            passwordIndex = reader.getAttrAsInt("password", -1);
            nameIndex = reader.getAttrAsInt("name", -1);
            departmentIndex = reader.getAttrAsInt("department", -1);
            postIndex = reader.getAttrAsInt("post", -1);
            roleIndex = reader.getAttrAsInt("role", -1);
            emailIndex = reader.getAttrAsInt("email", -1);
            mobileIndex = reader.getAttrAsInt("mobile", -1);
        } else if ("Table".equals(reader.getTagName())) {
            EmbeddedTableData table = new EmbeddedTableData();
            tables.put(reader.getAttrAsString("name", ""), table);
            reader.readXMLObject(table);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TableDataSync");
        writer.startTAG("Sync").attr("tableData", dsName).attr("userName", userNameIndex).attr("password", passwordIndex)
                .attr("name", nameIndex).attr("department", departmentIndex).attr("post", postIndex).attr("role", roleIndex)
                .attr("email", emailIndex).attr("mobile", mobileIndex).end();
        for (Iterator<Map.Entry<String, EmbeddedTableData>> it = tables.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, EmbeddedTableData> entry = it.next();
            writer.startTAG("Table").attr("name", entry.getKey());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
    }
}
