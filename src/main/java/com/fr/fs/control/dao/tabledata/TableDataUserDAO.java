package com.fr.fs.control.dao.tabledata;

import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.BIReportDAO;
import com.fr.fs.control.dao.BISharedReportDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.general.ComparatorUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The users read from a data set: they, their departments and jobs are as the data set gives them and can not be
 * changed here; their custom roles, favourites and reports are kept by TableDataSyncDB.
 */
class TableDataUserDAO implements UserDAO {

    static final UserDAO USER_DAO = new TableDataUserDAO();
    private static final ClassArrayKey JOB = ClassArrayKey.getInstance(new Class[]{Department.class, Post.class});

    static final DepartmentDAO DEPARTMENT_DAO = new DepartmentDAO() {
        public List findAll() throws Exception {
            return db().findAllDepartment();
        }

        public void save(Department department) {
        }

        public boolean updateDepartmentName(long id, String name) {
            return false;
        }

        public Iterator getUserAndPostIterator(long departmentId, boolean objRole) {
            return db().findUserAndPostIterator(departmentId, objRole);
        }
    };

    static final FavoriteNodeDAO FAVORITE_NODE_DAO = new FavoriteNodeDAO() {
        public List findByUserID(long userId) {
            return db().findFavoriteNodes(userId);
        }

        public void save(FavoriteNode node) {
            db().saveFavoriteNode(node);
        }

        public boolean deleteByID(long id) {
            FavoriteNode node = db().findFavoriteById(id);
            if (node != null) {
                db().deleteFavoriteNode(node);
            }
            return node != null;
        }
    };

    static final BIReportDAO BI_REPORT_DAO = new BIReportDAO() {
        public List findByUserID(long userId) {
            return db().findBIReportNodeByUserId(userId);
        }

        public BIReportNode findByID(long id) {
            return db().findBIReportNodeById(id);
        }
    };

    static final BISharedReportDAO BI_SHARED_REPORT_DAO = new BISharedReportDAO() {
        public long[] findTemplateIdsByUserId(long userId) {
            return db().findTemplateIdsAccessible4UserId(userId);
        }
    };

    private static TableDataSyncDB db() {
        return TableDataSyncDB.getInstance();
    }

    public User findByID(long id) {
        return db().findUserByUserId(id);
    }

    public User findByUserName(String username) {
        return db().findUserByUserName(username);
    }

    public User findByUserNameAndPassWord(String username, String password) {
        User user = db().findUserByUserName(username);
        return user != null && password != null && ComparatorUtils.equals(user.getPassword(), password) ? user : null;
    }

    public List findAll() {
        return db().findAllUser();
    }

    public List findAllSortByUserName() {
        List users = findAll();
        Collections.sort(users, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((User) o1).getUsername().compareTo(((User) o2).getUsername());
            }
        });
        return users;
    }

    public void save(User user) {
    }

    public boolean deleteByID(long id) {
        return false;
    }

    public boolean update(long id, String username, String password, String realname, String mobile, String email) {
        return false;
    }

    public boolean update(long id, boolean male, Date birthday, String mobile, String email) {
        return false;
    }

    public boolean updatePassword(long id, String password) {
        return false;
    }

    public Set getJobSet(long userId) {
        Set set = new HashSet();
        if (db().findUserByUserId(userId) == null) {
            return set;
        }
        for (Iterator it = db().findJobsByUserId(userId); it.hasNext(); ) {
            Job job = (Job) it.next();
            set.add(RelationObject.getInstance(userId, JOB, new DAOBean[]{new Department(job.getDepartmentid()), new Post(job.getPostid())}, false));
        }
        return set;
    }

    public Set getUserSet(long departmentId, long postId) throws Exception {
        Set users = new HashSet();
        Set ids = db().findUserSetByDpAndPost(db().findDepartmentByID(departmentId), db().findPostNameById(postId));
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            users.add(db().findUserByUserId(((Long) it.next()).longValue()));
        }
        return users;
    }

    public boolean addJob(long userId, RelationObject relation) {
        return false;
    }

    public boolean removeJob(long userId, RelationObject relation) {
        return false;
    }

    public long removeJob(long jobId) {
        return -1;
    }

    public RelationObject updateJob(long jobId, long userId, long postId) {
        return null;
    }

    public boolean addSRole(long userId, CustomRole role) {
        User user = db().findUserByUserId(userId);
        return user != null && db().addSRole(user.getUsername(), role);
    }

    public boolean removeSRole(long userId, CustomRole role) {
        User user = db().findUserByUserId(userId);
        return user != null && role != null && db().removeSRole(user.getUsername(), role);
    }

    public Set getSRoleSet(long userId) throws Exception {
        User user = db().findUserByUserId(userId);
        return user == null ? new HashSet() : db().findSRoleByUserName(user.getUsername());
    }

    public Set findUserSetBySRoleId(long roleId, boolean single) throws Exception {
        return db().findUserSetBySRoleId(roleId, single);
    }
}
