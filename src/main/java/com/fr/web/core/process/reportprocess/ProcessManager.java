/*
 * Keeps process-wide state for report process work: a cache of running task instances keyed by
 * instance id, and a table of issue timers keyed by template id. init resumes unfinished tasks and
 * in-progress instances from the DAOs, caches the instances, and registers the toast checker;
 * getTask then reads the cache before falling back to the database. The list methods query a DAO,
 * drop rows that fail keyword, creator, department, date, deadline or user filters, thin out
 * repeated rows of the same task, then sort and convert each row to JSON with extra flags. Every
 * log and error overload ends in the four-string log, which saves a ProcessLog row.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessLogDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * All members are static, so the cache, the timer table and the flags are shared by every caller
 * in the process.
 */
public class ProcessManager {

    /**
     * Instance cache keyed by task instance id; it is a synchronized map, so code that iterates
     * its views must hold the map's own lock, as getLockedProcessOrTask does.
     */
    public static Map<Long, ProcessTaskImpl> REPORT_PROCESS_TABLE = Collections.synchronizedMap(new HashMap<Long, ProcessTaskImpl>(64));//缓存任务
    /**
     * At most one timer per template id; registerIssue cancels the timer it replaces, while
     * clearIssue only drops the entry.
     */
    public static Map<Long, Timer> ISSUE_TIMER_TABLE = new HashMap<Long, Timer>(64);//定时下发
    /**
     * Starts true and is set false by addTask once the cache overflows; no code shown here sets it
     * back, and while false getLockedProcessOrTask reads active instances from the database
     * instead of the cache.
     */
    public static boolean cacheTask = true;
    /**
     * Size above which addTask clears the cache: a size of 1000 is still kept, the entry that
     * makes it 1001 triggers the clear.
     */
    public static final int CACHE_TASK_LIMIT = 1000;
    /**
     * Guards init; set only after the three init steps have run, whether or not they logged
     * errors.
     */
    public static boolean initialized = false;//是否初始化完成

    public final static int TASK_ID_EXPEND = 1000000;
    /**
     * Key read from the issue JSON; an empty value together with ONLY_ONCE true means issue
     * immediately.
     */
    public final static String START_TIME = "startTime";
    /**
     * Key read from the issue JSON as a boolean; getBoolean on a missing key throws, which issue
     * catches and logs.
     */
    public final static String ONLY_ONCE = "onlyOnce";
    /**
     * 157,680,000,000 ms is 157,680,000 s, which is 1,825 days, that is 5 years of 365 days with
     * no leap days.
     */
    public final static long END_TIME = 157680000000L; //默认结束时间的偏移量，5年

    /**
     * 初始化，完成后不再重复执行
     */
    public static void init() {
        // Makes repeated calls no-ops once a first call has completed.
        if (initialized) {
            return;
        }
        // Order matters: unfinished tasks resume first, then in-progress instances are cached and
        // resumed, and only after that is the toast checker registered.
        initTask();
        initTaskImpl();
        initOnComplete();
        // Each step catches its own exceptions, so this flag is set even when a step failed, and a
        // later init will not retry.
        initialized = true;
    }

    /**
     * 初始化未下发完的任务
     */
    private static void initTask() {
        try {
            //状态为终止(true)的就是已完成的
            List<ProcessTask> taskList = ProcessTaskDAO.getInstance().listByFieldValue("issueOver", false);
            for (int i = 0; i < taskList.size(); i++) {
                // An exception from one onResume leaves the loop, so the remaining tasks are not
                // resumed; it is only logged.
                taskList.get(i).onResume();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 初始化实现类结点
     */
    private static void initTaskImpl() {
        try {
            //状态为进行中的
            List<ProcessTaskImpl> taskImplList = ProcessTaskImplDAO.getInstance().listByFieldValue("state", 4, 1);
            for (int i = 0; i < taskImplList.size(); i++) {
                ProcessTaskImpl taskImpl = taskImplList.get(i);
                // Cached before onResume runs, so while caching is on, getTask for this id returns
                // this same resumed object rather than a fresh database copy.
                addTask(taskImpl);
                taskImpl.onResume();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 初始化完成，配置提醒引擎
     */
    private static void initOnComplete() {
        try {
            // initToast can throw; the catch keeps a failing registration from escaping init.
            initToast();
            initialized = true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 初始化完成时的提醒引擎，将检查器加入到队列中
     */
    private static void initToast() {
        // Registers the singleton checker with the privilege provider; checkAlert and checkRemind
        // later start checks through the same provider.
        ProcessUtils.getPrivilegeProvider().addToastChecker(ProcessToastChecker.getInstance());
    }

    /**
     * 获取实现类任务，缓存中没有时从数据库中查找
     *
     * @param taskImplId 实现类任务ID
     * @return 实现类任务，出错时为null
     */
    public static ProcessTaskImpl getTask(long taskImplId) {
        // Cache first; a miss goes to the DAO, and the loaded object is not put into the cache
        // here.
        ProcessTaskImpl taskImpl = REPORT_PROCESS_TABLE.get(taskImplId);
        if (taskImpl != null) {
            return taskImpl;
        }
        try {
            return ProcessTaskImplDAO.getInstance().findByID(taskImplId);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
            // Null is returned only when the lookup throws; a caller must also handle whatever
            // findByID itself returns for an unknown id.
            return null;
        }
    }

    /**
     * 添加task到缓存中
     *
     * @param taskImpl 实现类任务
     */
    public static void addTask(ProcessTaskImpl taskImpl) {
        // Putting an id that is already present replaces the earlier object, so the size grows
        // only for new ids.
        if (cacheTask) {
            //先缓存
            REPORT_PROCESS_TABLE.put(taskImpl.getId(), taskImpl);
        }
        // Checked even when caching is off; after the clear, cacheTask stays false, so later
        // addTask calls store nothing and getTask always falls through to the DAO.
        if (REPORT_PROCESS_TABLE.size() > CACHE_TASK_LIMIT) {
            //超过指定的范围，清空缓存并不再缓存
            REPORT_PROCESS_TABLE.clear();
            cacheTask = false;
        }
    }

    /**
     * 从缓存中删除任务
     *
     * @param taskImplId 实现类任务ID
     */
    public static void removeTask(long taskImplId) {
        // Removing an id that is not cached does nothing; with caching off this is always the
        // case.
        REPORT_PROCESS_TABLE.remove(taskImplId);
    }

    /**
     * Returns an empty list, never null, when the query fails, so callers can loop without a null
     * check.
     */
    public static List<ProcessTaskImpl> getActiveTaskFromDB() {
        try {
            //状态为进行中的
            return ProcessTaskImplDAO.getInstance().listByFieldValue("state", 4, 1);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return new ArrayList<ProcessTaskImpl>();
    }

    /**
     * <p>
     * 下发指定的ProcessTask
     * </p>
     *
     * @param issueParam json字符串格式的参数对象
     * @param ptask      任务
     */
    public static void issue(String issueParam, ProcessTask ptask) {
        try {
            // A null parameter is replaced by JSON with an empty start time and onlyOnce true,
            // which sends it down the immediate branch below.
            JSONObject json = new JSONObject(issueParam == null ? "{\"startTime\":\"\",\"onlyOnce\":true}" : issueParam);
            // getString throws if the key is absent; the catch then logs the error and the task is
            // not issued.
            String startTime = json.getString(ProcessManager.START_TIME);
            boolean onlyOnce = json.getBoolean(ProcessManager.ONLY_ONCE);
            // Immediate issue when there is no parameter, or when no start time is given and the
            // task runs once; any other combination is handed to IssueControl with the parsed
            // JSON.
            if (issueParam == null || (StringUtils.isEmpty(startTime) && onlyOnce)) {
                ptask.issue();
                // Called only after issue() returns; if issue throws, the catch below skips this
                // call.
                ptask.makeIssueOver();//下发一次
            } else {
                //建立下发控制
                new IssueControl(json).issueTask(ptask);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 注册定时下发，已有的定时器先取消
     *
     * @param templId 模板ID
     * @param timer   定时器
     */
    public static void registerIssue(long templId, Timer timer) {
        // Cancels any timer already held for this template before storing the new one, so two
        // timers never run for one template through this table.
        Timer t = ISSUE_TIMER_TABLE.get(templId);
        if (t != null) {
            t.cancel();
        }
        ISSUE_TIMER_TABLE.put(templId, timer);
    }

    /**
     * 清除定时下发
     *
     * @param templId 模板ID
     */
    public static void clearIssue(long templId) {
        // Only forgets the timer; it is not cancelled, so stop() will no longer reach it.
        ISSUE_TIMER_TABLE.remove(templId);
    }

    /**
     * 获取所有流程,根据搜索关键字进行获取
     *
     * @param isInitiator 是否是发起人
     * @param userId      当前操作用户的ID
     * @param timerString 搜索关键字
     * @return JSONArray
     * @throws Exception
     */
    public static JSONArray getAllReportProcess(boolean isInitiator, long userId, String timerString, String orderby, boolean order) throws Exception {
        // The user id is passed as both viewer and creator, so a non-initiator sees only processes
        // they created.
        return getAllProcessOrTask(true, isInitiator, userId, userId, timerString, orderby, order);
    }

    /**
     * Null or empty word matches everything; otherwise a case-sensitive substring of the process
     * name, the creator's user name or the creator's department name is enough.
     */
    private static boolean matchWord(ProcessElement t, String word) {
        return (word == null || word.length() == 0
                || t.getName().contains(word)//匹配流程名
                || ProcessUtils.getUserName(t.getCreatorId()).contains(word)//匹配流程创建者
                || ProcessUtils.getUserDepartmentName(t.getCreatorId()).contains(word));//匹配流程创建者的部门
    }

    /**
     * Same rule for task instances, matched against the instance name, creator name, sender string
     * and the localized state label from getTaskStateName.
     */
    private static boolean matchWord(ProcessTaskImpl taskImpl, String word) {
        return (word == null || word.length() == 0
                || taskImpl.getName().contains(word) //匹配结点名
                || ProcessUtils.getUserName(taskImpl.getCreatorId()).contains(word)//匹配结点创建者
                || taskImpl.getAllSenderStr(true).contains(word)//匹配发送者
                || getTaskStateName(taskImpl.getState()).contains(word));//匹配状态
    }

    /**
     * 高级查询所有流程
     *
     * @param isInitiator 是否是发起人
     * @param userId      当前操作用户的ID
     * @return JSONArray 返回所有的符合条件的报表流程
     * @throws Exception
     */
    public static JSONArray getAllReportProcess(boolean isInitiator, long userId, long creatorId, long depId, String processName, Date createTimeFrom, Date createTimeTo, String orderby, boolean order) throws Exception {
        // Advanced search; see the ten-argument getAllProcessOrTask for which arguments disable
        // each filter.
        return getAllProcessOrTask(true, isInitiator, userId, creatorId, depId, processName, createTimeFrom, createTimeTo, orderby, order);
    }

    /**
     * The three lists stay index-aligned: each call appends one field, value and operator, which
     * become the parallel arrays passed to the DAO.
     */
    private static void addGroupInfo(List<String> fieldNameList, List<Object> fieldValueList, List<Integer> opList,
                                     String fieldName, Object fieldValue, Integer Op) {
        fieldNameList.add(fieldName);
        fieldValueList.add(fieldValue);
        opList.add(Op);
    }

    public static Map<Long, Boolean> getLockedProcessMap() throws Exception {
        return getLockedProcessOrTask(true);
    }

    public static Map<Long, Boolean> getLockedTaskMap() throws Exception {
        return getLockedProcessOrTask(false);
    }

    /**
     * Returns a presence map: keys are process ids when b is true and task ids when false, values
     * are always true, and closed instances are skipped; callers only test whether a key exists.
     */
    public static Map<Long, Boolean> getLockedProcessOrTask(boolean b) {
        Map ret = new HashMap<Long, Boolean>();
        if (ProcessManager.cacheTask) {
            // Iterating the key set of a synchronized map needs its lock; without it a concurrent
            // addTask or removeTask could change the map mid-loop.
            synchronized (ProcessManager.REPORT_PROCESS_TABLE) {
                for (Long nodeId : ProcessManager.REPORT_PROCESS_TABLE.keySet()) {
                    ProcessTaskImpl taskImpl = ProcessManager.REPORT_PROCESS_TABLE.get(nodeId);
                    if (taskImpl.isClosed()) {
                        continue;
                    }
                    if (b) {
                        ret.put(ProcessManager.REPORT_PROCESS_TABLE.get(nodeId).getProcessId(), true);
                    } else {
                        ret.put(ProcessManager.REPORT_PROCESS_TABLE.get(nodeId).getTaskId(), true);
                    }
                }
            }
        } else {
            List<ProcessTaskImpl> taskImplList = ProcessManager.getActiveTaskFromDB();
            for (ProcessTaskImpl taskImpl : taskImplList) {
                if (taskImpl.isClosed()) {
                    continue;
                }
                if (b) {
                    ret.put(taskImpl.getProcessId(), true);
                } else {
                    ret.put(taskImpl.getTaskId(), true);
                }
            }
        }
        return ret;
    }

    /**
     * 获取所有任务,根据搜索关键字进行获取
     *
     * @param isInitiator 是否是发起人
     * @param userId      当前操作用户的ID
     * @param timerString 搜索关键字
     * @return JSONArray
     * @throws Exception
     */
    public static JSONArray getAllTask(boolean isInitiator, long userId, String timerString, String orderby, boolean order) throws Exception {
        return getAllProcessOrTask(false, isInitiator, userId, userId, timerString, orderby, order);
    }

    public static JSONArray getAllTask(boolean isInitiator, long userId, long creatorId, long depId, String taskName, Date createTimeFrom, Date createTimeTo, String orderby, boolean order) throws Exception {
        return getAllProcessOrTask(false, isInitiator, userId, creatorId, depId, taskName, createTimeFrom, createTimeTo, orderby, order);
    }

    /**
     * Keyword search path; the lock map is built before the query so that each row can be flagged
     * in sortAndPut.
     */
    private static JSONArray getAllProcessOrTask(boolean isProcess, boolean isInitiator, long userId, long creatorId, String timerString, String orderby, boolean order) throws Exception {
        JSONArray jsonArray = new JSONArray();

        Map<Long, Boolean> lockedMap = isProcess ? getLockedProcessMap() : getLockedTaskMap();

        List tList;
        //只有按createTime排序时才使用order
        boolean shouldSort = false;
        // The DAO sort direction follows order only when sorting by createTime; for other keys the
        // rows arrive with shouldSort false and sortAndPut applies the requested order.
        if (ComparatorUtils.equals(orderby, "createTime")) {
            shouldSort = order;
        }
        // Initiators get every row; other users get only rows whose creatorId equals creatorId,
        // and in that branch order itself is passed to the DAO.
        if (isInitiator) {
            tList = isProcess ? ReportProcessDAO.getInstance().listByFieldsAndSort(null, null, null, "createTime", shouldSort)
                    : ProcessTaskDAO.getInstance().listByFieldsAndSort(null, null, null, "createTime", shouldSort);
        } else {
            String[] idx = new String[]{"creatorId"};
            Object[] value = new Object[]{creatorId};
            int compop[] = new int[]{0};//creatorId
            tList = isProcess ? ReportProcessDAO.getInstance().listByFieldsAndSort(idx, value, compop, "createTime", order)
                    : ProcessTaskDAO.getInstance().listByFieldsAndSort(idx, value, compop, "createTime", order);
        }


        // Removing at index i shifts the next row into slot i, so i-- makes the loop check it; for
        // rows [A,B,C] where A fails, B moves to index 0 and is still tested.
        for (int i = 0; i < tList.size(); i++) {
            ProcessElement report = (ProcessElement) tList.get(i);
            if (!matchWord(report, timerString)) {
                tList.remove(i);
                i--;
            }
        }
        sortAndPut(jsonArray, tList, lockedMap, userId, creatorId, orderby, order);
        return jsonArray;
    }

    /**
     * Negative creatorId or depId disables that filter, null dates disable their bound, and null
     * taskName matches every name.
     */
    private static JSONArray getAllProcessOrTask(boolean isProcess, boolean isInitiator, long userId, long creatorId, long depId, String taskName, Date createTimeFrom, Date createTimeTo, String orderby, boolean order) throws Exception {
        JSONArray jsonArray = new JSONArray();

        List<String> fieldNameList = new ArrayList<String>();
        List<Object> fieldValueList = new ArrayList<Object>();
        List<Integer> opList = new ArrayList<Integer>();
        if (creatorId >= 0) {
            addGroupInfo(fieldNameList, fieldValueList, opList, "creatorId", creatorId, 0);
        }
        if (createTimeFrom != null) {
            // Lower bound on createTime; the operator codes are passed through to the DAO
            // unchanged.
            addGroupInfo(fieldNameList, fieldValueList, opList, "createTime", createTimeFrom, 2);
        }
        if (createTimeTo != null) {
            addGroupInfo(fieldNameList, fieldValueList, opList, "createTime", createTimeTo, 4);
        }
        // With no filters set these arrays are empty and the DAO lists every row.
        String[] idx = fieldNameList.toArray(new String[fieldNameList.size()]);
        Object[] value = fieldValueList.toArray(new Object[fieldValueList.size()]);
        int[] compop = ArrayUtils.toPrimitive(opList.toArray(new Integer[opList.size()]));

        //只有按createTime排序时才使用order
        boolean shouldSort = false;
        if (ComparatorUtils.equals(orderby, "createTime")) {
            shouldSort = order;
        }
        List tList;
        tList = isProcess ? ReportProcessDAO.getInstance().listByFieldsAndSort(idx, value, compop, "createTime", shouldSort)
                : ProcessTaskDAO.getInstance().listByFieldsAndSort(idx, value, compop, "createTime", shouldSort);


        for (int i = 0; i < tList.size(); i++) {
            ProcessElement report = (ProcessElement) tList.get(i);
            // A row is kept only if depId is among the department ids of its creator; the name
            // test runs only for rows that pass this one.
            if (depId >= 0 && !ArrayUtils.contains(ProcessUtils.getUserDepartmentIds(report.getCreatorId()), depId)) {
                tList.remove(i);
                i--;
            } else if (taskName != null && !report.getName().contains(taskName)) {
                tList.remove(i);
                i--;
            }
        }
        // Here the lock map is built after filtering, just before the rows are converted.
        sortAndPut(jsonArray, tList, isProcess ? getLockedProcessMap() : getLockedTaskMap(), userId, creatorId, orderby, order);
        return jsonArray;
    }

    /**
     * Sorts by creator name or department when asked, then sorts again so rows created by userId
     * come first; Collections.sort is stable, so the first ordering survives inside each group.
     */
    private static void sortAndPut(JSONArray jsonArray, List tList, final Map<Long, Boolean> lockedMap,
                                   final long userId, final long creatorId, String orderby, final boolean order) throws Exception {
        //按指定字段排序
        if (ComparatorUtils.equals(orderby, "creatorName")) {
            Collections.sort(tList, new Comparator() {
                public int compare(Object a, Object b) {
                    int ret = ProcessUtils.getUserName(((ProcessElement) a).getCreatorId()).compareTo(ProcessUtils.getUserName(((ProcessElement) b).getCreatorId()));
                    // A true order keeps the string comparison as ascending; false negates it for
                    // descending.
                    return order ? ret : ret * -1;
                }
            });
        } else if (ComparatorUtils.equals(orderby, "department")) {
            Collections.sort(tList, new Comparator() {
                public int compare(Object a, Object b) {
                    int ret = ProcessUtils.getUserDepartmentName(((ProcessElement) a).getCreatorId()).compareTo(ProcessUtils.getUserDepartmentName(((ProcessElement) b).getCreatorId()));
                    return order ? ret : ret * -1;
                }
            });
        }
        //当前用户创建的排在前面
        Collections.sort(tList, new Comparator() {
            // Returns -1 only when a is the user's, 1 only when b is, and 0 otherwise; with
            // creators [7,3,7,5] and userId 3 the stable sort gives [3,7,7,5].
            public int compare(Object a, Object b) {
                long cida = ((ProcessElement) a).getCreatorId();
                long cidb = ((ProcessElement) b).getCreatorId();

                if (cida == cidb) {
                    return 0;
                } else {
                    if (cida == userId) {
                        return -1;
                    } else if (cidb == userId) {
                        return 1;
                    }
                    return 0;
                }
            }
        });

        for (int i = 0; i < tList.size(); i++) {
            ProcessElement rp = (ProcessElement) tList.get(i);
            JSONObject jo = rp.createJSONObject();
            // Marks rows created by the viewer, the same test used for the sort above.
            jo.put("isSelfCreate", rp.getCreatorId() == userId);
            // The element id is looked up in a map keyed by process ids or task ids, matching the
            // kind of list being built.
            jo.put("isLocked", lockedMap.get(rp.getId()) != null);
            jsonArray.put(jo);
        }
    }

    /**
     * State 2 lists the user's to-do instances, state 0 all matching instances, and any other
     * value the matching instances minus the to-do ones.
     */
    public static JSONArray getAllTaskImpl(int taskInitState, long userId, String timerString, String orderby, boolean order) throws Exception {
        if (taskInitState == 2) {
            return getAllToDoTaskImpl(userId, timerString, orderby, order);
        }
        //得到流转中或已完成的
        List<ProcessTaskImpl> tList = taskInitState == 0 ?
                getAllProcessTaskImplList(taskInitState, userId, timerString, orderby, order) : getAllProcessTaskImplHadDoneList(taskInitState, userId, timerString, orderby, order);

        JSONArray jsonArray = new JSONArray();
        sortAndPutTaskImpl(jsonArray, tList, userId, orderby, order, false);
        return jsonArray;
    }

    //得到去掉待处理后的
    private static List<ProcessTaskImpl> getAllProcessTaskImplHadDoneList(int taskInitState, long userId, String timerString, String orderby, boolean order) throws Exception {
        //待处理的
        List<ProcessTaskImpl> todoList = getAllToDoTaskImplList(userId, timerString, orderby, order);
        //流转中或完成的
        List<ProcessTaskImpl> tList = getAllProcessTaskImplList(taskInitState, userId, timerString, orderby, order);
        // The to-do list is computed with the same keyword and sort, and its instance ids are
        // removed from the full list.
        return getTaskImplListHadDone(todoList, tList);
    }

    /**
     * Collects instance ids, not task ids, so getTaskImplListHadDone removes exactly the to-do
     * instances.
     */
    private static HashSet<Long> getTaskImplIds(List<ProcessTaskImpl> tList) {
        HashSet<Long> taskImplIds = new HashSet<Long>();
        for (int i = 0; i < tList.size(); i++) {
            taskImplIds.add(tList.get(i).getId());
        }
        return taskImplIds;
    }

    /**
     * Loads every instance sorted by sendTime, then filters as administrator or as an ordinary
     * user.
     */
    private static List<ProcessTaskImpl> getAllProcessTaskImplList(int taskInitState, long userId, String timerString, String orderby, boolean order) throws Exception {
        //只有按sendTime排序时才使用order
        boolean shouldSort = false;
        if (ComparatorUtils.equals(orderby, "sendTime")) {
            shouldSort = order;
        }
        //得到所有的
        List<ProcessTaskImpl> tList = ProcessTaskImplDAO.getInstance().listAndSort("sendTime", shouldSort);
        return userId == -999L ? getFilterTaskImplListUnderAdmin(tList, userId, timerString)//管理员userId是-999
                : getFilterTaskImplListUnderUser(tList, userId, timerString);
    }

    /**
     * Removes, in place, rows that fail the keyword test; a later row for a task id already kept
     * is dropped only when findRepeat says it repeats, otherwise it is kept as well.
     */
    private static List<ProcessTaskImpl> getFilterTaskImplListUnderAdmin(List<ProcessTaskImpl> tList, long userId, String timerString) throws Exception {
        HashSet<Long> repeatMap = new HashSet<Long>();
        for (Iterator iterator = tList.iterator(); iterator.hasNext(); ) {
            ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
            long taskId = taskImpl.getTaskId();
            // For userId -999 notMatchTask skips the relation check, so only the keyword decides
            // the match.
            if (!notMatchTask(taskImpl, userId, true, timerString) && !findRepeat(repeatMap, taskId, taskImpl)) {
                //不重复才加
                repeatMap.add(taskId);
            } else {
                iterator.remove();
            }
        }
        return tList;
    }

    /**
     * The set is filled from every row before filtering, so in findRepeat the contains test is
     * true for each row; a row is then dropped when the user is not one of its route node
     * operators, unless the exemption in findRepeat applies.
     */
    private static List<ProcessTaskImpl> getFilterTaskImplListUnderUser(List<ProcessTaskImpl> tList, long userId, String timerString) throws Exception {
        HashSet<Long> taskId = new HashSet<Long>();
        for (int i = 0; i < tList.size(); i++) {
            taskId.add(tList.get(i).getTaskId());
        }

        for (Iterator iterator = tList.iterator(); iterator.hasNext(); ) {
            ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
            long tId = taskImpl.getTaskId();
            if (notMatchTask(taskImpl, userId, true, timerString) || findRepeat(taskId, tId, taskImpl, userId)) {
                iterator.remove();
            }
        }
        // A final pass keeps only the first instance of a task that needs all operators to
        // complete.
        return getFilterTaskImplListNotUnderTaker(tList);
    }

    /**
     * Walks in list order: the first row for a task id is kept, and later rows with that id are
     * dropped only if isNeedAllComplete is true; for ids [5,5,6] with both 5s needing all
     * completion, the result is [5,6].
     */
    private static List<ProcessTaskImpl> getFilterTaskImplListNotUnderTaker(List<ProcessTaskImpl> tList) {
        HashSet<Long> repeatMap = new HashSet<Long>();
        for (Iterator iterator = tList.iterator(); iterator.hasNext(); ) {
            ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
            long taskId = taskImpl.getTaskId();
            if (repeatMap.contains(taskId) && taskImpl.isNeedAllComplete()) {
                iterator.remove();
            } else {
                repeatMap.add(taskId);
            }
        }
        return tList;
    }

    /**
     * To-do list: rows from the same state query as getActiveTaskFromDB, then kept only if the
     * keyword matches and the user is undertaking the instance.
     */
    private static List<ProcessTaskImpl> getAllToDoTaskImplList(long userId, String timerString, String orderby, boolean order) throws Exception {
        boolean shouldSort = false;
        if (ComparatorUtils.equals(orderby, "sendTime")) {
            shouldSort = order;
        }
        //得到正在进行的
        List<ProcessTaskImpl> tList = ProcessTaskImplDAO.getInstance().listByFieldsAndSort(new String[]{"state"}, new Object[]{4}, new int[]{1}, "sendTime", shouldSort);
        //匹配关键字
        for (int i = 0; i < tList.size(); i++) {
            ProcessTaskImpl taskImpl = tList.get(i);
            if (!matchWord(taskImpl, timerString) || !taskImpl.isUnderTakeBy(userId)) {
                //没有跟这个用户相关，干掉
                tList.remove(i);
                // Same index step-back as in the process loops, so the row shifted into slot i is
                // tested.
                i--;
            }
        }
        return tList;
    }

    /**
     * An instance that needs all operators and whose current node does not include the user is
     * never a repeat; otherwise it repeats when its task id is known and the user is not on its
     * route nodes.
     */
    private static boolean findRepeat(HashSet<Long> repeatMap, long taskId, ProcessTaskImpl taskImpl, long userId) throws Exception {
        //需要全部完成且当前结点操作者不含我，不算重复
        if (taskImpl.isNeedAllComplete() && !ArrayUtils.contains(taskImpl.getCurrentNodeOperatorIds(), userId)) {
            return false;
        }
        return repeatMap.contains(taskId) && !ArrayUtils.contains(taskImpl.getRouteNodeOperatorIds(), userId);
    }

    private static boolean findRepeat(HashSet<Long> repeatMap, long taskId, ProcessTaskImpl taskImpl) throws Exception {
        // Repeat only if the task id is already kept, the instance needs all operators, and its
        // current node has more than one operator; with a single operator every instance is kept.
        return repeatMap.contains(taskId) && taskImpl.isNeedAllComplete() && taskImpl.getOperatorNumFromNodeIdx(taskImpl.getCurrentNodeIdx()) > 1;//如果当前结点只有一个操作者，不算重复
    }

    /**
     * Relation is not checked for userId -999; with simpleCheck true the completion test is
     * skipped, and both callers here pass true.
     */
    private static boolean notMatchTask(ProcessTaskImpl taskImpl, long userId, boolean simpleCheck, String word) throws Exception {
        return (userId != -999L && !taskImpl.isRelatedWith(userId)
                || !matchWord(taskImpl, word)
                || (!simpleCheck && !taskImpl.isCompletedBy(userId)));
    }

    private static JSONArray getAllToDoTaskImpl(long userId, String timerString, String orderby, boolean order) throws Exception {
        JSONArray jsonArray = new JSONArray();
        // true marks every row as to-do, since this list already contains only instances the user
        // is undertaking.
        sortAndPutTaskImpl(jsonArray, getAllToDoTaskImplList(userId, timerString, orderby, order), userId, orderby, order, true);
        return jsonArray;
    }


    /**
     * Builds DAO conditions: state for to-do, sendTime bounds from the create dates, and a state
     * value when isTimeOut is not negative; the DAO sorts by orderby directly.
     */
    public static JSONArray getAllTaskImpl(int taskInitState, long userId, long creatorId, long senderId, String taskImplName, Date createTimeFrom, Date createTimeTo, Date startTimeFrom, Date startTimeTo, int isTimeOut, int notAllComplete, String orderby, boolean order) throws Exception {
        List<String> fieldNameList = new ArrayList<String>();
        List<Object> fieldValueList = new ArrayList<Object>();
        List<Integer> opList = new ArrayList<Integer>();
        if (taskInitState == 2) {
            addGroupInfo(fieldNameList, fieldValueList, opList, "state", 4, 1);
        }
        if (createTimeFrom != null) {
            addGroupInfo(fieldNameList, fieldValueList, opList, "sendTime", createTimeFrom, 2);
        }
        if (createTimeTo != null) {
            addGroupInfo(fieldNameList, fieldValueList, opList, "sendTime", createTimeTo, 4);
        }
        if (isTimeOut >= 0) {
            addGroupInfo(fieldNameList, fieldValueList, opList, "state", isTimeOut, 0);
        }
        String[] idx = fieldNameList.toArray(new String[fieldNameList.size()]);
        Object[] value = fieldValueList.toArray(new Object[fieldValueList.size()]);
        int[] compop = ArrayUtils.toPrimitive(opList.toArray(new Integer[opList.size()]));

        List<ProcessTaskImpl> tList = ProcessTaskImplDAO.getInstance().listByFieldsAndSort(idx, value, compop, orderby, order);
        //匹配某个发送者，按用户名模糊匹配
        if (senderId != -1) {
            String name = ProcessUtils.getUserNameById(senderId);
            for (Iterator<ProcessTaskImpl> it = tList.iterator(); it.hasNext(); ) {
                ProcessTaskImpl taskImpl = it.next();
                if (taskImpl.getAllSender(true).toString().indexOf(name) < 0) {
                    it.remove();
                }
            }
        }
        // notAllComplete is passed into the isTimeOut slot of filterTaskImpl, where it is used as
        // a character index into the current operator string.
        return filterTaskImpl(tList, creatorId, taskImplName, startTimeFrom, startTimeTo, notAllComplete, userId, taskInitState, orderby, order);
    }


    /**
     * Chooses the administrator or user filter by userId -999, then sorts and converts; the
     * filtered list is never marked all to-do.
     */
    private static JSONArray filterTaskImpl(List<ProcessTaskImpl> tList, long creatorId, String name, Date startTimeFrom, Date startTimeTo, int isTimeOut,
                                            long userId, int taskInitState, String orderby, boolean order) throws Exception {
        JSONArray jsonArray = new JSONArray();
        sortAndPutTaskImpl(jsonArray,
                userId == -999L ? getFilterTaskImplListUnderAdmin(tList, creatorId, name, startTimeFrom, startTimeTo, isTimeOut, userId, taskInitState, orderby, order)
                        : getFilterTaskImplListUnderUser(tList, creatorId, name, startTimeFrom, startTimeTo, isTimeOut, userId, taskInitState, orderby, order),
                userId, orderby, order, false);
        return jsonArray;
    }

    private static List<ProcessTaskImpl> getFilterTaskImplListUnderAdmin(List<ProcessTaskImpl> tList, long creatorId, String name, Date startTimeFrom, Date startTimeTo, int isTimeOut,
                                                                         long userId, int taskInitState, String orderby, boolean order) throws Exception {
        HashSet<Long> repeatMap = new HashSet<Long>();
        for (Iterator iterator = tList.iterator(); iterator.hasNext(); ) {
            ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
            long taskId = taskImpl.getTaskId();
            // One DAO lookup per row, because the creator and name filters read the parent task
            // rather than the instance.
            ProcessTask task = ProcessTaskDAO.getInstance().findByID(taskId);
            if (!notMatchTask(taskImpl, task, creatorId, userId, name, taskInitState, isTimeOut, startTimeFrom, startTimeTo) && !findRepeat(repeatMap, taskId, taskImpl)) {
                //不重复才加
                repeatMap.add(taskId);
            } else {
                iterator.remove();
            }
        }
        return tList;
    }

    /**
     * Returns the second list with every instance whose id is in the first removed; the list is
     * changed in place and returned.
     */
    private static List<ProcessTaskImpl> getTaskImplListHadDone(List<ProcessTaskImpl> todoList, List<ProcessTaskImpl> listHadDone) {
        if (todoList.isEmpty()) {
            return listHadDone;
        }
        //去掉待处理的
        HashSet<Long> taskImplIds = getTaskImplIds(todoList);
        for (Iterator iterator1 = listHadDone.iterator(); iterator1.hasNext(); ) {
            ProcessTaskImpl taskImpl1 = (ProcessTaskImpl) iterator1.next();
            if (taskImplIds.contains(taskImpl1.getId())) {
                iterator1.remove();
            }
        }
        return listHadDone;
    }

    /**
     * The task id set is filled before any filtering, as in the keyword path, so the repeat test
     * in findRepeat sees every task id of the query result.
     */
    private static List<ProcessTaskImpl> getFilterTaskImplListUnderUser(List<ProcessTaskImpl> tList, long creatorId, String name, Date startTimeFrom, Date startTimeTo, int isTimeOut,
                                                                        long userId, int taskInitState, String orderby, boolean order) throws Exception {
        HashSet<Long> taskIds = new HashSet<Long>();
        for (int i = 0; i < tList.size(); i++) {
            taskIds.add(tList.get(i).getTaskId());
        }
        if (taskInitState != 1) {
            return getFilterTaskImplList(tList, creatorId, name, startTimeFrom, startTimeTo, isTimeOut, userId, taskInitState, orderby, order, taskIds);
        }
        // getFilterTaskImplList removes from the list it receives, so this copy lets the done
        // filter and the to-do filter each start from the full result.
        List<ProcessTaskImpl> listHadDone = new ArrayList<ProcessTaskImpl>(tList);
        List<ProcessTaskImpl> todoList = getFilterTaskImplList(tList, creatorId, name, startTimeFrom, startTimeTo, isTimeOut, userId, 2, orderby, order, taskIds);
        listHadDone = getFilterTaskImplList(listHadDone, creatorId, name, startTimeFrom, startTimeTo, isTimeOut, userId, 0, orderby, order, taskIds);
        // For state 1 the result is the instances that pass with state 0, minus those that also
        // pass as to-do (state 2).
        return getTaskImplListHadDone(todoList, listHadDone);
    }

    /**
     * Removes non-matching and repeated rows from tList in place and returns it after the
     * single-instance pass.
     */
    private static List<ProcessTaskImpl> getFilterTaskImplList(List<ProcessTaskImpl> tList, long creatorId, String name, Date startTimeFrom, Date startTimeTo, int isTimeOut,
                                                               long userId, int taskInitState, String orderby, boolean order, HashSet<Long> taskIds) throws Exception {
        for (Iterator iterator = tList.iterator(); iterator.hasNext(); ) {
            ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
            long taskId = taskImpl.getTaskId();
            ProcessTask task = ProcessTaskDAO.getInstance().findByID(taskId);
            //不匹配或重复的去掉
            if (notMatchTask(taskImpl, task, creatorId, userId, name, taskInitState, isTimeOut, startTimeFrom, startTimeTo) || findRepeat(taskIds, taskId, taskImpl, userId)) {
                iterator.remove();
            }
        }
        return getFilterTaskImplListNotUnderTaker(tList);
    }

    /**
     * True when any test fails: creator, parent task name, deadline window, the operator flag at
     * index isTimeOut, relation to the user except for -999, completion for state 1, or
     * undertaking for state 2.
     */
    private static boolean notMatchTask(ProcessTaskImpl taskImpl, ProcessTask task, long creatorId, long userId, String name, int taskInitState, int isTimeOut, Date startTimeFrom, Date startTimeTo) throws Exception {
        return (
                (creatorId >= 0 && (task.getCreatorId() != creatorId))
                        //任务名或流程名
                        || (name != null && !(task.getName().contains(name)))
                        //截止时间
                        || !matchDeadLine(taskImpl, startTimeFrom, startTimeTo)
                        //当前操作者权限
                        || (isTimeOut >= 0 && (taskImpl.getCurrentOperator().charAt(isTimeOut) != '1'))    //isTimeOut是index
                        || (userId != -999L && !taskImpl.isRelatedWith(userId))
                        //已完成的
                        || (taskInitState == 1 && (!taskImpl.isCompletedBy(userId)))
                        //未完成的
                        || (taskInitState == 2 && (!taskImpl.isUnderTakeBy(userId)))
        );
    }

    /**
     * A missing deadline always matches; otherwise both bounds are exclusive, so a deadline equal
     * to startTimeFrom or to startTimeTo is rejected.
     */
    private static boolean matchDeadLine(ProcessTaskImpl taskImpl, Date startTimeFrom, Date startTimeTo) {
        return (
                taskImpl.getDeadLine() == null ||
                        //时间从
                        ((startTimeFrom == null || taskImpl.getDeadLine().after(startTimeFrom)) &&
                                //时间至
                                (startTimeTo == null || taskImpl.getDeadLine().before(startTimeTo)))
        );
    }

    /**
     * 排序后放入结果中
     *
     * @param jsonArray 结果
     * @param todoList  实现类任务列表
     * @param userId    当前操作用户的ID
     * @param orderby   排序字段
     * @param order     是否升序
     * @param b         是否全部为待处理
     * @throws Exception
     */
    private static void sortAndPutTaskImpl(JSONArray jsonArray, List<ProcessTaskImpl> todoList, final long userId, String orderby, final boolean order, boolean b) throws Exception {
        // Sorts by one of five keys when orderby names one; any other key keeps the current order,
        // which for the advanced path comes from the DAO sort.
        if (ComparatorUtils.equals(orderby, "creatorName")) {
            Collections.sort(todoList, new Comparator<ProcessTaskImpl>() {
                public int compare(ProcessTaskImpl a, ProcessTaskImpl b) {
                    int ret = ProcessUtils.getUserName(a.getCreatorId()).compareTo(ProcessUtils.getUserName(b.getCreatorId()));
                    return order ? ret : ret * -1;
                }
            });
        } else if (ComparatorUtils.equals(orderby, "sender")) {
            Collections.sort(todoList, new Comparator<ProcessTaskImpl>() {
                public int compare(ProcessTaskImpl a, ProcessTaskImpl b) {
                    int ret = a.getAllSenderStr(true).compareTo(b.getAllSenderStr(true));
                    return order ? ret : ret * -1;
                }
            });
        } else if (ComparatorUtils.equals(orderby, "deadLine")) {
            Collections.sort(todoList, new Comparator<ProcessTaskImpl>() {
                public int compare(ProcessTaskImpl a, ProcessTaskImpl b) {
                    // Null deadlines count as larger, so ascending puts them last and descending
                    // puts them first; for [null, d1] ascending gives [d1, null].
                    int ret = a.getDeadLine() == null ? (b.getDeadLine() == null ? 0 : 1)
                            : (b.getDeadLine() == null ? -1 : a.getDeadLine().compareTo(b.getDeadLine()));
                    return order ? ret : ret * -1;
                }
            });
        } else if (ComparatorUtils.equals(orderby, "stateName")) {
            Collections.sort(todoList, new Comparator<ProcessTaskImpl>() {
                public int compare(ProcessTaskImpl a, ProcessTaskImpl b) {
                    int ret = a.getStateName().compareTo(b.getStateName());
                    return order ? ret : ret * -1;
                }
            });
        } else if (ComparatorUtils.equals(orderby, "taskOpt")) {
            Collections.sort(todoList, new Comparator<ProcessTaskImpl>() {
                public int compare(ProcessTaskImpl a, ProcessTaskImpl b) {
                    int ret = a.getCurrentOperatorName().compareTo(b.getCurrentOperatorName());
                    return order ? ret : ret * -1;
                }
            });
        }

        for (int i = 0; i < todoList.size(); i++) {
            ProcessTaskImpl taskImpl = todoList.get(i);
            // The JSON is built for the viewing user before the to-do flag is added.
            JSONObject jsonObject = taskImpl.createJSONObject(userId);
            //全部为待处理的，或者当前用户正在处理的
            jsonObject.put("isTodo", b || taskImpl.isUnderTakeBy(userId));
            jsonArray.put(jsonObject);
        }
    }

    /**
     * Returns the user's name, then "1_" plus each company role id, then "2_" plus each custom
     * role id; a user with company role 3 and custom role 8 gets [name, "1_3", "2_8"].
     */
    public static List<String> getUserOps(long userId) {
        List<String> list = new ArrayList<String>();
        list.add(ProcessUtils.getUserNameById(userId));
        FServicePrivilegeProvider P = ProcessUtils.getPrivilegeProvider();
        long[] roles = P.getCompanyRolesByUserId(userId);
        for (int i = 0; i < roles.length; i++) {
            list.add("1_" + roles[i]);
        }
        long[] custom = P.getCustomRolesByUserId(userId);
        for (int i = 0; i < custom.length; i++) {
            list.add("2_" + custom[i]);
        }
        return list;
    }

    /**
     * 默认结束时间，当前时间5年后
     *
     * @return 默认结束时间
     */
    public static Date getDefaultEndTime() {
        Date date = new Date();
        // Adds the fixed five-year offset to the current time in milliseconds.
        date.setTime(date.getTime() + END_TIME);
        return date;
    }

    public static void checkAlert(long userId) {
        // checkAlert and checkRemind both start the same provider toast check.
        startToastCheck(userId);
    }

    public static void checkRemind(long userId) {
        startToastCheck(userId);
    }

    private static void startToastCheck(long userId) {
        ProcessUtils.getPrivilegeProvider().startToastCheck(userId);
    }

    /**
     * 记录事件
     *
     * @param disp 内容
     */
    public static void log(String disp) {
        // Each log overload resolves names and passes on, ending in the four-string log with null
        // for fields it lacks.
        ProcessManager.log(null, disp);
    }

    /**
     * 记录事件
     *
     * @param userName 操作者
     * @param disp     内容
     */
    public static void log(String userName, String disp) {
        ProcessManager.log(userName, null, null, disp);
    }

    /**
     * 添加日志记录
     *
     * @param userId   操作id
     * @param taskImpl 操作的任务
     * @param disp     操作描述
     */
    public static void log(long userId, ProcessTaskImpl taskImpl, String disp) {
        // Resolves the ids through the three-id overload, so process and task names are looked up
        // again from their DAOs.
        ProcessManager.log(userId, taskImpl.getProcessId(), taskImpl.getTaskId(), disp);
    }

    /**
     * 添加日志记录
     *
     * @param userId      操作ID
     * @param processName 流程名
     * @param taskName    任务名
     * @param disp        描述
     */
    public static void log(long userId, String processName, String taskName, String disp) {
        ProcessManager.log(ProcessUtils.getUserName(userId), processName, taskName, disp);
    }

    /**
     * 添加日志记录
     *
     * @param userId    操作id
     * @param processId 流程id
     * @param taskName  任务名
     * @param disp      操作描述
     */
    public static void log(long userId, long processId, String taskName, String disp) {
        // getProcessName returns null on failure, so the log row may carry a null process name.
        ProcessManager.log(ProcessUtils.getUserName(userId),
                ProcessManager.getProcessName(processId), taskName, disp);
    }

    /**
     * 添加日志记录
     *
     * @param userId    操作id
     * @param processId 流程id
     * @param taskId    任务id
     * @param disp      描述
     */
    public static void log(long userId, long processId, long taskId, String disp) {
        ProcessManager.log(ProcessUtils.getUserName(userId),
                ProcessManager.getProcessName(processId),
                ProcessManager.getTaskName(taskId), disp);
    }

    /**
     * 添加日志记录
     *
     * @param userName    操作者
     * @param processName 流程名
     * @param taskName    任务名
     * @param disp        描述
     */
    public static void log(String userName, String processName, String taskName, String disp) {
        // A save result of zero or less is logged at info level; an exception is logged as an
        // error, and neither reaches the caller.
        ProcessLog log = new ProcessLog(userName, processName, taskName, disp);
        try {
            if (ProcessLogDAO.getInstance().save(log) <= 0) {
                FRContext.getLogger().info("error on process log");
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 异常的时候记录日志信息
     *
     * @param disp 描述
     */
    public static void error(String disp) {
        // Records the description with no user, process or task.
        ProcessManager.error(null, null, null, disp);
    }

    /**
     * 记录异常
     *
     * @param userId   操作id
     * @param taskImpl 任务实现类
     * @param disp     描述
     */
    public static void error(long userId, ProcessTaskImpl taskImpl, String disp) {
        // Names are looked up from the instance's process and task ids before logging.
        ProcessManager.error(userId, getProcessName(taskImpl.getProcessId()), getTaskName(taskImpl.getTaskId()), disp);
    }

    /**
     * 记录异常
     *
     * @param userId      操作者
     * @param processName 流程名
     * @param taskName    任务名
     * @param disp        描述
     */
    public static void error(long userId, String processName, String taskName, String disp) {
        ProcessManager.error(ProcessUtils.getUserName(userId), processName, taskName, disp);
    }

    /**
     * 记录异常
     *
     * @param userName    操作者
     * @param processName 流程名
     * @param taskName    任务名
     * @param disp        描述
     */
    public static void error(String userName, String processName, String taskName, String disp) {
        // Saves a log row first, then records error info under the process name with code 11; any
        // exception is swallowed, so error() never throws.
        try {
            ProcessManager.log(userName, processName, taskName, disp);
            //记录到错误信息中
            FRContext.getLogger().getRecordManager().recordErrorInfo(processName, (short) 11, null, disp, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * 获取结点状态的名字
     *
     * @param state 状态
     * @return 状态名
     */
    public static String getTaskStateName(int state) {
        // Maps states 0 to 5 to localized labels and any other value to an empty string; matchWord
        // compares keywords against these labels.
        switch (state) {
            case 0:
                return Inter.getLocText("RP_To_Report");
            case 1:
                return Inter.getLocText("RP_To_Check");
            case 2:
                return Inter.getLocText("RP_Pass");
            case 3:
                return Inter.getLocText("RP_Rollback");
            case 4:
                return Inter.getLocText("Closed");
            case 5:
                return Inter.getLocText("RP_Overtime");
            default:
                return "";
        }
    }

    /**
     * 获取权限的显示名
     *
     * @param authority 权限位置
     * @return 显示名
     */
    public static String getTaskAuthorityName(int authority) {
        // Maps authority positions 0 to 10 to localized labels; positions 0 and 10 share the same
        // label, and any other position gives an empty string.
        switch (authority) {
            case 0:
                return Inter.getLocText("RP_Report");
            case 1:
                return Inter.getLocText("RP_Review");
            case 2:
                return Inter.getLocText("RP_Deliver");
            case 3:
                return Inter.getLocText("Close");
            case 4:
                return Inter.getLocText("Face_View");
            case 5:
                return Inter.getLocText("Note");

            case 6:
                return Inter.getLocText("RP_Process_View");
            case 7:
                return Inter.getLocText("Save");
            case 8:
                return Inter.getLocText("RP_Pass");
            case 9:
                return Inter.getLocText("RP_Rollback");
            case 10:
                return Inter.getLocText("RP_Report");
            default:
                return "";
        }
    }

    public static String getTaskAuthorityName(String authority, boolean addOffline) {
        if (authority == null) {
            return "";
        }
        String disp = "";
        // Only positions 0 through 5 are read, and never past the string end: "110001" gives the
        // labels for 0, 1 and 5.
        int min = Math.min(5, authority.length());
        for (int i = 0; i <= min && i < authority.length(); i++) {
            if (authority.charAt(i) == '1') {
                disp += getTaskAuthorityName(i);
            }
            // A space is added for every position read, set or not, so the spacing shows which
            // positions were checked.
            disp += " ";
        }
        if (addOffline) {
            disp += Inter.getLocText("Offline");
        }
        return disp;
    }

    public static int getStateByAuthority(String authority) {
        // Needs at least six characters; position 0 set gives 0, else position 1 set gives 1, so
        // "010000" gives 1 and the short "11" gives -1.
        if (authority != null && authority.length() > 5) {
            if (authority.charAt(0) == '1') {
                return 0;
            } else if (authority.charAt(1) == '1') {
                return 1;
            }
        }
        return -1;
    }

    /**
     * 根据流程id获取相应的流程名
     *
     * @param processId 流程id
     * @return 流程名，出错时为null
     */
    public static String getProcessName(long processId) {
        try {
            // If findByID returns null, the NullPointerException from getName is caught as well,
            // so a missing process also yields null.
            return ReportProcessDAO.getInstance().findByID(processId).getName();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 根据任务id获取相应的任务名
     *
     * @param taskId 任务id
     * @return 任务名，出错时为null
     */
    public static String getTaskName(long taskId) {
        try {
            // As with getProcessName, a missing task or a failing query yields null.
            return ProcessTaskDAO.getInstance().findByID(taskId).getName();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 停止定时任务
     */
    public static void stop() {
        // Cancels every issue timer, then the timers of each cached instance; entries stay in both
        // tables.
        try {
            for (Long templId : ISSUE_TIMER_TABLE.keySet()) {
                ISSUE_TIMER_TABLE.get(templId).cancel();
            }
            // Iterates a copy of the values, so the loop does not walk the live view of the
            // synchronized map while calling cancelTimers.
            for (ProcessTaskImpl taskImpl : new ArrayList<ProcessTaskImpl>(REPORT_PROCESS_TABLE.values())) {
                taskImpl.cancelTimers();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-2 failed");
        }
    }

}
