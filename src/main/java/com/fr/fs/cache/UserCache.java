/*
 * Keeps an in-memory record per user of the account, its jobs (department and post pairs), its
 * company roles and its custom role ids. Each record is built from the user DAO and the role
 * controls the first time a user id is asked for, and privilege queries are answered as the union
 * over those roles. Records live in userMap: cache() creates them under a per-id lock, and
 * UserCacheMap.get(long) creates one on a miss; most later reads and edits lock the record's own
 * monitor. Several privilege getters drop role references that the role caches no longer hold, and
 * the refreshAfter... methods patch every cached record after departments, posts or roles change.
 * A separate set tracks users whose record has no roles, and a history map keeps a per-user list
 * of IDText values.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户缓存类
 * <p/>
 * 不允许用户修改缓存中的取得的集合
 */
public class UserCache {

    // 用于缓存中记录用户id,以防一个用户多线程操作缓存
    private static final IDLockCreator USERIDLOCKCREATOR = new IDLockCreator();
    /**
     * Maps a boxed user id (Long) to an ArrayList of IDText; entries are created by addToHistory
     * and dropped only by removeCache, not by removeAllCache.
     */
    private static Map historyMap = new Hashtable();
    /**
     * Maps a boxed user id to its UserCacheInfo. Calls with a primitive long resolve to the
     * overloaded get(long), which loads on a miss; calls with a Long object resolve to the
     * inherited get(Object), which only reads.
     */
    private static UserCacheMap userMap = new UserCacheMap(128);
    //新增没有角色的用户集合
    private static final HashSet<Long> noRoleUsers = new HashSet<Long>();
    /**
     * Held exactly as passed to the setter, with no copy, and returned as is by the getter.
     */
    private static List duplicatedUsers;

    /**
     * Value kept in a user's history list; equality and hashing use only the id, so two IDText
     * values with the same id but different text or showType count as the same entry.
     */
    public static class IDText {

        private String id;
        private String text;
        private long showType;

        /**
         * Builds a value with an empty text and a showType of -1; this is enough for contains or
         * remove lookups, because equals compares only the id.
         */
        public IDText(String id) {
            this(id, "", -1);
        }

        public IDText(String id, String text, long showType) {
            this.id = id;
            this.text = text;
            this.showType = showType;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public long getShowType() {
            return showType;
        }

        /**
         * Compares ids through ComparatorUtils.equals; text and showType play no part, which keeps
         * this consistent with hashCode below.
         */
        public boolean equals(Object obj) {
            return obj instanceof IDText && ComparatorUtils.equals(((IDText)obj).id, this.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

    }

    /**
     * Appends id to the user's history unless an IDText with the same id is already there, so a
     * list holds each id at most once in first-added order. The list is created and stored on the
     * first call for a user.
     */
    public static void addToHistory(long uid, IDText id) {
        Long key = uid;
        List list = (ArrayList)historyMap.get(key);
        if (list == null) {
            list = new ArrayList();
            historyMap.put(key, list);
        }
        // contains relies on IDText.equals, so an entry whose id is already present is skipped
        // even if its text differs.
        if (!list.contains(id)) {
            list.add(id);
        }
    }

    /**
     * Returns 0 when the user has no history list, and the list size otherwise.
     */
    public static int getHistoryCount(long uid) {
        List list = (List)historyMap.get(new Long(uid));
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the IDText at index in insertion order, or null when index falls outside 0..count-1.
     * Example: with 3 entries, index 2 returns the last one, index 3 or -1 returns null; with no
     * list, every index returns null.
     */
    public static IDText getHistory(long uid, int index) {
        List list = (List)historyMap.get(new Long(uid));
        // The count is read through getHistoryCount, so a missing list yields a bound of -1 and
        // the method returns before list, which would be null, is touched.
        if (index < 0 || index > getHistoryCount(uid) - 1) {
            return null;
        }
        return (IDText)list.get(index);
    }

    /**
     * Removes the entry whose id equals id.getId(); nothing happens when the user has no list or
     * no such entry.
     */
    public static void removeHistory(long uid, IDText id) {
        List list = (List)historyMap.get(new Long(uid));
        if (list != null) {
            list.remove(id);
        }
    }

    /**
     * Reports whether the user's history holds an entry with the same id; false when the user has
     * no list.
     */
    public static boolean checkHistory(long uid, IDText id) {
        List list = (List)historyMap.get(new Long(uid));
        if (list == null) {
            return false;
        }
        return list.contains(id);
    }


    //USERCACHEINFO的实时解析
    private static class UserCacheMap extends ConcurrentHashMap {

        public UserCacheMap(int capacity) {
            super(capacity);
        }

        /**
         * Only this overload, which a primitive long argument selects, fills a missing record;
         * super.get boxes userId to a Long, matching the keys that cache() stores.
         */
        public Object get(long userId) {
            Object v = super.get(userId);
            if (v == null) {
                try {
                    // cache() may still store nothing, for example when the DAO finds no user, so
                    // the second lookup below can return null; the next call then tries again.
                    cache(userId);
                } catch (Exception e) {
                    // Any failure while loading is swallowed here and reported as a missing
                    // record.
                    return null;
                }
                v = super.get(userId);
            }
            return v;
        }

    }

    /**
     * 根据用户id缓存该用户的基本相关信息，如果该用户已经存在于缓存中，则不作处理
     *
     * @param userId 用户id
     * @throws Exception e
     */
    public static void cache(long userId) throws Exception {
        // Negative ids are ignored unless they equal the super manager id, which is let through so
        // that account also gets a record.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return;
        }
        // Every path out of the block below goes through the finally that releases this lock,
        // including the early return for an id that is already cached.
        Object obj = USERIDLOCKCREATOR.getIDLock(userId);
        try {
            synchronized (obj) {
                // Checked under the per-id lock, so when two threads ask for the same uncached id
                // only the first builds a record and the second returns here.
                if (userMap.containsKey(userId)) {
                    return;
                }
                UserCacheInfo aCache = createUserCacheInfo(userId);
                // A null result (no user found) stores nothing, so later lookups of that id keep
                // calling back into the DAO.
                if (aCache != null) {
                    userMap.put(userId, aCache);
                    // A user with neither company roles nor custom role ids is recorded in
                    // noRoleUsers. The super manager's record always carries the super custom role
                    // id, so it never lands there.
                    if (aCache.companyRoleSet.size() == 0 && aCache.customRoleSet.size() == 0) { //如果角色都没有记录该用户
                        addNoRoleUser(userId);
                    }
                }
            }
        } finally {
            // Released after the synchronized block has exited, whichever way the block was left.
            USERIDLOCKCREATOR.releaseIDLock();
        }
    }


    /**
     * 根据id缓存用户岗位
     *
     * @param userId       用户id
     * @param departmentId 部门id
     * @param postId       岗位id
     * @throws Exception e
     */
    public static void cacheJob(long userId, long departmentId, long postId) throws Exception {
        // Rejects any negative user, department or post id; zero is accepted.
        if (!isValidate(userId, departmentId, postId)) {
            return;
        }
        // The Long argument selects the non-loading get(Object), so a user who is not cached yet
        // is left untouched.
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                // Set.add returns false when an equal Job is already present; only a new job pulls
                // in the company roles of its department and post, and a duplicate adds nothing.
                if (aCache.jobSet.add(new Job(departmentId, postId))) {//判断是否与已存在的job不是同一个
                    List companyRoleList = CompanyRoleControl.getInstance().getJRole(departmentId, postId);
                    if (companyRoleList != null) {
                        int companyListSize = companyRoleList.size();
                        for (int j = 0; j < companyListSize; j++) {
                            CompanyRole role = (CompanyRole)companyRoleList.get(j);
                            aCache.companyRoleSet.add(role);
                        }
                    }
                }
            }
        }
    }


    /**
     * 刷新用户信息
     *
     * @param userId   用户id
     * @param username 用户名
     * @param password 密码
     * @param realname 真实名字
     * @param mobile   手机号
     * @param email    邮箱
     * @return 是否更新用户全部成功
     * @throws Exception
     */
    public static boolean refreshCacheInfo(long userId, String username, String password, String realname, String mobile, String email) throws Exception {
        // No DAO update is attempted for negative ids, not even the super manager id.
        if (userId < 0) {
            return false;
        }
        // Non-loading lookup: an uncached user returns false without the DAO update being called.
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                //更新内存的数据
                if (FSConfig.getInstance().getControl().getUserDAO().
                        update(userId, username, password, realname, mobile, email)) {
                    // Reached only after the DAO reported success, so the cached User is changed
                    // only when the stored row was updated; the DAO call runs while the record's
                    // monitor is held.
                    aCache.getUser().setUsername(username);
                    aCache.getUser().setPassword(password);
                    aCache.getUser().setRealname(realname);
                    aCache.getUser().setMobile(mobile);
                    aCache.getUser().setEmail(email);
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * 刷新缓存岗位
     *
     * @param userId 用户id
     * @throws Exception
     */
    public static void refreshCacheJob(long userId) throws Exception {
        // Uses the non-loading lookup, so only users already cached are rebuilt; custom role ids
        // are left as they are.
        if (userId < 0) {
            return;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                // Jobs and company roles are cleared together and rebuilt from scratch under the
                // same monitor, so readers of this record never see the old jobs mixed with the
                // new roles.
                aCache.jobSet.clear();
                aCache.companyRoleSet.clear();
                // Puts back the first role returned for the department-all and post-all ids, the
                // same default that createUserCacheInfo gives every user.
                List defaultRoleList = CompanyRoleControl.getInstance().getJRole(CompanyRoleControl.getInstance().getDepartmentAllID(), CompanyRoleControl.getInstance().getPostAllID());
                if (defaultRoleList != null && !defaultRoleList.isEmpty()) {
                    aCache.companyRoleSet.add((CompanyRole)defaultRoleList.get(0));
                }
                // 再次查询并设置jobSet(联系dao-UserDAO接口查询岗位的内容)
                Set jobSet = FSConfig.getInstance().getControl().
                        getUserDAO().getJobSet(userId);
                // Each RelationObject carries one post id and one department id; a user holding
                // posts in several departments yields several jobs.
                Iterator it = jobSet.iterator();
                while (it.hasNext()) {//多个(岗位在多个部门有分担)
                    RelationObject ro = (RelationObject)it.next();
                    // The values are cast to Long and unboxed, so a relation without both values
                    // fails here with an exception that propagates to the caller.
                    long postId = ((Long)ro.getValue(Post.class)).longValue();
                    long departmentId = ((Long)ro.getValue(Department.class)).longValue();
                    aCache.jobSet.add(new Job(departmentId, postId));
                    List companyRoleList = CompanyRoleControl.getInstance().getJRole(departmentId, postId);
                    if (companyRoleList != null) {
                        Iterator iter = companyRoleList.iterator();
                        while (iter.hasNext()) {
                            CompanyRole role = (CompanyRole)iter.next();
                            aCache.companyRoleSet.add(role);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据id缓存角色
     *
     * @param userId 用户id
     * @param role   角色
     */
    public static void cacheSRole(long userId, CustomRole role) {
        // A null role changes nothing, not even noRoleUsers.
        if (role == null) {
            return;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        // Runs whether or not the user is cached, so the id leaves noRoleUsers even when no record
        // is updated.
        removeNoRoleUser(userId);//在个人角色表中肯定记录了该用户，则肯定不再无角色用户集合中。
        if (aCache != null) {
            synchronized (aCache) {
                aCache.customRoleSet.add(role.getId());
            }
        }
    }


    /**
     * 为多个用户添加角色
     * @param userIdArr
     * @param roleId
     */
    public static void refreshAfterAddSRole(long[] userIdArr,long roleId){
        // Each primitive userId selects the loading get(long), so users not yet cached are loaded
        // before the role id is added.
        for(long userId: userIdArr){
            // A user that cannot be loaded is still taken out of noRoleUsers by the next line.
            UserCacheInfo aCache = (UserCacheInfo)userMap.get(userId);
            removeNoRoleUser(userId);//在个人角色表中肯定记录了该用户，则肯定不再无角色用户集合中。
            if (aCache != null) {
                synchronized (aCache) {
                    aCache.customRoleSet.add(roleId);
                }
            }
        }

    }


    /**
     * 为多个用户删除角色
     * @param userIdArr
     * @param roleId
     * @throws Exception
     */
    public static void refreshAfterDelSRoleUser(long[] userIdArr,long roleId) throws Exception {
        // Removes roleId from each user's custom role ids (remove boxes it to a Long), then
        // rechecks each user for the no-role set, loading the record if needed.
        for(long userId: userIdArr){
            UserCacheInfo aCache = (UserCacheInfo)userMap.get(userId);
            if (aCache != null) {
                synchronized (aCache) {
                    aCache.customRoleSet.remove(roleId);
                }
            }
            //删除后，判断是否有角色或岗位角色，否则加入无角色用户集合
            checkAndAddNoRoleUser(userId);
        }
    }


    /**
     * 为用户删除角色
     *
     * @param userId 用户id
     * @param role   角色
     * @throws Exception
     */
    public static void removeCacheSRole(long userId, CustomRole role) throws Exception {
        // Null roles and the role id -999 are ignored, and for them no no-role check is made
        // either.
        if (role == null || role.getId() == -999L) {
            return;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                // Boxed so the remove matches the Long ids stored in customRoleSet.
                aCache.customRoleSet.remove(new Long(role.getId()));
            }
        }
        //删除后，判断是否有角色或岗位角色，否则加入无角色用户集合
        checkAndAddNoRoleUser(userId);
    }

    /**
     * 新增没有角色的用户
     *
     * @param userId
     */
    public static void addNoRoleUser(long userId) {
        // noRoleUsers is a plain HashSet; every read and write in this class locks on the set
        // itself.
        synchronized (noRoleUsers) {
            noRoleUsers.add(userId);
        }
    }

    /**
     * 从无角色用户集合中删除用户
     *
     * @param userId
     */
    public static void removeNoRoleUser(long userId) {
        synchronized (noRoleUsers) {
            // Removing an id that is not present is a no-op, so the result is the same with or
            // without the contains check.
            if (noRoleUsers.contains(userId)) {
                noRoleUsers.remove(userId);
            }
        }
    }

    /**
     * 校验是否是无角色用户
     *
     * @param userId
     * @return
     */
    public static boolean isUserNoRole(long userId) throws Exception{
        // Reads membership only; it does not check the user's current roles.
        synchronized (noRoleUsers) {
            return noRoleUsers.contains(userId);
        }
    }

    /**
     * 校验用户是否有角色或岗位角色，因为对角色或岗位进行操作时可能会影响到用户，都需要进行统一校验
     * @param userId
     * @throws Exception
     */
    public static void checkAndAddNoRoleUser(long userId)throws Exception {
        // The primitive argument selects the loading get(long), so an uncached user is loaded
        // before the check. Users are only ever added to noRoleUsers here; nothing is removed.
        UserCacheInfo aCache = (UserCacheInfo) userMap.get(userId);
        if(aCache != null && aCache.companyRoleSet.size() == 0 && aCache.customRoleSet.size() == 0){
            addNoRoleUser(userId);
        }
    }

    /**
     * 获取无角色用户集合
     */
    public static Set<User> getNoRoleUsers() throws Exception{
        // Builds a fresh set so callers cannot change noRoleUsers through the result.
        Set<User> users = new HashSet<User>();
        synchronized (noRoleUsers) {
            for(Long userId : noRoleUsers){
                // userId is a Long here, so this is the non-loading lookup; ids whose record has
                // been evicted are skipped rather than reloaded.
                UserCacheInfo aCache = (UserCacheInfo)userMap.get(userId);
                User user = aCache == null ? null : aCache.getUser();
                if(user != null){
                    users.add(user);
                }
            }
        }
        return users;
    }

    private static UserCacheInfo createUserCacheInfo(long userId) throws Exception {
        // The super manager gets a record with no User set and only the super custom role id, with
        // no jobs or company roles, and no DAO query is made.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            UserCacheInfo userCacheInfo = new UserCacheInfo();
            userCacheInfo.customRoleSet.add(CustomRoleControl.getInstance().getSuperCustomRoleID());
            return userCacheInfo;
        }
        // A null result means no such user, and the method returns null so nothing is cached.
        User user = FSConfig.getInstance().getControl().getUserDAO().findByID(userId);
        if (user != null) {
            UserCacheInfo aCache = new UserCacheInfo();
            aCache.setUser(user);
            // Each RelationObject returned here links the user to one custom role; only the role
            // id is kept.
            Set sRoleSet = FSConfig.getInstance().getControl().
                    getUserDAO().getSRoleSet(user.getId());
            Iterator it = sRoleSet.iterator();
            while (it.hasNext()) {   // 用户的角色设置,可存在多个角色
                RelationObject ro = (RelationObject)it.next();
                long sRoleId = ((Long)ro.getValue(CustomRole.class)).longValue();
                aCache.customRoleSet.add(sRoleId);
            }

            //添加默认角色至缓存
            List companyRoleList = CompanyRoleControl.getInstance().getJRole(CompanyRoleControl.getInstance().getDepartmentAllID(), CompanyRoleControl.getInstance().getPostAllID());

            // Only the first role for the department-all and post-all ids is added, so every
            // loaded user holds this default company role if it exists.
            if (companyRoleList != null && !companyRoleList.isEmpty()) {
                ((Set)aCache.companyRoleSet).add(companyRoleList.get(0));
            }
            //添加岗位角色缓存
            Set jobSet = FSConfig.getInstance().getControl().
                    getUserDAO().getJobSet(user.getId());
            // The same iterator variable is reused for the job relations.
            it = jobSet.iterator();
            while (it.hasNext()) {  //用户的岗位设置，可存在多个岗位
                RelationObject ro = (RelationObject)it.next();
                long postId = ((Long)ro.getValue(Post.class)).longValue();
                long departmentId = ((Long)ro.getValue(Department.class)).longValue();
                // Jobs and their matching company roles are added together, so companyRoleSet
                // covers every department and post the user holds plus the default role.
                aCache.jobSet.add(new Job(departmentId, postId));

                //角色表数据统计
                companyRoleList = CompanyRoleControl.getInstance().getJRole(departmentId, postId);
                if (companyRoleList != null) {
                    int companyListSize = companyRoleList.size();
                    for (int j = 0; j < companyListSize; j++) {
                        CompanyRole role = (CompanyRole)companyRoleList.get(j);
                        aCache.companyRoleSet.add(role);
                    }
                }
            }
            // Returned without being stored; cache() puts it into userMap under the per-id lock.
            return aCache;
        }
        return null;
    }

    /**
     * 移除所有用户缓存
     */
    public static void removeAllCache() {
        // userMap is a ConcurrentHashMap, so this lock excludes only other blocks that synchronize
        // on userMap, such as getAllCacheList, not single get or put calls.
        synchronized (userMap) {
            userMap.clear();
        }
        // historyMap is not cleared here; histories survive a full cache reset and are dropped
        // only per user by removeCache.
        synchronized (noRoleUsers) {
            noRoleUsers.clear();
        }
    }

    /**
     * 移除该用户的所有缓存
     *
     * @param userId
     */
    public static void removeCache(long userId) {
        // Same id rule as cache(): negative ids other than the super manager id are ignored.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return;
        }
        // Takes the same per-id lock as cache(), so the removal cannot interleave with a record
        // being built for this id.
        Object obj = USERIDLOCKCREATOR.getIDLock(userId);
        try {
            synchronized (obj) {
                // Clears the user's history, cached record and no-role entry together; the next
                // lookup rebuilds the record from the DAO.
                historyMap.remove(userId);
                userMap.remove(new Long(userId));
                removeNoRoleUser(userId);
            }
        } finally {
            USERIDLOCKCREATOR.releaseIDLock();
        }
    }

    /**
     * 取出缓存用户信息
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public static User getUserById(long userId) throws Exception {
        try {
            // A load failure is logged but not rethrown, so the caller gets null instead of an
            // exception.
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        // The primitive argument selects the loading get(long), which retries the load once more
        // if the call above stored nothing. The super manager's record holds no User, so null
        // comes back for that id.
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(userId);
        if (aCache != null) {
            synchronized (aCache) {
                return aCache.getUser();
            }
        }
        return null;
    }

    /**
     * 取出该用户的角色权限列表, 此处包括:固定角色和个性化角色
     *
     * @param userId 用户id
     * @return
     * @throws Exception
     */
    public static Set getSRoles(long userId) throws Exception {
        // Returns null for ignored ids, but an empty set for a cached user with no roles, so
        // callers must handle both.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return null;
        }
        try {
            // The failure is logged and the method carries on with whatever is already cached.
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }

        // Non-loading lookup: when cache() stored nothing, the result is null.
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set sRoles = new HashSet();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                while (iter.hasNext()) {
                    Long idL = ((Long)iter.next());
                    // The super custom role id is kept even when CustomRoleCache does not hold it.
                    if(idL.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()&& !CustomRoleCache.containCache(idL)){//已删除的角色在这里移除
                        iter.remove();
                    }
                    CustomRole role = null;
                    // The lookup also runs for an id just removed; only non-null roles reach the
                    // returned set, which is a new set and not the cached one.
                    role = CustomRoleControl.getInstance().getCustomRole(idL);
                    if (role != null) {
                        sRoles.add(role);
                    }
                }
                return sRoles;
            }
        } else {
            return null;
        }
    }



    /**
     * 取出全部岗位角色ids
     *
     * @param userId
     * @return
     */
    public static Set<Long> getAllCompanyRoleIDs(long userId) {
        // Unlike getSRoles, every path that finds nothing returns an empty set, never null.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return new HashSet<Long>();
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set allRoleIDs = new HashSet();
                Iterator it = aCache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole companyRole = (CompanyRole)it.next();
                    // continue keeps the removed role's id out of the result as well.
                    if(!CompanyRoleCache.containCache(companyRole.getId())){//已删除的角色在这里移除
                        it.remove();
                        continue;
                    }
                    // Returns ids in a new set, so changes by the caller do not reach the cached
                    // companyRoleSet.
                    allRoleIDs.add(companyRole.getId());
                }
                return allRoleIDs;
            }
        } else {
            return new HashSet<Long>();
        }
    }


    /**
     * 获取所有岗位角色的名称
     *
     * @param userId 用户id
     * @return
     */
    public static Set getAllCompanyRoleNames(long userId) {
        // Same pruning as getAllCompanyRoleIDs, but the set collects each role's toString() text
        // instead of its id.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return new HashSet();
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }

        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set allRoleIDs = new HashSet();
                Iterator it = aCache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole companyRole = (CompanyRole)it.next();
                    if(!CompanyRoleCache.containCache(companyRole.getId())){//已删除的角色在这里移除
                        it.remove();
                        continue;
                    }
                    // The text is whatever CompanyRole.toString returns.
                    allRoleIDs.add(companyRole.toString());
                }
                return allRoleIDs;
            }
        } else {
            return new HashSet();
        }
    }


    /**
     * 取出所有自定义角色（customRole）的ID
     *
     * @param userId
     * @return
     */
    public static Set getAllCustomRoleIDs(long userId) {
        // Returns an empty set for ignored ids and for users with no record.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return new HashSet<Long>();
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set allRoleIDs = new HashSet();
                Iterator it = aCache.customRoleSet.iterator();
                while (it.hasNext()) {
                    Long idL = ((Long)it.next());
                    // The super custom role id is always kept; any other id missing from
                    // CustomRoleCache is dropped from the record and from the result.
                    if(idL.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()&& !CustomRoleCache.containCache(idL)){//已删除的角色在这里移除
                        it.remove();
                        continue;
                    }
                    allRoleIDs.add(new Long(idL.longValue()));
                }
                return allRoleIDs;
            }
        } else {
            return new HashSet<Long>();
        }
    }




    /**
     * 取出用户的角色板块权限（所有角色的并集）
     *
     * @param userId    用户id
     * @param plateName 板块名
     * @return 权限集合
     */

    public static Set getAllPlatePrivileges(long userId, String plateName) {
        // Collects, for the given plate name, the privileges of every custom role and every
        // company role of the user into one set; null means the id was ignored or no record
        // exists.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return null;
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set privileges = new HashSet();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                while (iter.hasNext()) {
                    Long roleId = (Long)iter.next();
                    // The id is dropped from the record, but the plate lookup below still runs for
                    // it in this pass.
                    if(roleId.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID()&& !CustomRoleCache.containCache(roleId)){//已删除的角色在这里移除
                        iter.remove();
                    }
                    // Lists are merged into a HashSet, so a privilege granted by several roles
                    // appears once, as far as the privilege type's equals allows.
                    List privilegeList = CustomRoleControl.getInstance().getAllPlatePrivileges(roleId, plateName);
                    if (privilegeList != null) {
                        int privilegeListSize = privilegeList.size();
                        for (int k = 0; k < privilegeListSize; k++) {
                            privileges.add(privilegeList.get(k));
                        }
                    }
                }
                // Company roles are handled the same way, with privileges read from
                // CompanyRoleCache.
                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = (CompanyRole)iter.next();
                    if(!CompanyRoleCache.containCache(role.getId())){//已删除的角色在这里移除
                        iter.remove();
                    }
                    List privilegeList = CompanyRoleCache.getAllPrivilegesWithPlateName(role.getId(), plateName);
                    if (privilegeList != null) {
                        int privilegeListSize = privilegeList.size();
                        for (int i = 0; i < privilegeListSize; i++) {
                            privileges.add(privilegeList.get(i));
                        }
                    }
                }
                return privileges;
            }
        } else {
            return null;
        }
    }

    /**
     * Shared guard for the getters below: false for ignored negative ids, and false when cache()
     * throws. Here the failure makes the caller return null, whereas the other getters carry on
     * after logging.
     */
    private static boolean examineId(long userId) {
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return false;
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
            // The failure is logged and reported as false, so the caller returns null.
            return false;
        }
        return true;
    }

    /**
     * 取出用户的部分权限列表
     *
     * @param userId 用户id
     * @return 权限
     */
    public static Set getAllEntryPrivileges(long userId) throws Exception {
        // Gathers the entry privileges of every custom and company role into one set; null when
        // examineId fails or no record exists.
        if (!examineId(userId)) {
            return null;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set entries = new HashSet();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                // This list is handed to dealWithRoleEntryPrivileges for every custom role, so
                // table-data roles append to the same list across calls.
                List entryList = new ArrayList();
                while (iter.hasNext()) {
                    Long id = (Long)iter.next();
                    // The helper may remove the current id through iter, which is why the iterator
                    // itself is passed in.
                    dealWithRoleEntryPrivileges(iter, id, entryList, entries);

                }

                // Company role entries come from CompanyRoleCache; passing true is the same flag
                // used in the other CompanyRoleCache and control calls of this class.
                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = (CompanyRole)iter.next();
                    if(!CompanyRoleCache.containCache(role.getId())){//已删除的角色在这里移除
                        iter.remove();
                    }
                    entryList = CompanyRoleCache.getAllEntryPrivileges(role.getId(), true);

                    if (entryList != null) {
                        int entryListSize = entryList.size();
                        for (int i = 0; i < entryListSize; i++) {
                            entries.add(entryList.get(i));
                        }
                    }
                }

                return entries;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds one custom role's entry privileges to entries, or removes the id from the record
     * through iter when the role is gone. The super custom role id is exempt from that removal.
     */
    private static void dealWithRoleEntryPrivileges(Iterator iter, Long id, List entryList, Set entries) throws Exception {
        // A removed id contributes nothing, because the method returns right after removing it.
        if(id.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(id)){//已删除的角色在这里移除

            iter.remove();
            return;
        }
        // Ids of -1000 and below read privileges by role name from TableDataCustomRoleDAO, each
        // wrapped as an EntryTypeAndID; they are appended to the caller's list, so earlier roles'
        // items are added again, which the set absorbs.
        if (id <= -1000L) {
            String roleName = CustomRoleControl.getInstance().getCustomRole(id).getRolename();
            Set<RoleEntryPrivilege> set = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(roleName);
            for (RoleEntryPrivilege entryPrivilege : set) {
                entryList.add(EntryTypeAndID.getInstance(
                        entryPrivilege.getType(), entryPrivilege.getEntryid(),
                        entryPrivilege.getView(), entryPrivilege.getAuthorized(), entryPrivilege.getEdit()
                ));
            }
        } else {
            // Rebinds only the local parameter to the control's list; the caller's list is not
            // changed by this branch.
            entryList = CustomRoleControl.getInstance().getAllEntryPrivileges4Obj(id);
        }
        // A null list from the control adds nothing.
        if (entryList != null) {
            int entryListSize = entryList.size();
            for (int j = 0; j < entryListSize; j++) {
                entries.add(entryList.get(j));
            }
        }
    }

    /**
     * 取出用户的模板权限列表
     *
     * @param userId 用户id
     * @return 权限列表
     */
    public static Set getAllTemplatePrivileges(long userId) throws Exception {
        // Collects the template privileges of every custom and company role into one set; null
        // when examineId fails or no record exists.
        if (!examineId(userId)) {
            return null;
        }
        // The primitive argument selects the loading get(long); the record normally exists already
        // because examineId called cache().
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(userId);
        if (aCache != null) {
            synchronized (aCache) {
                Set templates = new HashSet();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                List templateList = new ArrayList();
                while (iter.hasNext()) {
                    Long id = (Long)iter.next();
                    if(id.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(id)){//已删除的角色在这里移除
                        iter.remove();
                        continue;
                    }
                    // Here only ids strictly below -1000 use the table data DAO; an id of exactly
                    // -1000 goes to CustomRoleControl.
                    if (id < -1000L) {
                        String roleName = CustomRoleControl.getInstance().getCustomRole(id).getRolename();
                        templateList.addAll(TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName));
                    } else {
                        // After this assignment, templateList points to the control's list, so a
                        // later table-data role appends to that list rather than the local
                        // ArrayList.
                        templateList = CustomRoleControl.getInstance().getAllTemplatePrivileges(id);
                    }
                    if (templateList != null) {
                        int templateListSize = templateList.size();
                        for (int j = 0; j < templateListSize; j++) {
                            templates.add(templateList.get(j));
                        }
                    }
                }

                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = ((CompanyRole)iter.next());
                    if(!CompanyRoleCache.containCache(role.getId())){//已删除的角色在这里移除
                        iter.remove();
                    }
                    templateList = CompanyRoleCache.getAllTemplatePrivileges(role.getId());
                    if (templateList != null) {
                        int templateListSize = templateList.size();
                        for (int i = 0; i < templateListSize; i++) {
                            templates.add(templateList.get(i));
                        }
                    }
                }
                return templates;
            }
        } else {
            return null;
        }
    }

    /**
     * 取出用户部门和角色类型的权限
     *
     * @param userId 用户id
     * @return 权限集合
     */
    public static Set getAllDepAndCRolePrivileges(long userId) throws Exception {
        // Gathers department and company role type privileges from all custom and company roles,
        // passing true to both sources; null when examineId fails or no record exists.
        if (!examineId(userId)) {
            return null;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set depAndRoles = new HashSet();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                while (iter.hasNext()) {
                    Long id = (Long)iter.next();
                    // Dropped ids still reach the lookup below in this pass, since there is no
                    // continue.
                    if(id.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(id)){//已删除的角色在这里移除
                        iter.remove();
                    }
                    List depAndRoleList = CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(id, true);
                    if (depAndRoleList != null) {
                        int depAndRoleListSize = depAndRoleList.size();
                        for (int j = 0; j < depAndRoleListSize; j++) {
                            depAndRoles.add(depAndRoleList.get(j));
                        }
                    }
                }
                // Company roles missing from CompanyRoleCache are removed from the record, but
                // their privileges are still looked up in this pass.
                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = (CompanyRole)iter.next();
                    if(!CompanyRoleCache.containCache(role.getId())){//已删除的角色在这里移除
                        iter.remove();
                    }
                    List depAndRoleList = CompanyRoleCache.getAllDepAndCRolePrivileges(role.getId(), true);
                    if (depAndRoleList != null) {
                        int depAndRoleListSize = depAndRoleList.size();
                        for (int k = 0; k < depAndRoleListSize; k++) {
                            depAndRoles.add(depAndRoleList.get(k));
                        }
                    }
                }
                return depAndRoles;
            }
        } else {
            return null;
        }
    }

    /**
     * 取出用户的数据链接权限
     *
     * @param userId
     * @return 如果不存在返回null
     * @throws Exception
     */
    public static Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userId) throws Exception {
        // Builds the set of data connection privileges over all roles; the result is null when
        // examineId fails or no record exists.
        if (!examineId(userId)) {
            return null;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set<RoleDataConnectionPrivilege> connections = new HashSet<RoleDataConnectionPrivilege>();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                while (iter.hasNext()) {
                    Long id = (Long)iter.next();
                    if(id.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(id)){//已删除的角色在这里移除
                        iter.remove();
                        continue;
                    }
                    // Ids below -1000 read by role name from TableDataCustomRoleDAO; -1000 and
                    // above go to CustomRoleControl. Both results are added with addAll.
                    if (id < -1000L) {
                        String roleName = CustomRoleControl.getInstance().getCustomRole(id).getRolename();
                        connections.addAll(TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName));
                    } else {
                        connections.addAll(CustomRoleControl.getInstance().getAllDataConnectionPrivileges(id));
                    }
                }

                // Company roles are added through CompanyRoleCache with addAll.
                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = (CompanyRole)iter.next();
                    if(!CompanyRoleCache.containCache(role.getId())){//已删除的角色在这里移除
                        iter.remove();
                    }
                    connections.addAll(CompanyRoleCache.getAllDataConnectionPrivileges(role.getId()));
                }
                return connections;
            }
        } else {
            return null;
        }
    }

    /**
     * 取出用户的模块权限
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public static Set getAllModulePrivileges(long userId) throws Exception {
        // Builds the module privilege set over all roles, using the same table-data or control
        // split as the template getter.
        if (!examineId(userId)) {
            return null;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set modules = new HashSet();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                List moduleList = new ArrayList();
                while (iter.hasNext()) {
                    Long id = (Long)iter.next();
                    if(id.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(id)){//已删除的角色在这里移除
                        iter.remove();
                        continue;
                    }
                    // Strictly below -1000 reads by role name from table data; an id of -1000 is
                    // looked up through CustomRoleControl.
                    if (id < -1000L) {
                        String roleName = CustomRoleControl.getInstance().getCustomRole(id).getRolename();
                        moduleList.addAll(TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName));
                    } else {
                        moduleList = CustomRoleControl.getInstance().getAllModulePrivileges(id);
                    }
                    if (moduleList != null) {
                        int moduleListSize = moduleList.size();
                        for (int j = 0; j < moduleListSize; j++) {
                            modules.add(moduleList.get(j));
                        }
                    }
                }
                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = (CompanyRole)iter.next();
                    if(!CompanyRoleCache.containCache(role.getId())){//已删除的角色在这里移除
                        iter.remove();
                    }
                    moduleList = CompanyRoleCache.getAllModulePrivileges(role.getId());
                    if (moduleList != null) {
                        int moduleListSize = moduleList.size();
                        for (int i = 0; i < moduleListSize; i++) {
                            modules.add(moduleList.get(i));
                        }
                    }
                }
                return modules;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据用户id 模块id 判断指定用户是否拥有该模块权限
     *
     * @param userId   用户id
     * @param moduleId 模块id
     * @return true false
     */
    public static boolean containModulePrivilege(long userId, long moduleId) {
        // The super manager passes before any id checks, caching or role lookup.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        // A negative user or module id is refused at once, without loading the user.
        if (userId < 0 || moduleId < 0) {
            return false;
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }

        // Non-loading lookup: when caching failed above, no record exists and the method throws
        // instead of returning false.
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Iterator it = aCache.customRoleSet.iterator();
                while (it.hasNext()) {
                    Long cId = (Long)it.next();
                    // The split here is the other way round from the getters: ids above -1000 ask
                    // CustomRoleControl, and -1000 and below scan the table-data module privileges
                    // by role name. Example: id -1000 takes the table-data branch.
                    if (cId > -1000L) {
                        if (CustomRoleControl.getInstance().containModulePrivilege(cId, moduleId)) {
                            return true;
                        }
                    } else {
                        // 读取失败的角色直接跳过
                        try {
                            String roleName = CustomRoleControl.getInstance().getCustomRole(cId).getRolename();
                            Iterator itSGE = TableDataCustomRoleDAO.getInstance().
                                    getModulePrivileges(roleName).iterator();
                            while (itSGE.hasNext()) {
                                RoleModulePrivilege sGE =
                                        (RoleModulePrivilege)itSGE.next();
                                if (sGE.getModuleid() == moduleId) {
                                    return true;
                                }
                            }
                        } catch (Exception ignore) {
                            // Any exception while resolving the role name or its privileges moves
                            // on to the next role id instead of failing the check.
                            continue;
                        }
                    }
                }
                // Company roles are checked only after no custom role granted the module; the
                // first match returns true.
                it = aCache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole companyRole = (CompanyRole)it.next();
                    if (CompanyRoleCache.containModulePrivilege(companyRole.getId(), moduleId)) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            // An unchecked exception, so callers that expect a boolean must be ready for it when
            // the user cannot be cached.
            throw new RuntimeException("No user exist!");
        }
    }

    /**
     * 取出用户角色主页权限
     *
     * @param userId 用户id
     * @return 主页权限
     */
    public static Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userId) throws Exception {
        // Returns the home page privileges of all roles, keeping only those whose home page
        // HomePageCache still holds; null when examineId fails or no record exists.
        if (!examineId(userId)) {
            return null;
        }
        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Set<RoleHomePagePrivilege> homePages = new HashSet<RoleHomePagePrivilege>();
                //用Iterator+remove的方式防止迭代时出现异常
                Iterator iter = aCache.customRoleSet.iterator();
                List homePageList = new ArrayList();
                while (iter.hasNext()) {
                    Long id = (Long)iter.next();
                    if(id.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(id)){//已删除的角色在这里移除
                        iter.remove();
                        continue;
                    }
                    if (id < -1000L) {
                        String roleName = CustomRoleControl.getInstance().getCustomRole(id).getRolename();
                        homePageList.addAll(TableDataCustomRoleDAO.getInstance().getHomePagePrivileges(roleName));
                    } else {
                        homePageList = CustomRoleControl.getInstance().getAllHomePagePrivileges(id);
                    }
                    if (homePageList != null) {
                        int homePageListSize = homePageList.size();
                        for (int j = 0; j < homePageListSize; j++) {
                            RoleHomePagePrivilege homePage = (RoleHomePagePrivilege)homePageList.get(j);
                            // Privileges pointing to a home page that is no longer cached are
                            // skipped but not removed from any role.
                            if (HomePageCache.containCache(homePage.getHomePageId())) {
                                homePages.add(homePage);
                            }
                        }
                    }
                }
                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = (CompanyRole)iter.next();
                    if(!CompanyRoleCache.containCache(role.getId())){//已删除的角色在这里移除
                        iter.remove();
                    }
                    homePageList = CompanyRoleCache.getAllHomePagePrivileges(role.getId());
                    if (homePageList != null) {
                        Iterator homePageListCtor = homePageList.iterator();
                        while (homePageListCtor.hasNext()) {
                            RoleHomePagePrivilege homePage = (RoleHomePagePrivilege)(homePageListCtor.next());
                            // Company role home pages get the same filter.
                            if (HomePageCache.containCache(homePage.getHomePageId())) {
                                homePages.add(homePage);
                            }
                        }
                    }
                }
                return homePages;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据用户id 主页id 判断指定用户是否拥有该主页权限
     *
     * @param userId   用户id
     * @param moduleId 主页id
     * @return true false
     */
    public static boolean containHomePagePrivilege(long userId, long moduleId) {
        // Same order as containModulePrivilege: the super manager passes first, then negative ids
        // are refused, and a user who cannot be loaded causes a RuntimeException. moduleId is
        // compared with the home page id.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userId < 0 || moduleId < 0) {
            return false;
        }

        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }

        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Iterator it = aCache.customRoleSet.iterator();
                while (it.hasNext()) {
                    Long cId = (Long)it.next();
                    // Ids above -1000 ask CustomRoleControl; -1000 and below scan the table-data
                    // home page privileges by role name.
                    if (cId > -1000 ) {
                        if (CustomRoleControl.getInstance().containHomPagePrivilege(cId, moduleId)) {
                            return true;
                        }
                    } else {
                        // 读取失败的角色直接跳过
                        try {
                            String roleName = CustomRoleControl.getInstance().getCustomRole(cId).getRolename();
                            Iterator itSGE = TableDataCustomRoleDAO.getInstance().
                                    getHomePagePrivileges(roleName).iterator();
                            while (itSGE.hasNext()) {
                                RoleHomePagePrivilege sGE =
                                        (RoleHomePagePrivilege)itSGE.next();
                                if (sGE.getHomePageId() == moduleId) {
                                    return true;
                                }
                            }
                        } catch (Exception ignore) {
                            continue;
                        }
                    }
                }

                it = aCache.companyRoleSet.iterator();
                while (it.hasNext()) {
                    CompanyRole companyRole = (CompanyRole)it.next();
                    if (CompanyRoleCache.containHomePagePrivilege(companyRole.getId(), moduleId)) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            throw new RuntimeException("No user exist!");
        }
    }


    /**
     * 判断某个用户是否包含某个板块的权限
     *
     * @param userId 用户id
     * @param plateId 板块权限Id(代表某个具体的权限，比如：common中16-查看自己权限)
     * @param plateName 板块名：common；FORMPRIVILEGE=”formPrivilege“；REPORTPRIVILEGE  = “reportPrivilege”
     * @return  true: 存在；false： 不存在
     */
    public static boolean containPlatePrivilege(long userId, long plateId, String plateName) {
        // The super manager always passes; otherwise a negative user or plate id is refused before
        // loading.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        // A missing record after caching leads to a RuntimeException below.
        if (userId < 0 || plateId < 0) {
            return false;
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }

        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                Iterator iter = aCache.customRoleSet.iterator();
                while (iter.hasNext()) {
                    Long roleID = (Long)iter.next();
                    // Every custom role id is passed to CustomRoleControl as is, with no
                    // table-data split and no pruning; the first role that grants the privilege
                    // ends the search.
                    if (CustomRoleControl.getInstance().containPlatePrivilege(roleID, plateId, plateName)) {
                        return true;
                    }
                }

                iter = aCache.companyRoleSet.iterator();
                while (iter.hasNext()) {
                    CompanyRole role = (CompanyRole)iter.next();
                    if (CompanyRoleCache.containPlatePrivilege(role.getId(), plateId, plateName)) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            throw new RuntimeException("No user exist!");
        }
    }


    /**
     * 判断用户是否拥有指定入口权限
     *
     * @param userId      用户id
     * @param entryType   Type
     * @param entryId     entryId
     * @return true 存在 false 不存在
     */
    public static boolean containEntryPrivilege(long userId, int entryType,
                                      long entryId) {
        // The super manager passes first; entryId -1 is accepted, and only values below -1 are
        // refused.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        // Rejects negative user ids and entry ids below -1; an entry id of -1 goes on to the role
        // checks.
        if (userId < 0 || entryId < -1) {
            return false;
        }
        try {
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }

        UserCacheInfo aCache = (UserCacheInfo)userMap.get(new Long(userId));
        if (aCache != null) {
            synchronized (aCache) {
                // The helper runs while this monitor is held, so the role sets cannot change while
                // they are iterated.
                return containPrivilegeInCache(aCache, entryType, entryId);
            }
        } else {
            throw new RuntimeException("No user exist!");
        }

    }


    /**
     * 是否包含某部分权限缓存
     *
     * @param aCache      缓存
     * @param entryType   Type
     * @param entryId     entryId
     * @return true 存在 false 不存在
     */
    private static boolean containPrivilegeInCache(UserCacheInfo aCache,
                                                   int entryType, long entryId) {


        // Caller must hold aCache's monitor. Custom role ids are checked before company roles, and
        // the first grant ends the search; nothing is pruned here.
        Iterator it = aCache.customRoleSet.iterator();
        while (it.hasNext()) {
            Long roleID = (Long)it.next();
            if (CustomRoleControl.getInstance().containEntryPrivilege(roleID, entryType, entryId)) {
                return true;
            }
        }

        it = aCache.companyRoleSet.iterator();
        while (it.hasNext()) {
            CompanyRole role = (CompanyRole)it.next();
            if (CompanyRoleCache.containEntryPrivilege(role.getId(), entryType, entryId)) {
                return true;
            }
        }

        return false;
    }


    /**
     *  删除一个部门之后 更新所有用户缓存情况
     * @param departmentId  部门id
     */
    public static void refreshAfterDelDepartment(long departmentId) {
        // Works on a snapshot of the cached records, so records added while this runs are not
        // updated.
        List cacheList = getAllCacheList();
        int size = cacheList.size();
        UserCacheInfo aCache;
        for (int i = 0; i < size; i++) {
            aCache = (UserCacheInfo)cacheList.get(i);
            if (aCache != null) {
                synchronized (aCache) {
                    Iterator it = aCache.jobSet.iterator();
                    while (it.hasNext()) {
                        Job job = (Job)it.next();
                        // Removes every job in the deleted department, matching on department id.
                        if (job.getDepartmentid() == departmentId) {
                            it.remove();
                        }
                    }
                    Set roleSet = aCache.companyRoleSet;
                    it = roleSet.iterator();
                    while (it.hasNext()) {
                        CompanyRole role = (CompanyRole)(it.next());
                        // Roles whose department id is 0 stay unless departmentId itself is 0.
                        if (role.getDepartmentId() == departmentId) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除一个岗位后,刷新缓存
     * @param postId 岗位id
     */
    public static void refreshAfterDelPost(long postId) {
        // Mirrors refreshAfterDelDepartment, matching jobs and company roles on post id instead of
        // department id.
        List cacheList = getAllCacheList();
        int size = cacheList.size();
        UserCacheInfo aCache;
        for (int i = 0; i < size; i++) {
            aCache = (UserCacheInfo)cacheList.get(i);
            if (aCache != null) {
                synchronized (aCache) {
                    Iterator it = aCache.jobSet.iterator();
                    while (it.hasNext()) {
                        Job job = (Job)it.next();
                        if (job.getPostid() == postId) {
                            it.remove();
                        }
                    }
                    Set roleSet = aCache.companyRoleSet;
                    it = roleSet.iterator();
                    while (it.hasNext()) {
                        CompanyRole role = ((CompanyRole)(it.next()));
                        if (role.getPostId() == postId) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the current records into a new list so callers can iterate and lock each one without
     * holding the userMap lock; no record is loaded here.
     */
    private static List getAllCacheList() {
        List cacheList = null;
        // Synchronizing on userMap excludes removeAllCache during the copy; the
        // ConcurrentHashMap's own iteration does not need the lock.
        synchronized (userMap) {
            cacheList = new ArrayList(userMap.size());
            Iterator it = userMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = ((Map.Entry)it.next());
                cacheList.add(entry.getValue());
            }
        }
        return cacheList;
    }

    /**
     * 更新所有用户缓存
     *
     * @param roleId 角色id
     */
    public static void refreshAfterDeleteCompanyRole(long roleId) {
        // Negative role ids change nothing.
        if (roleId < 0) {
            return;
        }
        // Built from the id alone; removal works only as far as CompanyRole.equals matches an
        // instance created this way with the cached one.
        CompanyRole role = new CompanyRole(roleId);
        List cacheList = getAllCacheList();
        int size = cacheList.size();
        UserCacheInfo aCache;
        for (int i = 0; i < size; i++) {
            aCache = (UserCacheInfo)cacheList.get(i);
            if (aCache != null) {
                synchronized (aCache) {
                    aCache.companyRoleSet.remove(role);
                }
            }
        }
    }

    /**
     * 在更新角色之后，其实就是看匹配的问题
     *
     * @param newRole 在更新之后的角色
     */
    public static void refreshAfterUpdateJRole(CompanyRole newRole) {
        if (newRole == null) {
            return;
        }
        // Re-evaluates the updated role against every cached user's jobs: it is added where at
        // least one job matches and removed everywhere else.
        List cacheList = getAllCacheList();
        int size = cacheList.size();
        UserCacheInfo aCache;
        for (int i = 0; i < size; i++) {
            aCache = (UserCacheInfo)cacheList.get(i);
            if (aCache != null) {
                synchronized (aCache) {
                    // A user with no jobs ends with hasJob false, so even a role with department 0
                    // and post 0 is removed from that user here.
                    boolean hasJob = false;
                    Iterator it = aCache.jobSet.iterator();
                    while (it.hasNext()) {
                        Job job = (Job)it.next();
                        if (isJRoleMatch(newRole, job)) {
                            hasJob = true;
                            break;
                        }
                    }

                    // add replaces nothing if an equal role is already present, so a stale
                    // instance may remain; remove drops whichever equal instance is cached.
                    if (hasJob) {
                        aCache.companyRoleSet.add(newRole);
                    } else {
                        aCache.companyRoleSet.remove(newRole);
                    }
                }
            }
        }
    }

    /**
     * Treats 0 in the role as a wildcard. Examples: role (dept 0, post 5) matches job (dept 3,
     * post 5); role (dept 3, post 0) matches job (dept 3, post 9); role (0, 0) matches any job;
     * role (3, 5) needs job (3, 5).
     */
    private static boolean isJRoleMatch(CompanyRole role, Job job) {
        return (role.getDepartmentId() == 0 && job.getPostid() == role.getPostId())
                || (role.getPostId() == 0 && job.getDepartmentid() == role.getDepartmentId())
                || (job.getDepartmentid() == role.getDepartmentId() && job.getPostid() == role.getPostId())
                || (role.getPostId() == 0 && role.getDepartmentId() == 0);
    }


    /**
     * 删除固定角色之后，用户该角色的缓存相关
     *
     * @param roleId 角色id
     */
    public static void refreshAfterDelSRole(long roleId) {
        // Drops the custom role id from every cached record; noRoleUsers is not updated here.
        List cacheList = getAllCacheList();
        int size = cacheList.size();
        UserCacheInfo aCache;
        for (int i = 0; i < size; i++) {
            aCache = (UserCacheInfo)cacheList.get(i);
            if (aCache != null) {
                synchronized (aCache) {
                    // Boxed so it matches the Long ids stored in customRoleSet.
                    aCache.customRoleSet.remove(new Long(roleId));
                }
            }
        }
    }

    public static List getDuplicatedUsers() {
        return duplicatedUsers;
    }

    public static void setDuplicatedUsers(List duplicatedUsers) {
        UserCache.duplicatedUsers = duplicatedUsers;
    }

    /**
     * All three ids must be zero or greater; a single negative id makes cacheJob return without
     * changes.
     */
    private static boolean isValidate(long userId, long departmentId, long postId) {
        return userId >= 0 && departmentId >= 0 && postId >= 0;
    }

}
