/*
 * Manages platform users through the user DAO from FSConfig and the in-memory UserCache, treating
 * the root manager kept in PrivilegeManager as a synthetic user whose id is the fixed value from
 * getSuperManagerID. Write operations go to the DAO first and only then patch the cache; if
 * patching throws, that user's cache entry (or the whole cache) is dropped so the cache does not
 * disagree with storage. Privilege, role and no-role-user reads come from UserCache, while lookups
 * by name, job sets, favorites and BI reports go to their DAOs. Several methods build JSON for the
 * front end: mail pickers, users grouped by department, role lists, device-filtered favorites and
 * the post-login home page address.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserControl {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static UserControl uc = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * there is no locking around the null check.
     */
    public static UserControl getInstance() {
        if (uc == null) {
            uc = new UserControl();
        }
        return uc;
    }


    /**
     * Id given to the synthetic root manager user; every method that branches on it compares
     * against this value, and because it is negative it also falls under the "userID < 0"
     * rejections whenever the root branch is not taken first.
     */
    public long getSuperManagerID() {
        return -999L;
    }

    /**
     * 从数据库中获取用户信息，获取的是用户的全部信息，用于用户安全设置判断。
     *
     * @param username 用户名
     * @param password 密码
     * @return 用户
     */
    public User getUser(String username, String password) throws Exception {
        // The root manager is checked before the DAO: its password is compared as stored in
        // PrivilegeManager, and a null or mismatching password gives null rather than falling
        // through to the DAO lookup.
        if (username != null && ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName())) {
            //超级管理员
            return password == null || !ComparatorUtils.equals(password, PrivilegeManager.getInstance().getRootManagerPassword()) ?
                    null :
                    getSysManagerUser();

        } else {
            //User 数据 安全设置中
            return StringUtils.isEmpty(username) ? null : FSConfig.getInstance().getControl().getUserDAO().findByUserNameAndPassWord(username, password);
        }
    }

    /**
     * 根据用户名得到用户信息
     */
    public User getByUserName(String userName) throws Exception {
        // The root name yields a freshly built root user with no password check; this is the
        // name-only lookup used when the caller has already authenticated.
        if (userName != null && ComparatorUtils.equals(userName, PrivilegeManager.getInstance().getRootManagerName())) {
            return getSysManagerUser();
        } else {
            return StringUtils.isEmpty(userName) ? null : FSConfig.getInstance().getControl().getUserDAO().findByUserName(userName);
        }
    }

    /**
     * 得到用户信息, (一般用户,系统管理员)
     */
    public User getUser(long userID) throws Exception {
        // Three cases: the root id returns the synthetic root user, any other negative id returns
        // null, and non-negative ids are served from UserCache rather than the DAO.
        if (userID == getSuperManagerID()) {
            return getSysManagerUser();
        } else if (userID < 0) {
            return null;
        } else {
            return UserCache.getUserById(userID);
        }
    }

    /**
     * 得到用户id
     */
    public Long getUser(String userName) throws Exception {
        // Overload on a String that returns an id, not a User: empty name gives null, the root
        // name gives the root id, and otherwise the DAO row's id or null when no such user exists.
        if (StringUtils.isEmpty(userName)) {
            return null;
        } else if (ComparatorUtils.equals(userName, PrivilegeManager.getInstance().getRootManagerName())) {
            return getSuperManagerID();
        } else {
            User user = FSConfig.getInstance().getControl().getUserDAO().findByUserName(userName);
            return user == null ? null : user.getId();
        }
    }

    /**
     * 用户登录，缓存用户信息
     */
    public void login(long userID) throws Exception {
        // Loads the user's data into UserCache; logout removes the same entry.
        UserCache.cache(userID);
    }

    public void logout(long id) {
        UserCache.removeCache(id);
    }

    /**
     * 添加用户
     */
    public boolean addUser(User user) throws Exception {
        // Rejects null and any attempt to create a user whose name equals the root manager's name,
        // so the root account cannot be shadowed by a stored user.
        if (user == null || ComparatorUtils.equals(getInstance().getSysManagerUser().getUsername(), user.getUsername())) {
            return false;
        }
        // The password is encoded before saving, so the DAO only ever stores the encoded form that
        // updatePassword later compares against.
        String encodedPassword = encodePassword(user.getPassword());
        user.setPassword(encodedPassword);
        FSContext.setUseingFS();

        // Forcing the id to -1 before save makes the id after save the success signal: a
        // non-negative id means the DAO assigned one.
        user.setId(-1);
        FSConfig.getInstance().getControl().getUserDAO().save(user);
        long userId = user.getId();
        // A new user has no department or role yet, so besides being cached it is added to the
        // no-role set that findAllAuthUser shows to non-root viewers.
        if (userId >= 0) {
            UserCache.cache(userId);
            UserCache.addNoRoleUser(userId);
        }
        return user.getId() >= 0;
    }

    /**
     * 删除用户
     */
    public boolean deleteUser(long userId) throws Exception {
        if (userId < 0) {
            return false;
        }

        // The row is read before deletion because the username is needed afterwards to clear the
        // mobile login-limit entry.
        User user = FSConfig.getInstance().getControl().getUserDAO().findByID(userId);
        if (user == null) {
            return false;
        }
        String deleteUserName = user.getUsername();
        boolean res = FSConfig.getInstance().getControl().getUserDAO().deleteByID(userId);
        if (res) {
            deleteMobileAuthLimitUser(deleteUserName);
            // If removing the single cache entry throws, the whole cache is cleared so no deleted
            // user lingers in it.
            try {
                UserCache.removeCache(userId);
            } catch (Exception e) {
                UserCache.removeAllCache();
            }
        }
        return res;
    }

    /**
     * 更新用户验证信息
     */
    public boolean updateUserAuthInfo(User user) throws Exception {
        // Fields are read up front; username and realname must be non-blank and the id
        // non-negative, as checked by isValidateUser which returns true for invalid input.
        long userId = user.getId();
        String username = user.getUsername();
        String password = user.getPassword();
        String realName = user.getRealname();
        String email = user.getEmail();
        String mobile = user.getMobile();

        // 验证User
        if (isValidateUser(userId, username, realName)) {
            return false;
        }

        // Runs before the cache refresh, because it looks up the user's current stored name to
        // find the old key in the mobile login-limit map.
        updateMobileAuthLimitUserInfo(userId, username, realName);

        // A null password stays null through encodePassword; otherwise the cache receives the
        // encoded value.
        String encodedPassword = encodePassword(password);

        return UserCache.refreshCacheInfo(userId, username, encodedPassword, realName, mobile, email);
    }

    /**
     * 更新移动端的账户登录限制的用户信息
     *
     * @param newRealname
     */
    public void updateMobileAuthLimitUserInfo(long userID, String newUsername, String newRealname) throws Exception {
        // Only acts when a mobile login limit is configured (value above zero).
        if (FSConfig.getInstance().getMobileUserAuthLimit() > 0) {
            // 更新Auth Limit信息
            JSONObject mobileUserAuth = FSConfig.getInstance().getMobileUserAuth();
            // Reads the current username from the DAO; this assumes the id exists, since a missing
            // row would leave nothing to call getUsername on.
            String username = FSConfig.getInstance().getControl().getUserDAO().findByID(userID).getUsername();
            // Only users already listed are updated. Example: renaming "a" to "b" removes key "a"
            // and puts "b" mapped to the new real name; if the name is unchanged, the existing key
            // is simply overwritten with the new real name.
            if (mobileUserAuth.has(username)) {
                if (!ComparatorUtils.equals(username, newUsername)) {
                    mobileUserAuth.remove(username);
                }
                mobileUserAuth.put(newUsername, newRealname);
            }
        }
    }

    /**
     * 删除移动端的账户登录限制的用户信息
     */
    public void deleteMobileAuthLimitUser(String username) throws Exception {
        // Removing the entry is skipped entirely when no mobile login limit is configured.
        if (FSConfig.getInstance().getMobileUserAuthLimit() > 0) {
            FSConfig.getInstance().getMobileUserAuth().remove(username);
        }
    }

    /**
     * 修改用户的个人信息
     *
     * @return 是否修改成功
     */
    public boolean updateUserPersonalInfo(User user) throws Exception {

        // The root user's personal data lives in PrivilegeManager, so it is set there and the
        // manager is written back as a resource for the change to persist.
        if (user.getId() == getInstance().getSuperManagerID()) {
            PrivilegeManager.getInstance().setUserInfo(user.getRealname(), user.getBirthday(), user.isMale(), user.getMobile(), user.getWorkphone(), user.getEmail());
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            return true;
        } else if (user.getId() < 0) {
            return false;
        } else {
            // Ordinary users are updated in the DAO with gender, birthday, mobile and email; the
            // realname and workphone fields of the passed user are not written on this path.
            return FSConfig.getInstance().getControl().getUserDAO().update(user.getId(), user.isMale(), user.getBirthday(), user.getMobile(), user.getEmail());
        }
    }

    /**
     * 更新用户密码
     */
    public boolean updatePassword(long userId, String oldPassword, String newPassword) throws Exception {

        // The root branch requires the old password to match the stored root password as-is; the
        // new one is stored unencoded. Example: root id with a wrong old password skips this
        // branch, then hits "userId < 0" because -999 is negative, and returns false.
        if (userId == getSuperManagerID() && ComparatorUtils.equals(oldPassword, PrivilegeManager.getInstance().getRootManagerPassword())) {
            PrivilegeManager.getInstance().setRootManagerPassword(newPassword);
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            return true;
        } else if (userId < 0) {
            return false;
        } else {
            // Ordinary users are read from UserCache, and the old password is encoded before
            // comparing with the stored encoded value; a mismatch or a missing user throws instead
            // of returning false.
            User u = getUser(userId);
            if (u != null) {
                String dataPassword = u.getPassword();
                String oldPwdMD5 = encodePassword(oldPassword);
                if (ComparatorUtils.equals(oldPwdMD5, dataPassword)) {
                    String newPwdMD5 = encodePassword(newPassword);
                    return FSConfig.getInstance().getControl().getUserDAO().updatePassword(userId, newPwdMD5);
                }
                throw new RuntimeException("Password is not right!");
            }
            throw new RuntimeException("User not exist!");
        }
    }

    /**
     * 密码编码
     */
    public String encodePassword(String password) {
        // Null passes through as null so callers can forward an absent password; non-null values
        // are encoded by the configured privilege component.
        if (password == null) {
            return null;
        }
        return FSConfig.getInstance().getControl().getPv().encodePassword(password);
    }


    /**
     * 取得用户所扮演的所有自定义角色名
     */
    public FArray getAllSRoleNames(long userId) throws Exception {
        // Names are collected in the iteration order of the role set from getSRoles, which is
        // never null.
        Set allSRoles = getSRoles(userId);
        FArray nameArray = new FArray();
        if (allSRoles != null) {
            for (Iterator it = allSRoles.iterator(); it.hasNext(); ) {
                CustomRole sRole = (CustomRole) it.next();
                nameArray.add(sRole.getRolename());
            }
        }
        return nameArray;
    }

    /**
     * 查找所有用户
     */
    public List findAllUser() throws Exception {
        // Sorted by username in the DAO; findAllUserWithoutSort below returns the DAO's unsorted
        // list.
        return FSConfig.getInstance().getControl().getUserDAO().findAllSortByUserName();
    }

    public List findAllUserWithoutSort() throws Exception {

        return FSConfig.getInstance().getControl().getUserDAO().findAll();
    }

    /**
     * 获取所有邮箱 经过排序
     *
     * @param showName 是否需要显示用户姓名
     * @return 邮箱
     */
    public JSONArray getAllMailUser(Boolean showName) throws Exception {
        // Each entry is {"text", "value"} where value is the email. Users with a blank email are
        // skipped entirely.
        JSONArray cfgerMailArr = new JSONArray();
        List users = findAllUser();
        for (int i = 0; i < users.size(); i++) {
            User u = (User) users.get(i);
            if (StringUtils.isNotBlank(u.getEmail())) {
                JSONObject jo = new JSONObject();
                // With showName true the label is realname followed by the username in
                // parentheses, e.g. real name R and username u give "R(u)"; otherwise just the
                // username.
                if (showName) {
                    jo.put("text", u.getRealname() + "(" + u.getUsername() + ")");
                } else {
                    jo.put("text", u.getUsername());
                }
                jo.put("value", u.getEmail());
                cfgerMailArr.put(jo);
            }
        }
        return cfgerMailArr;
    }

    /**
     * 获取所有邮箱 经过排序
     * 不显示名字
     *
     * @return 邮箱
     */
    public JSONArray getAllMailUser() throws Exception {
        // Convenience overload that always hides real names.
        return getAllMailUser(false);
    }

    /**
     * 查找全部授权用户，即超级管理员可看到所有用户，一般用户在"安全管理"->"用户"里只能看到其所属部门，职位，自定义角色的相关用户。
     */
    public List findAllAuthUser(long loginUserID) throws Exception {
        // Root sees the full sorted list; everyone else gets a filtered copy built below.
        List all = findAllUser();
        if (loginUserID == getSuperManagerID()) {
            return all;
        }

        List list = new ArrayList();

        if (all != null) {
            Set authUsers = new HashSet();

            // 公司角色授权用户集合
            Set privileges = getAllDepAndCRolePrivilege(loginUserID);
            Iterator privilegeIterator = privileges.iterator();
            while (privilegeIterator.hasNext()) {
                RoleDepAndCRolePrivilege rdcp = (RoleDepAndCRolePrivilege) privilegeIterator.next();

                authUsers.addAll(findAllRoleUsers(rdcp));
            }

            // 无部门或角色用户
            authUsers.addAll(getNoRoleUsers());

            // 取两个集合的交集
            Iterator iterator = all.iterator();
            // Walking the sorted full list and keeping members of the set preserves the username
            // order; if the DAO returned null, an empty list comes back instead.
            while (iterator.hasNext()) {
                User user = (User) iterator.next();
                if (authUsers.contains(user)) {
                    list.add(user);
                }
            }
        }

        return list;
    }

    /**
     * 查找角色下授权用户
     *
     * @param privilege 角色
     * @return 下属用户
     */
    protected Set<User> findAllRoleUsers(RoleDepAndCRolePrivilege privilege) throws Exception {
        // Type 1 means a department and type 2 a custom role; any other type yields an empty set.
        Set<User> authUsers = new HashSet<User>();
        //部门
        if (privilege.getType() == 1) {
            Department d = DepartmentControl.getInstance().getDepartment(privilege.getDeporcroleid());
            if (d != null) {
                // The local set is replaced by the department's own user set rather than copied
                // into it; a missing department leaves the empty set.
                authUsers = DepartmentControl.getInstance().getUsers(d.getId());
            }
        }
        //自定义角色
        else if (privilege.getType() == 2) {
            // The boolean argument is passed through to CustomRoleControl; each relation's User
            // value is added.
            for (RelationObject ro : CustomRoleControl.getInstance().getUsers(privilege.getDeporcroleid(), true)) {
                authUsers.add((User) ro.getValue(User.class));
            }
        }

        return authUsers;
    }

    /**
     * 获取无角色用户
     *
     * @return 无角色用户
     */
    protected Set<User> getNoRoleUsers() throws Exception {
        // Read straight from UserCache, which addUser and the job/role methods keep updated.
        return UserCache.getNoRoleUsers();
    }

    /**
     * 查找全部用户的信息，包括按部门分组的用户和无部门用户。
     */
    public JSONArray getAllUserInfo4D() throws Exception {
        JSONArray jsonArray = new JSONArray();
        List allUsers = findAllUser();
        // Map keys are the department ids taken from each job relation, values the set of users in
        // that department; initial capacity 32 just presizes the map.
        Map depUsers = new HashMap(32);
        Set noDepUsers = new HashSet();
        if (allUsers != null) {
            int size = allUsers.size();
            for (int i = 0; i < size; i++) {
                User user = (User) allUsers.get(i);
                // The root user is left out of both groups.
                if (user.getId() != getSuperManagerID()) {
                    Set daoJobs = getJobs(user.getId());
                    boolean noDepAndPost = true;
                    if (daoJobs != null) {
                        Iterator iterator = daoJobs.iterator();
                        // A user with several jobs appears under each of its departments; having
                        // at least one job, even with a null job set treated as none, decides
                        // between grouped and no-department.
                        while (iterator.hasNext()) {
                            noDepAndPost = false;
                            RelationObject relation = (RelationObject) iterator.next();
                            Set depUserSet = (Set) depUsers.get(relation.getValue(Department.class));
                            if (depUserSet == null) {
                                depUserSet = new HashSet();
                                depUsers.put(relation.getValue(Department.class), depUserSet);
                            }
                            depUserSet.add(user);
                        }
                    }
                    if (noDepAndPost) {
                        noDepUsers.add(user);
                    }
                }
            }
        }
        // Department groups are appended first, in hash-map order, followed by one trailing
        // "No-Department" group when such users exist.
        dealWithDepartmentUser(jsonArray, depUsers);
        dealWithNoDepUser(jsonArray, noDepUsers);
        return jsonArray;
    }

    /**
     * 返回用户的部门和岗位的中间数据
     */
    public Set getJobs(long userID) throws Exception {
        // Negative ids, including the root id, return null instead of querying the DAO; callers
        // such as getAllUserInfo4D and getUserDP check for that null.
        if (userID < 0) {
            return null;
        }

        return FSConfig.getInstance().getControl().getUserDAO().getJobSet(userID);
    }

    /**
     * 返回与参数部门和岗位有关的用户
     */
    public Set getDepartPostUsers(long departmentID, long postID) throws Exception {
        // Both ids must be non-negative; otherwise null, not an empty set.
        if (departmentID < 0 || postID < 0) {
            return null;
        }

        return FSConfig.getInstance().getControl().getUserDAO().getUserSet(departmentID, postID);
    }

    /**
     * 取人员的第一个部门名称
     */
    public String getCacheDepart(long userID) throws Exception {
        if (userID < 0) {
            return null;
        }
        // Only the first relation in the set's iteration order is used; there is no null check on
        // the job set, so this relies on getJobs returning a set for a non-negative id.
        Set daoJobs = getJobs(userID);
        Iterator iterator = daoJobs.iterator();
        if (iterator.hasNext()) {
            RelationObject relation = (RelationObject) iterator.next();
            return DepartmentControl.getInstance().getDepartmentShowName(((Long) relation.getValue(Department.class)).longValue());
        }
        return null;
    }

    /**
     * 得到用户的部门和岗位
     */
    public FArray getUserDP(long userId) throws Exception {
        Set daoJobs = getJobs(userId);
        if (daoJobs != null) {
            Iterator iterator = daoJobs.iterator();
            FArray array = new FArray();
            while (iterator.hasNext()) {
                JSONObject jo = new JSONObject();
                RelationObject relation = (RelationObject) iterator.next();
                // Department names are joined with "," by getDepartmentShowName; a relation is
                // dropped if either its department name or post name resolves to null.
                String departments = DepartmentControl.getInstance().getDepartmentShowName(((Long) relation.getValue(Department.class)).longValue(), ",");
                if (departments != null) {
                    String jobTitle = PostControl.getInstance().getPostName((Long) relation.getValue(Post.class));
                    if (jobTitle != null) {
                        jo.put("departments", departments);
                        jo.put("jobTitle", jobTitle);
                        array.add(jo);
                    }
                }
            }
            // An empty result is reported as null rather than an empty array, so callers test for
            // null.
            return array.length() > 0 ? array : null;
        }
        return null;
    }

    /**
     * 为用户增加部门和岗位
     */
    public long addDepartmentAndPost2User(long userID, long departmentID, long postID) throws Exception {
        if (userID < 0) {
            return -1;
        }

        // The job is stored as a relation pairing the department and the post; its id, assigned
        // when the DAO adds it, is the return value, with -1 for a negative user id or a failed
        // add.
        RelationObject relation = RelationObject.getInstance(new DAOBean[]{new Department(departmentID), new Post(postID)});
        if (FSConfig.getInstance().getControl().getUserDAO().addJob(userID, relation)) {
            //员工获得了部门，从没部门员工set中删除
            try {
                // Gaining a job takes the user out of the no-role set; if either cache step
                // throws, the user's cache entry is dropped instead of left half-updated.
                UserCache.cacheJob(userID, departmentID, postID);
                UserCache.removeNoRoleUser(userID);
            } catch (Exception e) {
                UserCache.removeCache(userID);
            }

        } else {
            return -1;
        }

        return relation.getId();
    }

    /**
     * 删除用户与部门
     */
    public boolean removeDepartmentAndPost2User(long userID, long departmentID, long postID) throws Exception {
        // All three ids must be non-negative before the DAO is asked to remove the department/post
        // pair.
        if (departmentID < 0 || postID < 0) {
            return false;
        }

        if (userID < 0) {
            return false;
        }

        RelationObject relation = RelationObject.getInstance(new DAOBean[]{new Department(departmentID), new Post(postID)});
        if (!FSConfig.getInstance().getControl().getUserDAO().removeJob(userID, relation)) {
            return false;
        } else {
            try {
                // After removal the cached job list is reloaded and the user is put back into the
                // no-role set if nothing else remains.
                UserCache.refreshCacheJob(userID);
                UserCache.checkAndAddNoRoleUser(userID);
            } catch (Exception e) {
                UserCache.removeCache(userID);
            }

        }

        return true;
    }

    /**
     * 删除用户与部门
     */
    public boolean removeDepartmentAndPost2User(long dpID) throws Exception {
        if (dpID < 0) {
            return false;
        }

        // Removal by relation id; the DAO returns the owning user's id, or a negative value when
        // nothing was removed, which maps to false.
        long userDep = FSConfig.getInstance().getControl().getUserDAO().removeJob(dpID);
        if (userDep >= 0) {
            try {
                UserCache.refreshCacheJob(userDep);
                UserCache.checkAndAddNoRoleUser(userDep);
            } catch (Exception e) {
                UserCache.removeCache(userDep);
            }

            //假如是用户的最后一个部门岗位, 需要判断用户是否因该是在无角色用户中
        } else {
            return false;
        }

        return true;
    }

    /**
     * 修改用户部门
     */
    public boolean updateDepartmentAndPost2User(long userId, long newDepId, long newPostId) throws Exception {

        // isValidateDepUser returns true only when all three ids are non-negative, so any negative
        // id returns false before the DAO is touched.
        if (!isValidateDepUser(userId, newDepId, newPostId)) {
            return false;
        }
        // A null relation from updateJob means the update failed; otherwise its User and
        // Department values are read below to decide which cache entries to refresh.
        RelationObject relation = FSConfig.getInstance().getControl().getUserDAO().updateJob(userId, newDepId, newPostId);

        if (relation != null) {
            long oldUserId = (Long) relation.getValue(User.class);
            long oldDepartmentId = (Long) relation.getValue(Department.class);

            //用户发生变化
            if (oldUserId != newDepId) {
                // Each cache update is wrapped separately so a failure only drops the cache entry
                // for the id involved.
                try {
                    UserCache.refreshCacheJob(oldUserId);
                } catch (Exception e) {
                    UserCache.removeCache(oldUserId);
                }

                try {
                    UserCache.cacheJob(newDepId, oldDepartmentId, newPostId);
                } catch (Exception e) {
                    UserCache.removeCache(newDepId);
                }
            } else {
                try {
                    UserCache.refreshCacheJob(newDepId);
                } catch (Exception e) {
                    UserCache.removeCache(newDepId);
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * 得到用户的所有自定义角色
     */
    public Set getSRoles(long userID) throws Exception {
        //缓存中拿数据
        Set temp = UserCache.getSRoles(userID);
        // Never returns null: a missing cache entry becomes a new empty set.
        if (temp == null) {
            return new HashSet();
        } else {
            return temp;
        }
    }

    /**
     * 添加用户自定义角色
     */
    public boolean addSRole(long userID, long roleID) throws Exception {
        if (userID < 0) {
            return false;
        }
        // The role is fetched by id and handed to the DAO; the cache is only updated after the DAO
        // reports success.
        CustomRole sr = CustomRoleControl.getInstance().getCustomRole(roleID);
        if (FSConfig.getInstance().getControl().getUserDAO().addSRole(userID, sr)) {
            //缓存中增加解决
            try {
                // If caching the new role throws, the user's cache entry is dropped rather than
                // left without the role.
                UserCache.cacheSRole(userID, sr);
            } catch (Exception e) {
                UserCache.removeCache(userID);
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * 删除用户自定义角色
     */
    public boolean removeSRole(long userID, long roleID) throws Exception {
        if (userID < 0) {
            return false;
        }
        // Mirror of addSRole: DAO removal first, then the cached role; false when the DAO removal
        // fails.
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleID);
        if (FSConfig.getInstance().getControl().getUserDAO().removeSRole(userID, role)) {
            //缓存中删除，失败则清除该用户缓存
            try {
                UserCache.removeCacheSRole(userID, role);
            } catch (Exception e) {
                UserCache.removeCache(userID);
            }

        } else {
            return false;
        }

        return true;
    }


    /**
     * 获取用户拥有的所有权限
     * 所有功能权限
     */
    public Set getAllEntryPrivileges(long userId) throws Exception {
        // These getters and the has* checks below read from UserCache only and do not hit the DAO.
        return UserCache.getAllEntryPrivileges(userId);
    }

    /**
     * 模板权限
     */
    public Set getAllTemplatePrivileges(long loginId) throws Exception {
        return UserCache.getAllTemplatePrivileges(loginId);
    }

    /**
     * 所有的自定义角色，公司角色（或者部门和角色）
     */
    public JSONArray getAllDepAndCRoleInfo(long userId) throws Exception {
        // This branch compares the id with the super custom-role id from CustomRoleControl and
        // returns every company role followed by every custom role.
        if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()) {
            // 超级管理员
            JSONArray companyRoleArr = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
            JSONArray customRoleInfo = CustomRoleControl.getInstance().getAllCustomRoleInfo();
            for (int i = 0, len = customRoleInfo.length(); i < len; i++) {
                companyRoleArr.put(customRoleInfo.get(i));
            }

            return companyRoleArr;
        } else {
            JSONArray jsonArray = new JSONArray();
            // Each privilege adds entries independently, so overlapping privileges can put the
            // same role into the result more than once.
            Set depAndCRolePrivileges = getAllDepAndCRolePrivilege(userId);
            for (Iterator it = depAndCRolePrivileges.iterator(); it.hasNext(); ) {
                RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) it.next();
                // 全部公司角色
                if (privilege.getDeporcroleid() == -1 &&
                        privilege.getType() == 0) {
                    JSONArray companyRoleArr = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
                    for (int i = 0, len = companyRoleArr.length(); i < len; i++) {
                        jsonArray.put(companyRoleArr.get(i));
                    }
                // 全部自定义角色
                } else if (privilege.getDeporcroleid() == -2 &&
                        privilege.getType() == 0) {
                    JSONArray customRoleInfo = CustomRoleControl.getInstance().getAllCustomRoleInfo();
                    for (int i = 0, len = customRoleInfo.length(); i < len; i++) {
                        jsonArray.put(customRoleInfo.get(i));
                    }
                // 部门
                } else if (privilege.getType() == 1) {
                    // For a department privilege every company role of that department is emitted,
                    // enriched with the department and post names; roles whose names cannot be
                    // resolved are skipped.
                    List companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
                    for (int i = 0, len = companyRoles.size(); i < len; i++) {
                        CompanyRole companyRole = (CompanyRole) companyRoles.get(i);
                        if (companyRole.getDepartmentId() == privilege.getDeporcroleid()) {
                            JSONObject json = companyRole.createJSONConfig();
                            String departName = DepartmentControl.getInstance()
                                    .getDepartmentShowName(companyRole.getDepartmentId(), ",");
                            String postName = PostControl.getInstance().getPostName(companyRole.getPostId());
                            if (departName == null || postName == null) {
                                continue;
                            }
                            json.put("departmentname", departName);
                            json.put("postname", postName);
                            jsonArray.put(json);
                        }
                    }
                // 自定义角色
                } else if (privilege.getType() == 2) {
                    // A custom-role privilege whose role no longer exists is skipped.
                    CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(privilege.getDeporcroleid());
                    if (customRole == null) {
                        continue;
                    }
                    jsonArray.put(customRole.createJSONConfig());
                }
            }
            return jsonArray;
        }

    }

    /**
     * 模块权限
     */
    public Set getAllModulePrivileges(long loginId) throws Exception {
        return UserCache.getAllModulePrivileges(loginId);
    }

    /**
     * 首页权限
     */
    public Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long loginId) throws Exception {
        return UserCache.getAllHomePagePrivileges(loginId);
    }

    /**
     * 数据连接权限
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long loginId) throws Exception {
        return UserCache.getAllDataConnectionPrivileges(loginId);
    }

    /**
     * 数据连接权限的名字
     */
    public Set<String> getAllDataConnectionPrivilegeNames(long loginId) throws Exception {
        // Only the names are kept, so privileges sharing a name collapse into one entry.
        Set<RoleDataConnectionPrivilege> set = UserCache.getAllDataConnectionPrivileges(loginId);
        Set<String> hashSet = new HashSet<String>();
        for (RoleDataConnectionPrivilege privilege : set) {
            hashSet.add(privilege.getName());
        }
        return hashSet;
    }

    /**
     * 判断用户有没有某个模块的使用权限
     */
    public boolean hasModulePrivilege(long userID, long moduleID) {
        return UserCache.containModulePrivilege(userID, moduleID);
    }

    /**
     * 判断用户有没有某个首页权限
     */
    public boolean hasHomePagePrivilege(long userID, long pageID) {
        return UserCache.containHomePagePrivilege(userID, pageID);
    }

    /**
     * 判断用户有没有某个功能的使用权限
     */
    public boolean hasPlatePrivilege(long userID, long moduleID, String name) {
        return UserCache.containPlatePrivilege(userID, moduleID, name);
    }

    /**
     * 判断用户有没有某项功能的使用权限
     *
     * @param userID  用户id
     * @param type    Entry类型
     * @param entryId 目录的id
     * @return 是否有
     */
    public boolean hasEntryPrivilege(long userID, int type, long entryId) {
        return UserCache.containEntryPrivilege(userID, type, entryId);
    }

    /**
     * 获取用户的收藏夹
     */
    public List getFavoriteNodes(long userID) throws Exception {
        // The root user's favorites live in the system-manager store; other negative ids give
        // null, and the rest come from the favorite DAO.
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysFavoriteNodes();
        } else if (userID < 0) {
            return null;
        }
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
    }

    public List getBIReportNodes(long userID) throws Exception {
        // Same routing as getFavoriteNodes, but for BI report nodes.
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodes();
        } else if (userID < 0) {
            return null;
        }
        return FSConfig.getInstance().getControl().getBIReportDAO().findByUserID(userID);
    }

    /**
     * 查找所有分享给自己的仪表盘模板
     *
     * @param userId 用户id
     * @return 仪表盘模板
     */
    public List getBIReportNodesShared2UserId(long userId) throws Exception {
        // The root user never receives shared reports and gets an immutable empty list; other
        // negative ids give null.
        if (userId == getSuperManagerID()) {
            return Collections.EMPTY_LIST;
        } else if (userId < 0) {
            return null;
        }
        long[] templateIds = FSConfig.getInstance().getControl().getBISharedReportDAO().findTemplateIdsByUserId(userId);
        List ret = new ArrayList();
        // Template ids whose report can no longer be found are silently left out.
        for (int i = 0; i < templateIds.length; i++) {
            BIReportNode node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(templateIds[i]);
            if (node != null) {
                ret.add(node);
            }
        }
        return ret;
    }

    public JSONArray getFavoriteNodesInfo(long userID, long deviceConst) throws Exception {
        JSONArray fnList = new JSONArray();
        // Each item is {"id": favorite id, "entry": entry JSON}; favorites whose entry is missing
        // or that fail the device check are dropped.
        List fns = getFavoriteNodes(userID);

        if (fns != null) {
            for (int i = 0, size = fns.size(); i < size; i++) {
                FavoriteNode fn = (FavoriteNode) fns.get(i);
                Entry entry = EntryControl.getInstance().getEntry(fn.getType(), fn.getEntryid());
                if (entry == null) {
                    continue;
                }
                JSONObject fovjobj = entry.createJSONConfig();
                if (!checkFavoriteNodeToAdd(fovjobj, deviceConst)) {
                    continue;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", fn.getId());
                jsonObject.put("entry", fovjobj);

                fnList.put(jsonObject);
            }
        }
        return fnList;
    }

    /**
     * 检查是否需要增加到收藏夹
     * 主要是检查entry配置里的mobileDeviceConfig、parentDeviceConfig
     *
     * @param fovjobj     单个收藏夹
     * @param deviceConst 设备信息
     * @return true则显示收藏夹，否则不显示
     */
    private boolean checkFavoriteNodeToAdd(JSONObject fovjobj, long deviceConst) throws JSONException {
        // With a device config present, the entry's mobile config, its parent's config and the
        // caller's device bits are ANDed. Example: 6 & 3 & 2 = 2, so shown; 6 & 3 & 1 = 0, so
        // hidden. Without a config, only bit 0 of deviceConst decides.
        boolean isAdd = true;
        if (fovjobj.has("mobileDeviceConfig")) {
            //相与若为零，即是没有权限
            long result = fovjobj.getLong("mobileDeviceConfig") & fovjobj.getLong("parentDeviceConfig") & deviceConst;
            if (result == 0) {
                isAdd = false;
            }
        } else if ((1L & deviceConst) == 0) {
            // 没有设备配置时只看最低位
            isAdd = false;
        }
        return isAdd;
    }

    public long addFavoriteNode(long userID, int type, long entryId) throws Exception {
        // The root path saves into the system store without checking entryId; ordinary users need
        // non-negative user and entry ids, else -1.
        if (userID == getSuperManagerID()) {
            FavoriteNode fn = new FavoriteNode(userID, type, entryId);
            SystemManagerFavoriteAndADHOC.getInstance().saveFavoriteNode(fn);
            return fn.getId();
        } else if (userID < 0 || entryId < 0) {
            return -1;
        }

        FavoriteNode fn = new FavoriteNode(userID, type, entryId);
        // The id is reset to -1 so the id after save reflects what the DAO assigned.
        fn.setId(-1);
        FSConfig.getInstance().getControl().getFavoriteNodeDAO().save(fn);
        return fn.getId();
    }

    public boolean deleteFavoriteNode(long userID, long favID) throws Exception {
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().deleteFavoriteNodeById(favID);
        } else if (userID < 0) {
            return false;
        }
        // The favorite is deleted only if it appears among this user's own favorites, so one user
        // cannot delete another user's favorite by id.
        List fns = FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
        if (fns == null) {
            return false;
        }
        for (int i = 0, size = fns.size(); i < size; i++) {
            FavoriteNode fn = (FavoriteNode) fns.get(i);
            if (fn != null && fn.getId() == favID) {
                return FSConfig.getInstance().getControl().getFavoriteNodeDAO().deleteByID(favID);
            }
        }
        return false;
    }

    /**
     * 超级管理员
     *
     * @return 根据 PrivilegeManager里保存的的ROOT 信息封装成User对象
     */
    private User getSysManagerUser() {
        // Built fresh on each call from the root data in PrivilegeManager, including its stored
        // password, and stamped with the root id.
        User sysManager = new User(PrivilegeManager.getInstance().getRootManagerName(),
                PrivilegeManager.getInstance().getRootManagerPassword(),
                PrivilegeManager.getInstance().getRootManagerRealname(),
                PrivilegeManager.getInstance().getRootManagerBirthday(),
                PrivilegeManager.getInstance().isRootManagerMale(),
                PrivilegeManager.getInstance().getRootManagerMobile(),
                PrivilegeManager.getInstance().getRootManagerWorkphone(),
                PrivilegeManager.getInstance().getRootManagerEmail());
        sysManager.setId(getSuperManagerID());
        return sysManager;
    }


    /*用户是否拥有请求的角色或者是否属某个指定部门*/
    private boolean hasUserPrivilege(Set<RoleDepAndCRolePrivilege> rpSet, User u) throws Exception {
        // Returns true on the first privilege that matches: for a department, a "userid" entry in
        // the department's user/post info equal to the user's id; for a custom role, membership of
        // the id in the role's user-id set.
        long userId = u.getId();
        Iterator<RoleDepAndCRolePrivilege> it = rpSet.iterator();
        while (it.hasNext()) {
            RoleDepAndCRolePrivilege rdPrivilege = (RoleDepAndCRolePrivilege) it.next();
            if (rdPrivilege.getType() == 1) {
                Department dep = DepartmentControl.getInstance().getDepartment(rdPrivilege.getDeporcroleid());
                if (dep != null) {
                    JSONArray arr = DepartmentControl.getInstance().getUserAndPostsInfo(dep.getId());
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        //检查用户是否属于该部门
                        if (arr.getJSONObject(i).getLong("userid") == userId) {
                            return true;
                        }
                    }
                }
            }
            //自定义角色
            else if (rdPrivilege.getType() == 2) {
                Set senSet = CustomRoleControl.getInstance().getUsersID(rdPrivilege.getDeporcroleid());
                if (senSet.contains(new Long(u.getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /*检查是否是无角色的用户*/
    private boolean isNoDeptOrRoleUser(User user) throws Exception {
        long userID = user.getId();
        // A user counts as role-less only when both the cached company-role ids and the
        // custom-role names are empty.
        Set crIDset = getAllCompanyRoleIDs(userID);
        FArray sroleNameArr = getAllSRoleNames(userID);
        //既没有公司角色，也没有自定义角色
        return (crIDset.isEmpty() && sroleNameArr.length() == 0) ? true : false;
    }

    /*用户id、用户名或姓名无效时返回true*/
    private boolean isValidateUser(long userId, String username, String realname) {
        return userId < 0 || StringUtils.isBlank(username) || StringUtils.isBlank(realname);
    }

    /**
     * 获取公司角色
     *
     * @param userId 用户
     * @return 用户所关联的所有公司角色ID
     */
    public Set<Long> getAllCompanyRoleIDs(long userId) throws Exception {
        return UserCache.getAllCompanyRoleIDs(userId);
    }


    /*验证departmentAndPost*/
    private boolean isValidateDepUser(long userId, long depId, long postId) {
        // Returns true when all ids are valid, the opposite sense of isValidateUser.
        return userId >= 0 && depId >= 0 && postId >= 0;
    }

    //增加depname
    private void dealWithDepartmentUser(JSONArray jsonArray, Map map) throws JSONException {
        // Emits one {"departmentname", "users"} object per map entry; each user becomes {"id",
        // "text"} with the username as text.
        Iterator it = map.entrySet().iterator();

        while (it.hasNext()) {
            JSONObject jo = new JSONObject();
            Map.Entry entry = (Map.Entry) it.next();
            jo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(((Long) entry.getKey()).longValue()));
            Set userSet = (Set) entry.getValue();
            if (userSet != null) {
                JSONArray jsonArr = new JSONArray();
                jo.put("users", jsonArr);
                Iterator ite = userSet.iterator();
                while (ite.hasNext()) {
                    User user = (User) ite.next();
                    JSONObject userJo = new JSONObject();
                    userJo.put("id", user.getId());
                    userJo.put("text", user.getUsername());
                    jsonArr.put(userJo);
                }
            }
            jsonArray.put(jo);
        }
    }

    /*获得部门和自定义角色权限*/
    private Set getAllDepAndCRolePrivilege(long userId) throws Exception {
        // Privileges come from UserCache; findAllAuthUser and getAllDepAndCRoleInfo both iterate
        // this set.
        return UserCache.getAllDepAndCRolePrivileges(userId);
    }

    /*处理没有部门的用户*/
    private void dealWithNoDepUser(JSONArray jsonArray, Set userSet) throws JSONException {
        Iterator iterator = userSet.iterator();

        // The localized "No-Department" group is only appended when at least one user lacks a
        // department.
        if (iterator.hasNext()) {
            JSONObject jo = new JSONObject();
            jo.put("departmentname", Inter.getLocText("No-Department"));
            JSONArray jsonArr = new JSONArray();
            jo.put("users", jsonArr);
            while (iterator.hasNext()) {
                User user = (User) iterator.next();
                JSONObject userJo = new JSONObject();
                userJo.put("id", user.getId());
                userJo.put("text", user.getUsername());
                jsonArr.put(userJo);
            }
            jsonArray.put(jo);
        }
    }

    /**
     * 登录成功后的跳转路径
     *
     * @param userId     id
     * @param isBIorFS   bi的还是fs的
     * @param originURL  原 URL
     * @return 默认跳转路径
     */
    public String getHomePageURL(long userId, boolean isBIorFS, String originURL) throws Exception {
        // Starts from the configured default home page and, for everyone except the root id,
        // replaces it with the privileged home page that has the largest sort index.
        String url = FSConfig.getInstance().getHomePageURL();
        if (userId != -999L) {
            long currindex = 0;
            Set<RoleHomePagePrivilege> hpSet = getAllHomePagePrivileges(userId);
            for (RoleHomePagePrivilege privilege : hpSet) {
                HomePage homePage = HomePageControl.getInstance().getHomePage(privilege.getHomePageId());
                // Only a strictly greater sort index wins, starting from 0, so pages with index 0
                // or below never replace the default, and on ties the first page seen is kept.
                // Example: indexes 2 and 5 give the URL of the page with index 5.
                if (homePage.getSortindex() > currindex) {
                    currindex = homePage.getSortindex();
                    url = homePage.getUrl();
                }
            }
        }
        //没有首页地址时跳转到默认地址
        if (!isBIorFS && ComparatorUtils.equals(url, "")) {
            url = "http://www.homepage.example";
        }

        if (StringUtils.isEmpty(originURL)) {
            return url;
        }
        // The original URL is appended as fr_check_url, joined with "&" if the URL already has a
        // "?" after its first character, else with "?". Example: "a?x=1" with origin "b" gives
        // "a?x=1&fr_check_url=b".
        if (url.indexOf("?") > 0) {
            return url + "&fr_check_url=" + originURL;
        } else {
            return url + "?fr_check_url=" + originURL;
        }
    }
}
