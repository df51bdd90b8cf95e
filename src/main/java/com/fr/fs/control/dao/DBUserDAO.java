package com.fr.fs.control.dao;

import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The users of the platform database, with their jobs and custom roles.
 */
class DBUserDAO implements UserDAO {

    private static final ClassArrayKey JOB = ClassArrayKey.getInstance(new Class[]{User.class, Department.class, Post.class});
    private static final ClassArrayKey USER = ClassArrayKey.getInstance(new Class[]{User.class});
    private static final ClassArrayKey ROLE = ClassArrayKey.getInstance(new Class[]{CustomRole.class});

    private final PasswordValidator pv;

    DBUserDAO(PasswordValidator pv) {
        this.pv = pv;
    }

    private static DAOSession session() {
        return DBDAOControl.session();
    }

    private static Map fields(String name1, Object value1, String name2, Object value2) {
        return DBDAOControl.fields(name1, value1, name2, value2);
    }

    public User findByID(long id) throws Exception {
        return (User) session().load(User.class, id);
    }

    public User findByUserName(String username) throws Exception {
        return (User) DBDAOControl.first(session().listByFieldValues(User.class, fields("username", username, null, null)));
    }

    public User findByUserNameAndPassWord(String username, String password) throws Exception {
        if (password == null) {
            return null;
        }
        return (User) DBDAOControl.first(session().listByFieldValues(User.class, fields("username", username, "password", pv.encodePassword(password))));
    }

    public List findAll() throws Exception {
        return session().list(User.class);
    }

    public List findAllSortByUserName() throws Exception {
        List users = findAll();
        Collections.sort(users, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((User) o1).getUsername().compareTo(((User) o2).getUsername());
            }
        });
        return users;
    }

    public void save(User user) throws Exception {
        session().save(user);
    }

    public boolean deleteByID(long id) throws Exception {
        DAOSession session = session();
        session.deleteByFields(UserJob.class, fields("userId", Long.valueOf(id), null, null));
        session.deleteByFields(UserCustomRole.class, fields("userId", Long.valueOf(id), null, null));
        return session.deleteByPrimaryKey(User.class, id);
    }

    public boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception {
        User user = findByID(id);
        if (user == null) {
            return false;
        }
        user.setUsername(username);
        user.setPassword(password);
        user.setRealname(realname);
        user.setMobile(mobile);
        user.setEmail(email);
        return session().update(user);
    }

    public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception {
        User user = findByID(id);
        if (user == null) {
            return false;
        }
        user.setMale(male);
        user.setBirthday(birthday);
        user.setMobile(mobile);
        user.setEmail(email);
        return session().update(user);
    }

    public boolean updatePassword(long id, String password) throws Exception {
        User user = findByID(id);
        if (user == null) {
            return false;
        }
        user.setPassword(password);
        return session().update(user);
    }

    public Set getJobSet(long userId) throws Exception {
        Set set = new HashSet();
        List jobs = session().listByFieldValues(UserJob.class, fields("userId", Long.valueOf(userId), null, null));
        for (int i = 0; i < jobs.size(); i++) {
            set.add(jobRelation((UserJob) jobs.get(i)));
        }
        return set;
    }

    private static RelationObject jobRelation(UserJob job) {
        User user = new User();
        user.setId(job.userId);
        return RelationObject.getInstance(job.getId(), JOB, new DAOBean[]{user, new Department(job.departmentId), new Post(job.postId)}, false);
    }

    public Set getUserSet(long departmentId, long postId) throws Exception {
        Set set = new HashSet();
        List jobs = session().listByFieldValues(UserJob.class, fields("departmentId", Long.valueOf(departmentId), "postId", Long.valueOf(postId)));
        for (int i = 0; i < jobs.size(); i++) {
            User user = findByID(((UserJob) jobs.get(i)).userId);
            if (user != null) {
                set.add(user);
            }
        }
        return set;
    }

    public boolean addJob(long userId, RelationObject relation) throws Exception {
        long departmentId = ((Department) relation.getValue(Department.class)).getId();
        long postId = ((Post) relation.getValue(Post.class)).getId();
        Map key = fields("userId", Long.valueOf(userId), "departmentId", Long.valueOf(departmentId));
        key.put("postId", Long.valueOf(postId));
        if (!session().listByFieldValues(UserJob.class, key).isEmpty()) {
            return false;
        }
        UserJob job = new UserJob(userId, departmentId, postId);
        if (!session().save(job)) {
            return false;
        }
        relation.setId(job.getId());
        return true;
    }

    public boolean removeJob(long userId, RelationObject relation) throws Exception {
        Map key = fields("userId", Long.valueOf(userId), "departmentId", Long.valueOf(((Department) relation.getValue(Department.class)).getId()));
        key.put("postId", Long.valueOf(((Post) relation.getValue(Post.class)).getId()));
        return session().deleteByFields(UserJob.class, key);
    }

    public long removeJob(long jobId) throws Exception {
        UserJob job = (UserJob) session().load(UserJob.class, jobId);
        return job != null && session().deleteByPrimaryKey(UserJob.class, jobId) ? job.userId : -1;
    }

    public RelationObject updateJob(long jobId, long userId, long postId) throws Exception {
        UserJob job = (UserJob) session().load(UserJob.class, jobId);
        if (job == null) {
            return null;
        }
        RelationObject old = jobRelation(job);
        job.userId = userId;
        job.postId = postId;
        return session().update(job) ? old : null;
    }

    public boolean addSRole(long userId, CustomRole role) throws Exception {
        if (role == null || !getSRoleIds(userId).add(Long.valueOf(role.getId()))) {
            return false;
        }
        return session().save(new UserCustomRole(userId, role.getId()));
    }

    public boolean removeSRole(long userId, CustomRole role) throws Exception {
        return role != null && session().deleteByFields(UserCustomRole.class, fields("userId", Long.valueOf(userId), "customRoleId", Long.valueOf(role.getId())));
    }

    public Set getSRoleSet(long userId) throws Exception {
        Set set = new HashSet();
        for (Iterator it = getSRoleIds(userId).iterator(); it.hasNext(); ) {
            set.add(RelationObject.getInstance(-1, ROLE, new DAOBean[]{new CustomRole(((Long) it.next()).longValue())}, false));
        }
        return set;
    }

    private Set getSRoleIds(long userId) throws Exception {
        Set ids = new HashSet();
        List rows = session().listByFieldValues(UserCustomRole.class, fields("userId", Long.valueOf(userId), null, null));
        for (int i = 0; i < rows.size(); i++) {
            ids.add(Long.valueOf(((UserCustomRole) rows.get(i)).customRoleId));
        }
        return ids;
    }


    public Set findUserSetBySRoleId(long roleId, boolean single) throws Exception {
        Set set = new HashSet();
        List rows = session().listByFieldValues(UserCustomRole.class, fields("customRoleId", Long.valueOf(roleId), null, null));
        for (int i = 0; i < rows.size(); i++) {
            User user = findByID(((UserCustomRole) rows.get(i)).userId);
            if (user != null) {
                set.add(RelationObject.getInstance(user.getId(), USER, new DAOBean[]{user}, single));
            }
        }
        return set;
    }
}
