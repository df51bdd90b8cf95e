package com.fr.fs.control.dao;

import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.dao.FSDAOManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The users, departments, favourites and BI reports of the platform database.
 */
public class DBDAOControl implements DAOControl {

    private static final DBDAOControl INSTANCE = new DBDAOControl();
    private static final ClassArrayKey POST_USER = ClassArrayKey.getInstance(new Class[]{Post.class, User.class});

    private final PasswordValidator pv = new PasswordValidator();
    private final UserDAO userDAO = new DBUserDAO(pv);

    private final DepartmentDAO departmentDAO = new DepartmentDAO() {
        public List findAll() throws Exception {
            return session().list(Department.class);
        }

        public void save(Department department) throws Exception {
            session().save(department);
        }

        public boolean updateDepartmentName(long id, String name) throws Exception {
            Department department = (Department) session().load(Department.class, id);
            if (department == null) {
                return false;
            }
            department.setName(name);
            return session().update(department);
        }

        public Iterator getUserAndPostIterator(long departmentId, boolean objRole) throws Exception {
            Set set = new HashSet();
            List jobs = session().listByFieldValues(UserJob.class, fields("departmentId", Long.valueOf(departmentId), null, null));
            for (int i = 0; i < jobs.size(); i++) {
                UserJob job = (UserJob) jobs.get(i);
                User user = userDAO.findByID(job.userId);
                Post post = (Post) session().load(Post.class, job.postId);
                if (user != null && post != null) {
                    set.add(RelationObject.getInstance(job.getId(), POST_USER, new DAOBean[]{post, user}, objRole));
                }
            }
            return set.iterator();
        }
    };

    private final FavoriteNodeDAO favoriteNodeDAO = new FavoriteNodeDAO() {
        public List findByUserID(long userId) throws Exception {
            return session().listByFieldValues(FavoriteNode.class, fields("userid", Long.valueOf(userId), null, null));
        }

        public void save(FavoriteNode node) throws Exception {
            session().save(node);
        }

        public boolean deleteByID(long id) throws Exception {
            return session().deleteByPrimaryKey(FavoriteNode.class, id);
        }
    };

    private final BIReportDAO biReportDAO = new BIReportDAO() {
        public List findByUserID(long userId) throws Exception {
            return session().listByFieldValues(BIReportNode.class, fields("userId", Long.valueOf(userId), null, null));
        }

        public BIReportNode findByID(long id) throws Exception {
            return (BIReportNode) session().load(BIReportNode.class, id);
        }
    };

    private final BISharedReportDAO biSharedReportDAO = new BISharedReportDAO() {
        public long[] findTemplateIdsByUserId(long userId) throws Exception {
            List rows = session().listByFieldValues(BISharedReport.class, fields("userId", Long.valueOf(userId), null, null));
            long[] ids = new long[rows.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((BISharedReport) rows.get(i)).templateId;
            }
            return ids;
        }
    };

    private DBDAOControl() {
    }

    public static DBDAOControl getInstance() {
        return INSTANCE;
    }

    public int getControlType() {
        return 0;
    }

    public UserDAO getUserDAO() {
        return userDAO;
    }

    public DepartmentDAO getDepartmentDAO() {
        return departmentDAO;
    }

    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return favoriteNodeDAO;
    }

    public BIReportDAO getBIReportDAO() {
        return biReportDAO;
    }

    public BISharedReportDAO getBISharedReportDAO() {
        return biSharedReportDAO;
    }

    public PasswordValidator getPv() {
        return pv;
    }

    static DAOSession session() {
        return FSDAOManager.createSession();
    }

    static Map fields(String name1, Object value1, String name2, Object value2) {
        Map map = new HashMap();
        map.put(name1, value1);
        if (name2 != null) {
            map.put(name2, value2);
        }
        return map;
    }

    static Object first(List list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
