/*
 * Tracks one persisted instance of a report-process task: the node it is at, who still has to act
 * there, and how far each operator has got, mapped to a table by TABLE_MAPPER. Most state is kept
 * as JSON strings: completeState maps keys to objects of operator names with COMPLETE or
 * NOT_COMPLETE, nodeRoute lists visited nodes as single-key objects {nodeIdx: operator}, note
 * holds an array of note objects and sonTaskId lists child tasks. taskPass and taskReport check
 * the caller with checkValidBeforeMove and then call taskForward. taskForward marks the caller's
 * operators complete, and when the node may advance, checkLastAndToNext either closes the task at
 * the last node or hands over to the next node's instances through nodeToNext and taskToIssue.
 * taskBack reopens instances at earlier nodes instead. The task and process objects are loaded
 * lazily by id, and alert and overtime timers are started by onIssue and onResume and cancelled on
 * close.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.execute.FormExecuter;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.web.Browser;
import com.fr.web.core.actions.AddTaskCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.dao.StashDataDAO;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.platform.SystemToast;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.io.exporter.WriteHTMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instances come either from the table mapping below or from the five-argument constructor; most
 * work methods read and rewrite the JSON string fields and then persist through
 * ProcessTaskImplDAO.
 */
public class ProcessTaskImpl {

    public static final String TASK_ID = "taskId";
    public static final String PROCESS_ID = "processId";
    public static final String CURRENT_NODE_IDX = "currentNodeIdx";
    public static final String OPERATOR_JSON = "operatorJSON";
    public static final String REPORT_OFFSET = "reportOffset";
    public static final String OPERATOR_OFFSET = "operatorOffset";
    public static final String OPERATOR_OFFSET_NAME = "operatorOffsetName";
    public static final String NEED_ALL_COMPLETE = "needAllComplete";
    public static final String COMPLETE_STATE = "completeState";
    public static final String STATE = "state";
    public static final String STATE_NAME = "stateName";
    public static final String SENDER_ID = "senderId";
    public static final String SENDER = "sender";
    public static final String SEND_TIME = "sendTime";
    public static final String CREATE_TIME = "createTime";
    public static final String NOTE = "note";
    public static final String NODE_ROUTE = "nodeRoute";
    public static final String CUTPAGE = "cutpage";
    /**
     * Key under which sonTaskId is stored; each entry in that array uses the three SON_TAG_* keys
     * below.
     */
    public static final String SON_TASK_IDS = "sonTaskId";
    public static final String PARENT_ID = "parentId";
    public static final String SON_TAG_NODE_IDX = "nodeIdx";
    public static final String SON_TAG_USER_ID = "userId";
    public static final String SON_TAG_ID = "taskId";
    public static final String ALERTED = "alerted";
    public static final String DEADLINE = "deadLine";
    /**
     * Separator that lastNodeUseDataSource splits a report-control operator string on before
     * reading its type field.
     */
    public static final String OPERATOR_DELIMITER = ":";
    /**
     * Compared with a node's operator count in isDerectToNext: a node with exactly one operator
     * lets the task move on without waiting for everyone.
     */
    public static final int CURRENT_OPERATOR = 1;
    /**
     * Operator type value that lastNodeUseDataSource treats as a data-source operator.
     */
    public static final int DATA_SOURCE = 3;
    /**
     * Length of the text "{}", so an operatorJSON longer than this holds at least one key.
     */
    public static final int EMPTY_OPERATORJSON = 2;
    public static final String OPERATOR = "operator";
    /**
     * Value written into completeState for an operator that has finished its part at the node.
     */
    public static int COMPLETE = 1;
    /**
     * Value written into completeState for an operator that still has to act; every completion
     * check compares against this value.
     */
    public static int NOT_COMPLETE = 0;
    /**
     * Sender name that getSenderId maps to the fixed id -999 instead of parsing it.
     */
    public static final String ADMIN = "admin";
    /**
     * An operator string containing this character is handled as a role rather than a user name in
     * dataSourceTaskToNext and dealLastNodeNeedAllComplete.
     */
    public static final String ROLE_DIFF = "_";
    public static final int SINGLE_OPERATOR = 1;

    /**
     * Stays -1 until the row is stored; notes, toasts, stash data and son-task updates are all
     * keyed by this id.
     */
    private long id = -1;
    private String name;
    private long taskId = -1;
    /**
     * Cache of the owning task, filled lazily from taskId by initProcessTask.
     */
    private ProcessTask task;
    private long processId = -1;
    /**
     * Cache of the process definition, filled lazily from processId by initReportProcess; node
     * lookups go through it.
     */
    private ReportProcess process;
    /**
     * Index into the process's node array; 0 is the first node and isLastNode compares it with the
     * node count.
     */
    private int currentNodeIdx = -1;
    /**
     * JSON object whose keys are operator names; its length is compared with EMPTY_OPERATORJSON to
     * tell whether it lists anyone.
     */
    private String operatorJSON = "{}";
    /**
     * Chooses the data-source hand-over path in nodeToNext; this flag has no column in the
     * mapping.
     */
    private boolean dataSource = true;
    /**
     * JSON object of objects; each inner object maps an operator string to COMPLETE or
     * NOT_COMPLETE, and the pending operators of the current node are derived from it.
     */
    private String completeState = "{}";
    private boolean needAllComplete = true;
    private int reportOffset = -1;
    private long operatorOffset = -1;
    private String operatorOffsetName = "";
    /**
     * States set in this class are 3 after taskBack, 4 when closed, 5 when overdue, 2 or the node
     * default on hand-over, and -1 when the default cannot be computed.
     */
    private int state = -1;
    private long senderId = -1;
    private String sender = "";
    private Date sendTime = new Date();
    private Date createTime = new Date();
    private String note;
    private long parentId = -1;
    /**
     * JSON array text of {nodeIdx, userId, taskId} objects, or null when no child task was
     * distributed.
     */
    private String sonTaskId;
    /**
     * Fires dealTaskAlert once at sendTime plus the node's alert delay; replaced on every
     * startAlertSchedule call.
     */
    private Timer alertTimer = null;
    /**
     * Fires dealTaskOverTime at deadLine; cancelled when the task closes.
     */
    private Timer overTimer = null;
    /**
     * Absolute deadline computed once at construction from the task's relative deadline, or null
     * when the task has none.
     */
    private Date deadLine;
    private static final int WEEKDAY = 7;
    /**
     * JSON array text such as [{"0":""},{"1":"u1"}]; each entry has exactly one key, the node
     * index, mapped to the operator recorded for it.
     */
    private String nodeRoute;
    /**
     * Persisted through updateAlerted so that startAlertSchedule does not alert again for an alert
     * time that has already passed.
     */
    private boolean alerted = false;

    /**
     * Column names are the public constant strings and id is the primary key; name, task, process,
     * dataSource and the timers have no column in this mapping.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ProcessTaskImpl.class,
            new Table("FR_PROCESS_TASK_IMPL"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper(TASK_ID, Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper(PROCESS_ID, Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper(OPERATOR_JSON, Types.VARCHAR, new ColumnSize(1024),
                            false),
                    new CommonFieldColumnMapper(REPORT_OFFSET, Types.TINYINT, new ColumnSize(1),
                            false),
                    new CommonFieldColumnMapper(OPERATOR_OFFSET, Types.BIGINT, new ColumnSize(8),
                            false),
                    new CommonFieldColumnMapper(NEED_ALL_COMPLETE, Types.BOOLEAN, new ColumnSize(1),
                            false),
                    new CommonFieldColumnMapper(CURRENT_NODE_IDX, Types.TINYINT,
                            new ColumnSize(1), false),
                    new CommonFieldColumnMapper(CREATE_TIME, Types.TIMESTAMP, new ColumnSize(10),
                            false),
                    new CommonFieldColumnMapper(NOTE, Types.VARCHAR, new ColumnSize(10240), true),
                    new CommonFieldColumnMapper(STATE, Types.TINYINT, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(SON_TASK_IDS, Types.VARCHAR, new ColumnSize(255),
                            true),
                    new CommonFieldColumnMapper(SEND_TIME, Types.TIMESTAMP, new ColumnSize(10), false),
                    new CommonFieldColumnMapper(SENDER_ID, Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper(COMPLETE_STATE, Types.VARCHAR, new ColumnSize(1024),
                            false),
                    new CommonFieldColumnMapper(PARENT_ID, Types.BIGINT, new ColumnSize(8), true),
                    new CommonFieldColumnMapper(NODE_ROUTE, Types.VARCHAR, new ColumnSize(1024),
                            true),
                    new CommonFieldColumnMapper(ALERTED, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(DEADLINE, Types.TIMESTAMP, new ColumnSize(10), true),
                    new CommonFieldColumnMapper(SENDER, Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper(OPERATOR_OFFSET_NAME, Types.VARCHAR, new ColumnSize(50), false)},
            new String[][]{{"id"}}, null);

    public boolean isNeedAllComplete() {
        return needAllComplete;
    }

    /**
     * Leaves every field at its declared default so the values can be filled in afterwards through
     * the setters.
     */
    public ProcessTaskImpl() {

    }

    /**
     * Places a new instance on node 0 with route [{"0":""}]; the state comes from node 0's
     * authority, the sender is the task creator, and the deadline is measured from now.
     */
    public ProcessTaskImpl(ProcessTask task, String operatorJSON, int reportOffset,
                           int operatorOffset, boolean needAllComplete) {
        this.task = task;
        this.taskId = task.getId();
        // processId has to be set before getDefaultState runs further down, because that call
        // loads the process by this id.
        this.processId = task.getProcessId();
        this.parentId = task.getParentId();
        this.currentNodeIdx = 0;
        this.nodeRoute = initNodeRoute();
        this.operatorJSON = operatorJSON;
        this.reportOffset = reportOffset;
        this.operatorOffset = operatorOffset;
        // The operator id is resolved to a display name here so that isAllComplete can match
        // instances by either the id or the name.
        this.operatorOffsetName = ProcessUtils.getUserNameById(operatorOffset);
        this.needAllComplete = needAllComplete;
        this.state = getDefaultState();
        this.senderId = task.getCreatorId();

        this.sender = ProcessUtils.getUserNameById(task.getCreatorId());

        this.deadLine = getDeadLineDate(task.getDeadLineDate(), task.getDeadLineType());
        try {
            // The process is normally already cached by getDefaultState; if this lookup fails, the
            // error is logged and initReportProcess tries again on later calls.
            this.process = ReportProcessDAO.getInstance().findByID(task.getProcessId());
        } catch (Exception e) {
            FRContext.getLogger().error("error on init processTaskImpl");
        }

    }

    public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getProcessId() {
        return processId;
    }

    public ProcessTask getTask() {
        return task;
    }

    public void setTask(ProcessTask task) {
        this.task = task;
    }

    public int getCurrentNodeIdx() {
        return currentNodeIdx;
    }

    public void setCurrentNodeIdx(int currentNodeIdx) {
        this.currentNodeIdx = currentNodeIdx;
    }

    public int getReportOffset() {
        return reportOffset;
    }

    public void setOperatorOffset(long operatorOffset) {
        this.operatorOffset = operatorOffset;
    }

    public void setOperatorOffsetName(String name) {
        this.operatorOffsetName = name;
    }

    public long getOperatorOffset() {
        return operatorOffset;
    }

    public String getOperatorOffsetName() {
        return operatorOffsetName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNodeRoute(String nodeRoute) {
        this.nodeRoute = nodeRoute;
    }

    public long getParentId() {
        return parentId;
    }

    public void setOperateJSON(String operatorJSON) {
        this.operatorJSON = operatorJSON;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Loads the process on first use and returns the node at the given index of its node list.
     */
    public ProcessNode getNode(int nodeIdx) {
        initReportProcess();
        return process.getNode(nodeIdx);
    }

    public ProcessNode getCurrentNode() {
        return getNode(currentNodeIdx);
    }

    public String getNodeRoute() {
        return nodeRoute;
    }

    /**
     * Index of the newest route entry: for [{"0":""},{"1":"u1"}] the result is 1, and a route that
     * cannot be parsed gives 0.
     */
    public int getCurrentRouteIdx() {
        try {
            return new JSONArray(nodeRoute).length() - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Highest node index present in the route; for [{"0":""},{"2":"u"},{"1":"v"}] the result is 2,
     * and any parse error gives 0.
     */
    public int getMaxRoutePoint() {
        try {
            int max = 0;
            JSONArray arr = new JSONArray(nodeRoute);
            for (int i = 0; i < arr.length(); i++) {
                max = Math.max(getNodeIdxFromNode(arr.getJSONObject(i)), max);
            }
            return max;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Route objects hold a single key, so the last key read is the node index; an object with no
     * keys leaves value empty and Integer.parseInt throws.
     */
    private int getNodeIdxFromNode(JSONObject jo) {
        String value = "";
        Iterator iter = jo.keys();
        while (iter.hasNext()) {
            value = Utils.objectToString(iter.next());
        }
        return Integer.parseInt(value);
    }

    /**
     * The first route entry records node 0 with an empty operator, because nobody has handed the
     * task over yet.
     */
    private String initNodeRoute() {
        JSONArray arr = new JSONArray();
        addRouteNode(arr, 0, "");
        return arr.toString();
    }

    /**
     * Replaces the whole completion map; the text must be a JSON object of objects for the
     * completion checks to parse it.
     */
    public void initCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public String getCompleteState() {
        return this.completeState;
    }

    public void setUseDataSource(boolean dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isUseDataSource() {
        return dataSource;
    }

    /**
     * 将所有操作者的完成状态重置为未完成。
     */
    public void resetCompleteState() {
        // A null map is left alone; the change below is made in memory only and is not persisted
        // here.
        if (this.completeState == null) {
            return;
        }
        try {
            // If the text cannot be parsed the exception is swallowed and completeState keeps its
            // old value.
            JSONObject jsonobject = new JSONObject(this.completeState);
            Iterator iter = jsonobject.keys();
            while (iter.hasNext()) {
                JSONObject json = jsonobject.getJSONObject(Utils.objectToString(iter.next()));
                Iterator iter2 = json.keys();
                while (iter2.hasNext()) {
                    json.put(Utils.objectToString(iter2.next()), NOT_COMPLETE);
                }
            }
            this.completeState = jsonobject.toString();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when no inner value equals NOT_COMPLETE; {"k":{"u1":1,"u2":0}} gives
     * false, "{}" gives true, and any parse error gives false.
     */
    public boolean checkAllComplete() {
        try {
            JSONObject jsonobject = new JSONObject(this.completeState);
            Iterator iter = jsonobject.keys();
            while (iter.hasNext()) {
                JSONObject json = jsonobject.getJSONObject(Utils.objectToString(iter.next()));
                Iterator iter2 = json.keys();
                while (iter2.hasNext()) {
                    if (json.getInt(Utils.objectToString(iter2.next())) == NOT_COMPLETE) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The name is copied from the task on first call and cached; it fails if the task cannot be
	 * loaded.
	 */
	public String getName() {
		if (this.name == null) {
			initProcessTask();
			this.name = task.getName();
		}
		return name;
	}

	/**
	 * 由发送人名称解析出ID，admin 返回 -999。
	 */
	public long getSenderId() {
		if (ComparatorUtils.equals(sender, ADMIN)) {
			return -999;
		}
		// Any other sender name is handed to ProcessUtils.getIdFromStr; the senderId field is not
		// read here.
		return ProcessUtils.getIdFromStr(sender);
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;

	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getSender() {
		return sender;
	}

	/**
	 * Looks the name up from getSenderId, so it follows the sender field rather than senderId.
	 */
	public String getSender(boolean realName) {
		return ProcessUtils.getUserName(getSenderId(),realName);
	}

	/**
	 * When operatorJSON lists operators and every operator must complete, the answer is the FArray
	 * of operatorJSON keys; otherwise the sender is worked out from the previous node.
	 */
	public Object getAllSender(boolean returnObj) {
		if(operatorJSON.length()>EMPTY_OPERATORJSON&&isNeedAllComplete()){
			return getAllSenderFromOperatorJSON();
		}
		return getAllSender(false,returnObj);
	}

	/**
	 * Produces "u1(u1),u2(u2)"; the final substring drops the trailing comma, so there must be at
	 * least one key, which the caller in createJSONObject ensures by checking the length first.
	 */
	public String getAllSenderStrFromOperatorJSON() {
		String result = "";
		try {
			for (Iterator it = getOperateJSON().keys(); it.hasNext();) {
				String key = it.next().toString();
				result = result + key + "(" + key + ")" + ",";
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return result.substring(0, result.length() - 1);
	}

	/**
	 * Returns the keys in iteration order; a parse error is logged and an empty FArray comes back.
	 */
	public FArray getAllSenderFromOperatorJSON() {
		FArray flag = new FArray();
		try {
			for (Iterator ks = getOperateJSON().keys(); ks.hasNext();) {
				String key = ks.next().toString();
				flag.simpleAdd(key);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return flag;
	}

	/**
	 * Always asks for a string; the argument is passed on as needDetail, which controls the detail
	 * of each user name.
	 */
	public String getAllSenderStr(boolean returnStr) {
		return Utils.objectToString(getAllSender(true,
				returnStr));
	}

	/**
	 * From node 1 on, gathers the users that the previous node relates to each operator name found
	 * in completeState and removes duplicates; the single sender name is returned unless that set
	 * has more than one user.
	 */
	public Object getAllSender(boolean returnStr, boolean needDetail) {
		if (this.currentNodeIdx > 0) {
			initReportProcess();
			ProcessNode preNode = process.getNode(this.currentNodeIdx - 1);
			long senderIds[] = new long[0];
			try {
				JSONObject completeStateObj = new JSONObject(this.getCompleteState());
				Iterator iterator = completeStateObj.keys();
				List list = new ArrayList();
				while(iterator.hasNext()) {
					JSONObject obj = completeStateObj.getJSONObject(iterator.next().toString());
					list.add(obj);
				}
				for(int i=0;i<list.size();i++) {
					String []names = JSONObject.getNames((JSONObject)list.get(i));
					for(int j=0;j<names.length;j++ ) {
						// ProcessUtils.unique is applied on every merge, so duplicate users across
						// several operator names are counted once.
						senderIds = ProcessUtils.unique(ArrayUtils.addAll(senderIds, preNode.getAllRelatedUsers(names[j])));
					}
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage());
			}
			// Several senders are reported only when the previous node needs all operators to
			// complete; for ids {4,7} the string form is "name4 name7 " with a trailing space.
			if (preNode.isNeedAllComplete()&&senderIds!=null&&senderIds.length>1) {
				FArray flag = new FArray();
				String returnVal="";
				for (long id : senderIds) {
					String tmp = ProcessUtils.getUserName(id,needDetail);
					flag.simpleAdd(tmp);
					returnVal += tmp + " ";
				}
				return returnStr ? returnVal : flag;
			}
		}
		// Used for node 0, for a single sender, or when the previous node lets one operator
		// advance the task.
		String sender = getSender(needDetail);
		return sender;
	}

	public long getCreatorId() {
		initProcessTask();
		return task.getCreatorId();
	}

	public Date getDeadLine() {
		return this.deadLine;
	}

	public String getStateName() {
		return ProcessManager.getTaskStateName(this.state);
	}

	/**
	 * The process's node entry at currentNodeIdx is parsed to a node id, the node is loaded, and
	 * its authority is mapped to a state; a failed lookup gives -1.
	 */
	private int getDefaultState() {
		initReportProcess();
		long authorityId = ProcessUtils.getIdFromStr(process.getNodesArr()[currentNodeIdx]);
		try {
			ProcessNode node = ProcessNodeDAO.getInstance().findByID(authorityId);
			return ProcessManager.getStateByAuthority(node
					.getAuthority());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * -1 means no user is given, so the per-user report path and cutpage are left out.
	 */
	public JSONObject createJSONObject() throws JSONException {
		return createJSONObject(-1);
	}

	/**
	 * Builds the summary sent to the client; any exception inside is logged and the partly filled
	 * object is still returned.
	 */
	public JSONObject createJSONObject(long userId) throws JSONException {
		JSONObject jo = new JSONObject();
		try {
			initProcessTask();
			long creatorId = task.getCreatorId();
			jo.put("name", task.getName());
			jo.put("creatorId", creatorId);
			jo.put("creatorName", ProcessUtils.getUserName(creatorId));
			if(this.deadLine!=null) {
				jo.put("deadLine",DateUtils.getDate2Str("yyyy-MM-dd HH:mm", this.deadLine));
			}
			initReportProcess();
			ProcessNode node = process.getNode(currentNodeIdx);
			// A closed task reports a fixed authority string instead of the node's own authority.
			jo.put("authority", isClosed()?"00000000000":node.getAuthority());
			// Only the first report-control entry whose operator is undertaken by the user adds
			// reportPath and cutpage; if none matches, the object has no reportPath.
			if (userId != -1) {
				String control = node.getReportControl();
				jo.put("reportControl", node.getReportControl());
				JSONArray array = new JSONArray(control);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					if (new ProcessOperator(o.optString(OPERATOR)).isUnderTakeBy(userId)) {
						jo.put("reportPath", o.optString("reportPath"));
						this.getCutpageAndPutInParameters(node,jo);
						jo.put("parameters", "parameters");
						break;
					}
				}
			}
			jo.put("needOfflineReport", node.isNeedOfflineReport());
			jo.put("id", this.id);
			jo.put("taskId", this.taskId);
			jo.put("state", this.state);
			jo.put("stateName", this.getStateName());
			// The same rule as getAllSender(boolean): a listed operatorJSON on an all-complete
			// node supplies the sender text.
			if(operatorJSON.length()>EMPTY_OPERATORJSON&&isNeedAllComplete()){
				jo.put("sender", getAllSenderStrFromOperatorJSON());
			}else{
				jo.put("sender", getAllSenderStr(true));
			}
			jo.put("sendTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm", this.sendTime));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return jo;
	}

	/**
	 * Extends the summary with the node index, the route as a plain list of node indices, the
	 * parsed notes and the process description; a null or empty note gives an empty array.
	 */
	public JSONObject createDetailedJSONObject() throws Exception {
		JSONObject jo = createJSONObject();
		jo.put("currentNodeIdx", this.currentNodeIdx);
		jo.put("nodeRoute", getNodeIdxFromNodeRoute(nodeRoute));
		JSONArray arr = new JSONArray();
		if (this.note != null && this.note.length() > 0) {
			arr = new JSONArray(this.note);
		}
		jo.put("note", arr);
		initReportProcess();
		jo.put("process", process.createDetailedJSONObject());
		return jo;
	}
	
	/**
	 * Keeps only the keys of the route entries: [{"0":""},{"2":"u1"}] becomes [0,2].
	 */
	private JSONArray getNodeIdxFromNodeRoute(String nodeRoute) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray src = new JSONArray(nodeRoute);
		for(int i=0;i<src.length();i++) {
			JSONObject temp = src.getJSONObject(i);
			Iterator it = temp.keys();
			while (it.hasNext()) {
				String key = Utils.objectToString(it.next());
				result.put(Integer.parseInt(key));
			}
		}
		return result;
	}

	/**
	 * Returns the authority text of the current node, not a user.
	 */
	public String getCurrentOperator() {
		initReportProcess();
		return process.getNode(currentNodeIdx).getAuthority();
	}

	/**
	 * Converts the current node's authority, together with its offline-report flag, into a display
	 * name.
	 */
	public String getCurrentOperatorName() {
		initReportProcess();
		ProcessNode currentNode = process.getNode(currentNodeIdx);
		return ProcessManager.getTaskAuthorityName(currentNode.getAuthority(), currentNode.isNeedOfflineReport());
	}

	/**
	 * Checks only operators that are still NOT_COMPLETE in completeState, so a user who has
	 * already completed is no longer counted as an undertaker.
	 */
	public boolean isUnderTakeBy(long userId) {
        ProcessOperator[] operators = getCurrentUnderTaker();
        for (int i = 0; i < operators.length; i++) {
            if (operators[i].isUnderTakeBy(userId)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * A pending user has not completed while the task is open and has completed once it is closed;
	 * anyone else has completed if an operator string containing their id is marked with a value
	 * other than NOT_COMPLETE.
	 */
	public boolean isCompletedBy(long userId) throws Exception {
		if (!isClosed() && isUnderTakeBy(userId)) {
			return false;
		} else if (isClosed() && isUnderTakeBy(userId)) {
			return true;
		} else {
			initReportProcess();
			int tempCurrentNodeIdx = this.currentNodeIdx;
			// When the route has reached further than the current node, the loop bound is moved
			// past the highest visited node.
			int maxPoint = this.getMaxRoutePoint();
			if (maxPoint > this.currentNodeIdx) {
                tempCurrentNodeIdx = maxPoint + 1;
            }
			for (int i = 0; i <= tempCurrentNodeIdx; i++) {
                // The map is parsed again for each pass because isReportCompletedByUser consumes
                // the key iterator it is given.
                JSONObject routePathUserObj = new JSONObject(completeState);
                Iterator ite = routePathUserObj.keys();
                if (isReportCompletedByUser(userId, ite, routePathUserObj)) {
                    return true;
                }
            }
			return false;
		}
	}

	/**
	 * True when the user appears among the operators of any node of the process, whatever the
	 * completion state.
	 */
	public boolean isRelatedWith(long userId) {
		return ArrayUtils.contains(this.getAllRelatedUsers(), userId);
	}

	/**
	 * Walks the given iterator to its end; values are read as text and parsed, so a non-numeric
	 * value throws NumberFormatException.
	 */
	private boolean isReportCompletedByUser(long userId, Iterator ite,
			JSONObject routePathUserObj) throws JSONException {
		while (ite.hasNext()) {
            JSONObject reportPathUserObj = routePathUserObj.getJSONObject(Utils.objectToString(ite
                    .next()));
            Iterator iter2 = reportPathUserObj.keys();
            while (iter2.hasNext()) {
                String userOp = Utils.objectToString(iter2.next());
                int state = Integer.parseInt(reportPathUserObj.getString(userOp));
                if (state != NOT_COMPLETE && ArrayUtils.contains(ProcessOperator.getAllUserId(userOp), userId)) {
                    return true;
                }
            }
        }
		return false;
	}

	/**
	 * Expands each pending operator of the current node into user ids and removes duplicates; an
	 * empty array means nobody is left to act.
	 */
	public long[] getCurrentUnderTakerIds() {
		ProcessOperator[] operators = getCurrentUnderTaker();
        long[] returns = new long[0];
        for (int i = 0; i < operators.length; i++) {
            returns = ArrayUtils.addAll(returns, operators[i].getAllUserId());
        }
        return ProcessUtils.unique(returns);
	}

	/**
	 * Unlike getCurrentUnderTakerIds, this lists every operator configured on the node, whether or
	 * not it has completed.
	 */
	public long[] getCurrentNodeOperatorIds() throws Exception {
		ProcessOperator[] operators = getNodeUnderTaker(this.currentNodeIdx,true);
		long[] returns = new long[0];
		for (int i = 0; i < operators.length; i++) {
			returns = ArrayUtils.addAll(returns, operators[i].getAllUserId());
		}
		return ProcessUtils.unique(returns);
	}

	/**
	 * A node whose operators cannot be read is logged and skipped, and null operators are ignored,
	 * so the result covers the remaining nodes.
	 */
	public long[] getAllRelatedUsers() {
		initReportProcess();
		ProcessOperator[] operators = new ProcessOperator[0];
		int nodeNum = this.process.getNodeCount();
		for (int i = 0; i < nodeNum; i++) {
			try {
				operators = (ProcessOperator[]) ArrayUtils.addAll(operators,
						getNodeUnderTaker(i,true));
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}
		}
		long[] returns = new long[0];
		for (int i = 0; i < operators.length; i++) {
			if (operators[i] == null) {
				continue;
			}
			returns = ArrayUtils.addAll(returns, operators[i].getAllUserId());
		}
		return ProcessUtils.unique(returns);
	}

	/**
	 * Any failure to read the node or completeState gives an empty array, so callers see nobody
	 * pending.
	 */
	public ProcessOperator[] getCurrentUnderTaker() {
		try {
			return getNodeUnderTaker(this.currentNodeIdx);
		} catch (Exception e) {
			return new ProcessOperator[0];
		}
	}

	public ProcessOperator[] getNodeUnderTaker(int nodeIdx) throws Exception {
		return getNodeUnderTaker(nodeIdx,false);
	}

	/**
	 * Returns an empty array when the process is missing, the index is out of range or the node
	 * has no report control; all=true returns every operator on the node.
	 */
	public ProcessOperator[] getNodeUnderTaker(int nodeIdx, boolean all) throws Exception {
		initReportProcess();
		if (this.process == null) {
			return new ProcessOperator[0];
		}
		if (nodeIdx < 0 || nodeIdx >= this.process.getNodeCount()) {
			return new ProcessOperator[0];
		}
		ProcessNode node = process.getNode(nodeIdx);
		String control = node.getReportControl();
		JSONArray array = new JSONArray(control);
		if (array.length() == 0) {
			return new ProcessOperator[0];
		}
		if (all) {
			return node.getAllProcessOperator();
		}
		// Without all, the pending operators come from this instance's completeState; nodeIdx is
		// used only for the checks above.
		JSONObject completeStateObj = new JSONObject(this.completeState);
        List list = makeOperatorList(completeStateObj, completeStateObj.keys());
        return (ProcessOperator[]) list.toArray(new ProcessOperator[list.size()]);
	}
	
	
	/**
	 * Only the parameters of the first report-control entry are searched, and the first one named
	 * "__cutpage__" supplies the value stored under CUTPAGE.
	 */
	private void getCutpageAndPutInParameters(ProcessNode node,JSONObject jo) throws JSONException {
		JSONArray array = new JSONArray(node.getReportControl());
		array = (JSONArray) ((JSONObject) array.get(0)).get("parameters");
		for (int a = 0; a < array.length(); a++) {
			JSONObject o = (JSONObject) array.get(a);
			if (ComparatorUtils.equals(o.get("name"), "__cutpage__")) {
				jo.put(CUTPAGE, o.optString("value"));
				break;
			}
		}
	}

	/**
	 * Builds one operator per completeState key from its pending entries: with type t,
	 * {"k":{"u1":0,"u2":1,"u3":0}} gives "t##t##u1##u3", and keys with no pending entry give
	 * nothing.
	 */
	private List<ProcessOperator> makeOperatorList(JSONObject completeStateObj, Iterator ks)
			throws Exception {
		List list = new ArrayList();
        while (ks.hasNext()) {
            JSONObject o = completeStateObj.getJSONObject(Utils.objectToString(ks.next()));
            Iterator iterator = o.keys();
            int operatorType = -1;
            String operatorStr = "";
            while (iterator.hasNext()) {
                String key = Utils.objectToString(iterator.next());
                int state = Integer.parseInt(o.getString(key));
                if (state == NOT_COMPLETE) {
                    if (operatorType < 0) {
                        // The type is taken from the first pending key only, so all pending keys
                        // of one entry are treated as the same type.
                        operatorType = ProcessOperator.getOperatorType(key);
                    }
                    operatorStr = operatorStr + key + "##";
                }
            }
            // Removes the trailing separator left by the loop before the type prefix is added.
            if (operatorStr.endsWith("##")) {
                operatorStr = operatorStr.substring(0, operatorStr.length() - 2);
            }
            if (operatorType >= 0 && operatorStr.length() > 0) {
                String start = operatorType + "##";
                list.add(new ProcessOperator(start + start + operatorStr));
            }
        }
        return list;
	}

	/**
	 * With several report-control entries the first one undertaken by the user wins; with a single
	 * entry, or when none matches, the first entry's path is used, and an empty or unreadable
	 * control gives null.
	 */
	public String getUserReportPath(long userId) {
		ProcessNode currentNode = getCurrentNode();
		try {
			JSONArray array = new JSONArray(currentNode.getReportControl());
			if (array.length() == 0) {
				return null;
			}
			if (array.length() > 1) {
				String access = null;
				for (int i = 0; i < array.length(); i++) {
					access = array.getString(i);
					ReportControl rc = new ReportControl(access);
					if (rc.isUnderTakeBy(userId)) {
						return rc.getReportPath();
					}
				}
			}
			String reportPath = new ReportControl(array.getString(0))
					.getReportPath();
			return reportPath;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Puts the instance id, task id and sender on the request for the exporter, prepares a zip
	 * download named after the task, and writes the exported report into dos; a failure is
	 * recorded through ProcessManager.error instead of being thrown.
	 */
	public void makeOfflineReportData(HttpServletRequest req,
			HttpServletResponse res, long userId, ByteArrayOutputStream dos) {
		String reportPath = getUserReportPath(userId);
		try {
			req
					.setAttribute("__processtaskid__",
							this.id);
			req.setAttribute("fr_task_id", this.taskId);
			req.setAttribute("fr_task_sender", this.sender);
			String report_name = this.getName();
			ExportUtils.setZipContext(res, Browser.resolve(req).getEncodedFileName4Download(report_name), true);
			WriteHTMLExporter exporter = new WriteHTMLExporter();
			exporter.export(dos, req, reportPath, this.id, userId);
			ProcessManager.log(userId, this, Inter
					.getLocText("RP_Send_Offline_Report"));
		} catch (Exception e) {
			ProcessManager.error(userId, ProcessManager.getProcessName(this.task
					.getProcessId()), ProcessManager.getTaskName(this
					.getTaskId()), "Failed to send offline Report");
		}
	}

	/**
	 * Sends nothing when either the request or the response is null, or when the current node does
	 * not ask for offline reports.
	 */
	public void checkAndSendOfflineEmail(HttpServletRequest req,
			HttpServletResponse res) {
		if (req == null || res == null) {return;}
		if (!getCurrentNode().isNeedOfflineReport()) {return;}
		long[] users = getCurrentUnderTakerIds();
		for (long userId : users) {
            sendOfflineEmail(req, res, userId);
        }
	}

	/**
	 * Writes the exported report to a zip named after the task under the web report path, mails it
	 * to the user, and removes the file in the finally block even when sending fails.
	 */
	private void sendOfflineEmail(HttpServletRequest req,
			HttpServletResponse res, long userId) {
		ByteArrayOutputStream dos = new ByteArrayOutputStream();
		makeOfflineReportData(req, res, userId, dos);
		byte [] b= dos.toByteArray();
		String zipName = this.getName();
		String title = this.getName();
		File f = null;
		boolean canSend = true;
		String userMail = null;
		try {
			f = new File(FRContext.getCurrentEnv().getWebReportPath()+"/"+zipName+".zip");
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(b);
				out.flush();
			} finally {
				out.close();
			}
			// Mail goes out only for a user that ProcessUtils accepts and that has an email
			// address; otherwise the file is still written and then deleted.
			if (!ProcessUtils.invalidUser(userId)) {
				userMail = ProcessUtils.getUserEmail(userId);
				if (userMail == null) {
                    canSend = false;
                }
			} else {
                canSend = false;
            }
			if (canSend) {
				ConfigManager.getInstance().getEmailManager().send(userMail, null,
						null, title, title, f);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			if (f != null) {
				f.delete();
			}
		}
	}

	/**
	 * An offline submission counts only for the current node, from a pending operator, on a node
	 * that needs offline reports.
	 */
	public boolean isValidOfflineOperator(long userId, int nodeIdx) {
		return nodeIdx == this.currentNodeIdx
				&& isUnderTakeBy(userId)
				&& getCurrentNode().isNeedOfflineReport();
	}

	/**
	 * Stamps the note with the current time in yyyy-MM-dd HH:mm:ss form.
	 */
	public boolean addNote(int nodeIdx, String username, String note) {
		return addNote(nodeIdx, username, note, DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", new Date()));
	}

	/**
	 * Appends {nodeIdx,user,message,time} to the note array and persists only the note column; the
	 * field is updated before the DAO call, so it keeps the new entry even when the call fails,
	 * and any exception returns false.
	 */
	public boolean addNote(int nodeIdx, String username, String note, String datetime) {
		try {
			JSONArray array = this.note == null ? new JSONArray() : new JSONArray(
					this.note);
			JSONObject o = new JSONObject();
			o.put("nodeIdx", nodeIdx);
			o.put("user", username);
			o.put("message", note);
			o.put("time", datetime);
			array.put(o);
			String newNote = array.toString();
			this.setNote(newNote);
			return ProcessTaskImplDAO.getInstance().updateNote(this.id,
					newNote);
		} catch (Exception e) {
			return false;
		}
	}

	
	
    /**
     * Lists, per report path of the previous node, the operators a task may be sent back to; with
     * currentNodeIdx 2 the post-decrement reads node 1, and on node 0 the result is an empty
     * object.
     */
    public JSONObject getBackTarget() throws Exception {
        initReportProcess();
        int tempNodeIdx = this.currentNodeIdx;
        JSONObject targetPathUserObj = new JSONObject();
        if (tempNodeIdx-- > 0) {
            ProcessNode node = process.getNode(tempNodeIdx);
            String control = node.getReportControl();
            JSONArray array = new JSONArray(control);
            JSONObject completeStateObj = this.getOperateJSON();
            // With an empty operatorJSON and a previous node made only of data-source operators,
            // the candidates are rebuilt from the senders.
            if((completeStateObj.length()==0) && lastNodeUseDataSource()){
                completeStateObj = getNewOperateJSON();
            }
            boolean needAllComplete = node.isNeedAllComplete();
            // The operator recorded in the route for the previous node is passed on so that the
            // list can take it into account.
            String backOperate = getBackOperator(tempNodeIdx);
            if (array.length() == 0) {
                return targetPathUserObj;
            }
            for (int i = 0; i < array.length(); i++) {
                ReportControl rc = new ReportControl(array.getJSONObject(i));
                JSONArray dst = null;
                // Entries that share a report path add to the same array instead of replacing it.
                if (targetPathUserObj.has(rc.getReportPath())) {
                    dst = (JSONArray) targetPathUserObj.get(rc.getReportPath());
                } else {
                    dst = new JSONArray();
                }
                targetPathUserObj.put(rc.getReportPath(), rc.getOperator()
                        .toJSONArray(completeStateObj, needAllComplete, dst, backOperate));
            }
        }
        return targetPathUserObj;
    }

    /**
     * Returns the operator stored with the first route entry for nodeIdx, or "" when the route
     * never visited that node.
     */
    private String getBackOperator(int nodeIdx) throws JSONException {
        JSONArray routeArr = new JSONArray(this.getNodeRoute());
        for(int i =0;i<routeArr.length();i++){
            JSONObject nodeObj = routeArr.getJSONObject(i);
            Iterator it = nodeObj.keys();
            while(it.hasNext()){
                String index = Utils.objectToString(it.next());
                if(Integer.parseInt(index) == nodeIdx){
                    return nodeObj.getString(index);
                }
            }
        }
        return "";
    }

    /**
     * Each comma-separated sender keeps only the text before its first parenthesis, so "u1(u1)"
     * becomes the key u1 with the value "0".
     */
    private JSONObject getNewOperateJSON() throws JSONException {
        JSONObject newObj = new JSONObject();
        String []users = this.getAllSender(true).toString().split(",");
        for(int i =0;i<users.length;i++){
            String sender = Pattern.compile("[()]").split(users[i])[0];
            newObj.put(sender, "0");
        }
        return newObj;
    }

    /**
     * Needs currentNodeIdx of at least 1 and an already loaded process. For each control the
     * operator text is split at the delimiter and then at "##": for "p:q##3" the field read is 3,
     * which equals DATA_SOURCE.
     */
    private boolean lastNodeUseDataSource() throws JSONException {
        boolean result = true;
        int lastNodeIdx = this.currentNodeIdx - 1;
        ReportProcess rp = this.process;
        ProcessNode lastNode = rp.getNode(lastNodeIdx);
        String nodeControl = lastNode.getReportControl();
        JSONArray controlArr = new JSONArray(nodeControl);
        String lastNodeFlag = "";
        for(int i =0;i<controlArr.length();i++){
            JSONObject controlObj =controlArr.getJSONObject(i);
            lastNodeFlag = controlObj.getString(OPERATOR);
            if(lastNodeFlag != null && Integer.parseInt(lastNodeFlag.split(OPERATOR_DELIMITER)[1].split("##")[1])!=DATA_SOURCE){
                result = false;
            }
        }
        return result;
    }

    /**
     * With complete null only this instance's completeState is reset. Otherwise complete maps
     * completeState keys to arrays of {value: operator}; each selected operator found in an
     * instance at any earlier node reopens that instance at node currentNodeIdx-1 with state 3,
     * and this instance is then deleted.
     */
    public void taskBack(long userId, String sessionId, String complete) throws Exception {
		this.updateSendInfo(userId);
		if(complete == null){
		    this.resetCompleteState();
		}else{
		    ProcessTask task = this.getTask();
            int startNodeIdx = this.getCurrentNodeIdx();
            // The post-decrement starts with the node just before the current one and walks down
            // to node 0.
            while(startNodeIdx-- > 0){
                List list = task.getAllProcessTaskImpl(startNodeIdx);
                for(int i = 0;i<list.size();i++){
                    ProcessTaskImpl impl = (ProcessTaskImpl) list.get(i);
                    String imCompleteState = impl.getCompleteState();
                    
                    JSONObject compObj = new JSONObject(imCompleteState);
                    JSONObject selectedObj = new JSONObject(complete);
                    Iterator it = selectedObj.keys();
                    while(it.hasNext()){
                        String nodeIndex = Utils.objectToString(it.next());
                        if(!compObj.has(nodeIndex)){
                           continue;
                        }else{
                            JSONObject usersObj = compObj.getJSONObject(nodeIndex);
                            JSONArray checkedUser = selectedObj.getJSONArray(nodeIndex);
                            for(int time = 0;time<checkedUser.length();time++){
                                JSONObject singleCheck = checkedUser.getJSONObject(time);
                                String name = singleCheck.optString("value");
                                if(usersObj.has(name)){
                                    // The route is extended first so that the copy handed to impl
                                    // on the next line already contains the return to the previous
                                    // node.
                                    this.fireNodeChange(userId, sessionId, this.currentNodeIdx-1,
                                            name);
                                    impl.setNodeRoute(this.nodeRoute);
                                    // usersObj belongs to compObj, so this change shows up in the
                                    // text stored by initCompleteState two lines below.
                                    usersObj.put(name, NOT_COMPLETE);
                                    impl.setNote(this.getNote());
                                    impl.initCompleteState(compObj.toString());
                                    impl.setCurrentNodeIdx(this.currentNodeIdx-1);
                                    impl.updateSendInfo(userId);
                                    impl.setOperatorOffset(userId);
                                    impl.setOperatorOffsetName(ProcessUtils.getUserNameById(userId));
                                    // State 3 marks a sent-back instance; taskForward and
                                    // nodeToNext take a different path for it.
                                    impl.setState(3);
                                    this.updateSendInfo(userId);
                                    ProcessTaskImplDAO.getInstance().saveOrUpdate(impl);
                                }
                            }
                        }
                    }
                }
            }
            // The instance is removed only after every selected operator has been reopened, and
            // clear also drops its toasts and son tasks.
            ProcessTaskImplDAO.getInstance().delete(this);
            clear();
		}
    }
    
    /**
     * Marks COMPLETE every operator the user holds under the completeState key equal to sessionId,
     * persists, and then advances directly or once every operator has completed; a sent-back
     * instance (state 3) always waits for all.
     */
    public void taskForward(long userId, String sessionId, int nodeIdx) throws Exception {
        JSONObject jsonobject = new JSONObject(this.completeState);
        List userOps = ProcessManager.getUserOps(userId);
        if((sessionId!=null)&&jsonobject.has(sessionId)) {
        	JSONObject o = jsonobject.getJSONObject(sessionId);
        	// Names that the user holds but that are not listed under this key are ignored rather
        	// than added.
        	for(String name : (List<String>)userOps) {
        		if(o.has(name)) {
        			o.put(name, COMPLETE);
        		}
        	}
        }
        this.completeState = jsonobject.toString();
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        if (isDerectToNext() && this.state != 3) {
            checkLastAndToNext(userId, sessionId, nodeIdx);
        } else {
            if (checkAllComplete()) {
                checkLastAndToNext(userId, sessionId, nodeIdx);
            }
        }
    }

    /**
     * True when not every operator has to complete, or when the current node has exactly one
     * operator.
     */
    private boolean isDerectToNext() throws Exception {
        return ! this.needAllComplete || getOperatorNumFromNodeIdx(getCurrentNodeIdx()) == CURRENT_OPERATOR;
    }
    
    
    /**
     * Each route entry contributes the id parsed from its operator text, in route order.
     */
    public Long[] getRouteNodeOperatorIds() throws Exception {
        String strJSON = this.getNodeRoute();
        JSONArray array = new JSONArray(strJSON);
        Long[] ids = new Long[array.length()];
        for(int i =0;i<array.length();i++){
            JSONObject obj = array.getJSONObject(i);
            Iterator it = obj.keys();
            while(it.hasNext()){
                String sender = obj.getString(it.next().toString());
                ids[i] = ProcessUtils.getIdFromStr(sender);
            }
        }
        return ids;
    }

    /**
     * Every caller passes the current node, and the lookup uses getCurrentNodeIdx(); the process
     * and node are read from their DAOs on each call, and the count comes from the first
     * report-control entry's operator.
     */
    public int getOperatorNumFromNodeIdx(int nodeIdx) throws Exception{
        String nodeStr = ReportProcessDAO.getInstance().findByID(this.processId)
                        .getNodesArr()[getCurrentNodeIdx()];
        String control = ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(nodeStr))
                        .getReportControl();
        JSONArray array = new JSONArray(control);
        return new ReportControl(array.getString(0)).getOperator().getOperatorCount();
    }
    public void initOperateJSON(JSONObject JSON){
        this.operatorJSON = JSON.toString();
    }
    public JSONObject getOperateJSON() throws JSONException{
        JSONObject result = new JSONObject(this.operatorJSON);
        return result;
    }
    
    /**
     * On the last node the task closes once lastNodeAllComplete agrees, after the other last-node
     * instances are pruned when several operators must all complete; on any other node the task is
     * handed to the next node.
     */
    private void checkLastAndToNext(long userId, String sessionId, int nodeIdx) throws Exception {
        this.updateSendInfo(userId);
        if (isLastNode()) {
            if (lastNodeAllComplete(userId, sessionId, nodeIdx)) {
                if (this.needAllComplete && getOperatorNumFromNodeIdx(getCurrentNodeIdx()) > 1) {
                    dealLastNodeNeedAllComplete(userId);
                }
                // needCheckValid is false because the caller was already checked before it could
                // forward the task.
                taskClose(userId, false);
            }
        } else {
            nodeToNext(userId, sessionId, nodeIdx);
        }
    }
    
    /**
     * Among the task's instances on the last node, deletes those whose completeState entries do
     * not list the user's name; it stops altogether at the first entry whose text contains
     * ROLE_DIFF, so role-based instances are never pruned here.
     */
    private void dealLastNodeNeedAllComplete(long userId) throws Exception{
        long taskId = this.taskId;
        ProcessTask task = ProcessTaskDAO.getInstance().findByID(taskId);
        List list = task.getAllProcessTaskImpl(taskId);
        int len = list.size();
        for(int i = 0;i<len;i++){
            ProcessTaskImpl impl = (ProcessTaskImpl) list.get(i);
            if(impl.isLastNode()){
                String compState = impl.getCompleteState();
                JSONObject json = new JSONObject(compState);
                Iterator it = json.keys();
                while(it.hasNext()){
                    String key = it.next().toString();
                    JSONObject users = json.getJSONObject(key);
                    if(users.toString().contains(ROLE_DIFF)){
                        return;
                    }
                    if(!users.has(ProcessUtils.getUserNameById(userId))){
                        ProcessTaskImplDAO.getInstance().delete(impl);
                        ProcessManager.removeTask(impl.getId());
                    }
                }
            }
        }
    }

    /**
     * With a single operator, or when not every operator has to complete, the answer is true;
     * otherwise the instances listing the user are dropped from the list and every other instance
     * must be complete.
     */
    private boolean lastNodeAllComplete(long userId, String initialTag, int sourceNodeIndex)
            throws Exception {
        boolean result = true;
        if (this.needAllComplete && getOperatorNumFromNodeIdx(getCurrentNodeIdx()) > 1) {
            long taskId = this.taskId;
            ProcessTask task = ProcessTaskDAO.getInstance().findByID(taskId);
            List list = task.getAllProcessTaskImpl(taskId);
            for(Iterator it = list.iterator();it.hasNext();){
                ProcessTaskImpl impl = (ProcessTaskImpl) it.next();
                String compState = impl.getCompleteState();
                JSONObject json = new JSONObject(compState);
                Iterator it1 = json.keys();
                List<ProcessTaskImpl> allNeedJudge = new ArrayList<ProcessTaskImpl>();
                while(it1.hasNext()){
                    String key = it1.next().toString();
                    JSONObject users = json.getJSONObject(key);
                    if(users.has(ProcessUtils.getUserNameById(userId))){
                        // Removing through the iterator keeps the loop over the list valid while
                        // it is shortened.
                        it.remove();
                        break;
                    }
                }
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                result = result && taskCompleted(userId, (ProcessTaskImpl) list.get(i));
            }
        }
        return result;
    }
    
    /**
     * Entries that list the user's name are skipped; any other entry with a value of 0 makes the
     * instance count as incomplete.
     */
    private boolean taskCompleted(long userId, ProcessTaskImpl impl) throws JSONException{
        boolean result = true;
        String compState = impl.getCompleteState();
        JSONObject json = new JSONObject(compState);
        Iterator it = json.keys();
        List<String> list = new ArrayList<String>();
        while(it.hasNext()){
            String key = it.next().toString();
            JSONObject users = json.getJSONObject(key);
            if(users.has(ProcessUtils.getUserNameById(userId))){
                continue;
            }
            Iterator it1 = users.keys();
            while(it1.hasNext()){
                int flag = users.getInt(it1.next().toString());
                if(0 == flag){
                   return false;
                }
            }
        }
        return result;
    }

    /**
     * Loads the task's instances for the next node; a sent-back instance goes through
     * backTaskToNext, and otherwise each next instance is issued through the data-source,
     * all-complete or single path, given its state and saved.
     */
    private void nodeToNext(long userId, String sessionId, int nodeIdx) throws Exception{
        ProcessTask task = ProcessTaskDAO.getInstance().findByID(this.taskId);
        List<ProcessTaskImpl> list = task.getAllProcessTaskImpl(this.getCurrentNodeIdx() + 1);
        if(this.state == 3){
            backTaskToNext(task, list, userId, nodeIdx, sessionId);
        }else{
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ProcessTaskImpl impl = (ProcessTaskImpl) list.get(i);
            ProcessOperator[] operators = impl.getNodeUnderTaker(this.getCurrentNodeIdx() + 1);
            JSONObject opUseDS = impl.getOperateJSON();
            // A name that appears in a later instance's operatorJSON is dropped from this copy, so
            // it is handled only by the last instance that lists it: A {u1,u2} followed by B {u2}
            // leaves A with {u1}.
            for(int j = i+1; j<len;j++){
                JSONObject nextUseDS = ((ProcessTaskImpl) list.get(j)).getOperateJSON();
                Iterator it = opUseDS.keys();
                while(it.hasNext()){
                    if(nextUseDS.has(it.next().toString().toString())){
                        it.remove();
                    }
                }
            }
            boolean isUseDS = impl.isUseDataSource();
            ProcessTaskImpl nextImpl = null;
            // One pass per pending operator of the next instance; when a path declines to hand
            // over, nextImpl is this and it is saved with the new state.
            for (int k = 0; k < operators.length; k++) {
                if(isUseDS){
                    nextImpl = dataSourceTaskToNext(task, impl, opUseDS, userId, sessionId);
                }else{
                    if(this.needAllComplete && getOperatorNumFromNodeIdx(this.getCurrentNodeIdx()) > 1){
                        nextImpl = allCompleteTaskToNext(task, i, impl, len, userId, sessionId);
                    }else {
                        nextImpl = notAllCompleteTaskToNext(task, i, len, impl, userId, sessionId);
                    }
                }
                // taskPass passes 2 here, and taskReport passes -1, which makes the state come
                // from the next node's authority.
                if(nodeIdx != -1){
                    nextImpl.setState(nodeIdx);
                }else{
                    nextImpl.setState(nextImpl.getDefaultState());
                }
                ProcessTaskImplDAO.getInstance().saveOrUpdate(nextImpl);
            }
        }
        }
    }

    /**
     * Finds the next-node instance undertaken by the user whose id is parsed from
     * operatorOffsetName, the one who sent the task back. When all instances for that sender are
     * complete, or the node allows direct hand-over, the completed instances are merged and
     * deleted and that instance is issued again.
     */
    private void backTaskToNext(ProcessTask task, List<ProcessTaskImpl> list, long userId, int nodeIndex, String sessionId){
        try {
            List<ProcessTaskImpl> allList = task.getAllTaskImpl();
            boolean allCompleteFlag = false;
            for(int i = 0;i<list.size();i++){
                ProcessTaskImpl impl = list.get(i);
                if(impl.isUnderTakeBy(ProcessUtils.getIdFromStr(this.operatorOffsetName))){
                    List<ProcessTaskImpl> aheadImplList = new ArrayList<ProcessTaskImpl>();
                    allCompleteFlag = isAllComplete(allList,aheadImplList);
                    if(allCompleteFlag||isDerectToNext()){
                        if(isDerectToNext()){
                            // On direct hand-over only this instance is merged and deleted, not
                            // every completed instance of the sender.
                            aheadImplList = new ArrayList<ProcessTaskImpl>();
                            aheadImplList.add(this);
                        }
                        deleteTaskImpl(aheadImplList, true, false);
                        ProcessTaskImpl newImpl = list.get(i);
                        taskToIssue(task, newImpl, userId, sessionId);
                        if(nodeIndex != -1){
                            newImpl.setState(nodeIndex);
                        }else{
                            newImpl.setState(newImpl.getDefaultState());
                        }
                        ProcessTaskImplDAO.getInstance().saveOrUpdate(newImpl);
            // Only the first matching instance is reissued; errors are logged and not thrown.
            return;
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Looks at instances sent back by the same operator, matched by id or by name. It returns
     * false at the first incomplete one, and also when none match; completed matches are added to
     * aheadImplList for merging.
     */
    private boolean isAllComplete(List<ProcessTaskImpl> allList, List<ProcessTaskImpl> aheadImplList)
            throws Exception {
        boolean result = false;
        for (Iterator it = allList.iterator(); it.hasNext();) {
            ProcessTaskImpl impl = (ProcessTaskImpl) it.next();
            if (impl.getOperatorOffset() == this.operatorOffset || ComparatorUtils.equals(impl.getOperatorOffsetName(), this.operatorOffsetName)) {
                result = impl.isCompleted();
                if (!result) {
                    break;
                }
                aheadImplList.add(impl);
            }
        }
        return result;
    }

    /**
     * For each operator id of the current node, looks up the current-node instances by role or by
     * user name; a null result means someone has not arrived, and this is returned unchanged.
     */
    private ProcessTaskImpl allCompleteTaskToNext(ProcessTask task, int index,
            ProcessTaskImpl impl, int len, long userId, String initialTag) throws Exception {
		 ProcessTaskImpl nextImpl = this;
        ProcessOperator operator = task.getAllProcessOperator(getCurrentNodeIdx());
        String[] ids = operator.getIds();
        int operatorCount = operator.getOperatorCount();
        boolean allComplete = true;
        List<ProcessTaskImpl> implList = new ArrayList<ProcessTaskImpl>();
        for (int a = 0; a < operatorCount; a++) {
            List aList = null;
            if (operator.isRole()) {
                aList = task.getProcessTaskImplByRole(ids[a], currentNodeIdx);
            } else {
                aList = task.getProcessTaskImplByUsername(ids[a], currentNodeIdx);
            }
            for (int c = 0; c < aList.size(); c++) {
                if (aList.get(c) == null) {
                    allComplete = false;
                    break;
                } else {
                    implList.add((ProcessTaskImpl) aList.get(c));
                }
            }
        }

        if (allComplete) {
            // The merged instances are deleted only while the last of len next-node instances is
            // handled, so earlier passes can still read them.
            deleteTaskImpl(implList, index == len - 1, false);
            nextImpl = impl;
            taskToIssue(task, nextImpl, userId, initialTag);
        }
        return nextImpl;
	}

	/**
	 * Records the hand-over in the route before copying it, so the next instance gets a route
	 * ending with the new node and its operator; notes, sender, send time and node index follow,
	 * and the task then issues it.
	 */
	private void taskToIssue(ProcessTask task, ProcessTaskImpl nextImpl, long userId, String sessionId) throws Exception {
		String completeState = nextImpl.getCompleteState();
		fireNodeChange(userId, sessionId, this.currentNodeIdx + 1,
				getNodeOperatorFromCompleteState(completeState));
		nextImpl.setNodeRoute(this.nodeRoute);
		nextImpl.setNote(this.getNote());
		nextImpl.setSenderId(userId);
		nextImpl.setSender(ProcessUtils.getUserNameById(userId));
		nextImpl.setSendTime(new Date());
		nextImpl.setCurrentNodeIdx(this.currentNodeIdx + 1);
		task.issueTask(nextImpl);
	}
	
	/**
	 * Returns the last operator key of the last entry, or "" for an empty map.
	 */
	private String getNodeOperatorFromCompleteState(String completeState) throws JSONException {
		JSONObject jo = new JSONObject(completeState);
		Iterator ite = jo.keys();
		String operator = "";
		while (ite.hasNext()) {
			String key = ite.next().toString();
			JSONObject o = jo.getJSONObject(key);
			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				operator = Utils.objectToString(iterator.next());
			}
		}
		return operator;
	}

	/**
	 * This instance is deleted and cleared only while the last of len next-node instances is
	 * handled; its in-memory route and notes are still copied by taskToIssue afterwards.
	 */
	private ProcessTaskImpl notAllCompleteTaskToNext(ProcessTask task,
			int index, int len, ProcessTaskImpl impl, long userId, String initialTag) throws Exception {
		if (index == len - 1) {
			ProcessTaskImplDAO.getInstance().delete(this);
			this.clear();
		}
		ProcessTaskImpl nextImpl = impl;
		taskToIssue(task, nextImpl, userId, initialTag);
		return nextImpl;
	}

	/**
	 * Same test as checkAllComplete, but a parse error is thrown instead of giving false.
	 */
	private boolean isCompleted() throws Exception {
		boolean result = true;
		String completeState = getCompleteState();
		JSONObject jsonobject = new JSONObject(completeState);
		Iterator iter = jsonobject.keys();
		while (iter.hasNext()) {
			JSONObject json = jsonobject.getJSONObject(Utils.objectToString(iter
					.next()));
			Iterator iter2 = json.keys();
			while (iter2.hasNext()) {
				int state = json.getInt(Utils.objectToString(iter2.next()));
				if (state == NOT_COMPLETE) {
					result = false;
				}
			}
		}
		return result;
	}

    /**
     * Hands over only when opJSON lists the current user; an empty opJSON or an unlisted user
     * gives this unchanged. Names containing ROLE_DIFF are looked up as roles and the rest as user
     * names.
     */
    private ProcessTaskImpl dataSourceTaskToNext(ProcessTask task, ProcessTaskImpl impl,
            JSONObject opJSON, long userId, String sessionId) throws Exception {
        ProcessTaskImpl nextImpl = this;
        String userName = ProcessUtils.getUserNameById(userId);
        if (opJSON.length()>0) {
            if (!opJSON.has(userName)){
                return nextImpl;
            }
            Iterator users = opJSON.keys();
            boolean allComplete = true;
            List<ProcessTaskImpl> implList = new ArrayList<ProcessTaskImpl>();
            while (users.hasNext()) {
                List aList = null;
                String operatorStr = (String) users.next();
                if (operatorStr.contains(ROLE_DIFF)) {
                    aList = task.getProcessTaskImplByRole(operatorStr,currentNodeIdx);
                }else{
                    aList = task.getProcessTaskImplByUsername(operatorStr,currentNodeIdx);
                }
                for (int b = 0; b < aList.size(); b++) {
                    if (aList.get(b) == null) {
                        // A missing instance blocks the hand-over only when the node has several
                        // operators and every operator must complete.
                        if(this.needAllComplete && getOperatorNumFromNodeIdx(this.getCurrentNodeIdx()) > 1){
                            allComplete = false;
                            break;
                        }
                    } else {
                        implList.add((ProcessTaskImpl) aList.get(b));
                    }
                }
            }
            if (allComplete) {
                // single is true, so every note of every merged instance is kept.
                deleteTaskImpl(implList, true, true);
                nextImpl = impl;
                // The filtered names from nodeToNext become the next instance's operatorJSON
                // before it is issued.
                impl.setOperateJSON(opJSON.toString());
                taskToIssue(task, nextImpl, userId, sessionId);
            }
        }
        return nextImpl;
    }

    /**
     * Merges the notes of preList into this instance: the first instance gives all its notes,
     * later ones only notes whose nodeIdx is at least their own route index, or all of them when
     * single is set. The route is copied from the instance with the longest route, the first one
     * on ties.
     */
    private void deleteTaskImpl(List<ProcessTaskImpl> preList, boolean flag, boolean single)
            throws Exception {
        JSONArray nodeArr = new JSONArray();
        ProcessTaskImpl impl = null;
        int max = 0;
        int index = 0;
        for (int i = 0; i < preList.size(); i++) {
            impl = preList.get(i);
            String dstNote = impl.getNote();
            int currentRouteIdx = impl.getCurrentRouteIdx();
            if (currentRouteIdx > max) {
                max = currentRouteIdx;
                index = i;
            }
            JSONArray dstArr = dstNote == null ? new JSONArray() : new JSONArray(dstNote);
            for (int j = 0; j < dstArr.length(); j++) {
                JSONObject nodeObj = dstArr.getJSONObject(j);
                // Example: a later instance with route index 2 keeps notes at nodeIdx 2 and above
                // and drops the earlier ones, which the first instance already supplied.
                if (nodeObj.getInt(SON_TAG_NODE_IDX) >= currentRouteIdx || i == 0 || single) {
                    nodeArr.put(nodeObj);
                }
            }
            if (flag) {
                ProcessTaskImplDAO.getInstance().delete(impl);
                impl.clear();
            }
        }
        this.setNote(nodeArr.toString());
        // If every instance has route index 0, index stays 0 and the first instance's route is
        // used.
        if (preList.size() > index) {
            this.setNodeRoute(preList.get(index).getNodeRoute());
        }
    }

    /**
     * Changes only the fields in memory; callers persist the instance afterwards.
     */
    private void updateSendInfo(long userId) {
        this.senderId = userId;
        this.sender = ProcessUtils.getUserNameById(userId);
        this.sendTime = new Date();
    }

    /**
     * The public form checks the caller the same way as a move, with no node index given.
     */
    public void taskClose(long userId) throws Exception {
        taskClose(userId, true);
    }

    /**
     * State 4 is what isClosed tests; the row is saved before toasts are removed and timers
     * stopped.
     */
    private void taskClose(long userId, boolean needCheckValid) throws Exception {
        if (needCheckValid) {
            checkValidBeforeMove(userId, -1);
        }
        this.updateSendInfo(userId);
        this.setState(4);
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        fireTaskClose();
    }

    /**
     * Only a pending operator of the current node may distribute; the new {nodeIdx,userId,taskId}
     * entry is appended and only the son-task column is written.
     */
    public void taskDistribute(long userId, long sonTaskId) throws Exception {
        this.checkValidBeforeOperate(userId);
        JSONArray jsonArr = null;
        if (this.sonTaskId == null) {
            jsonArr = new JSONArray();
        } else {
            jsonArr = new JSONArray(this.sonTaskId);
        }
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(SON_TAG_NODE_IDX, this.currentNodeIdx);
        jsonObj.put(SON_TAG_USER_ID, userId);
        jsonObj.put(SON_TAG_ID, sonTaskId);
        jsonArr.put(jsonObj);
        this.sonTaskId = jsonArr.toString();
        ProcessTaskImplDAO.getInstance().updateSonTask(this.id, this.sonTaskId);
    }

    /**
     * Saves the user's unfinished input for each report of the session's workbook: cvs maps each
     * writable cell to its formatted text, irs and drs hold inserted and deleted rows, and rs
     * holds the executor's stash state.
     */
    public void taskStash(long userId,String sessionId) throws Exception {
        this.checkValidBeforeOperate(userId);
        JSONArray rootArr = new JSONArray();
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionId);
        WriteWorkBook workbook = (WriteWorkBook) sessionInfor.getWorkBook2Show();
        int length = sessionInfor.getReportCount();
        for (int i = 0; i < length; i++) {
            JSONObject cvJSON = new JSONObject();
            JSONArray inserRowJSON = new JSONArray();
            JSONArray delRowJSON = new JSONArray();
            WriteECReport report = workbook.getWriteReport(i);
            FormExecuter executor = ((CalculatableResWorkSheet) report).getSE();
            Iterator iter = report.cellIterator();
            while (iter.hasNext()) {
                CellElement element = (CellElement) iter.next();
                if (!(element instanceof BCE_WRITE)) {
                    continue;
                }
                BCE_WRITE writeElement = (BCE_WRITE) element;
                ColumnRow colRow = ColumnRow.valueOf(element.getColumn(), element.getRow());
                Object value = element.getValue();
                // A formula is stored by its result, formatted with the cell's own format.
                if(value instanceof ResultFormula){
                    value = ((ResultFormula)value).getResult();
                }
                Style style = element.getStyle();
                cvJSON.put(colRow.toString(), Style.valueToText(value,style.getFormat()));
                // Once a row has been recorded as inserted, cells in that row or above it skip the
                // insert and delete checks: with irs [5], a cell in row 5 is skipped and a cell in
                // row 6 is checked.
                if(inserRowJSON.length()>0 && (element.getRow()<=inserRowJSON.getInt(inserRowJSON.length()-1))){
                    continue;
                }
                if (writeElement.isNewInsert()) {
                    inserRowJSON.put(element.getRow());
                }
                if(writeElement.isDel()){
                    delRowJSON.put(element.getRow());
                }
            }
            JSONObject workbookJSON = new JSONObject();
            workbookJSON.put("cvs", cvJSON);
            workbookJSON.put("irs", inserRowJSON);
            workbookJSON.put("drs", delRowJSON);
            workbookJSON.put("rs", executor.getStashState().toStashValue());
            rootArr.put(workbookJSON);
        }
        StashDataDAO.getInstance().saveOrUpdate(userId, this.id, sessionInfor.getBookPath(), rootArr.toString());
    }

    /**
     * The fixed 2 becomes the state of the next instance when the task moves on.
     */
    public void taskPass(long userId, String sessionId, int nodeIdx) throws Exception {
        checkValidBeforeMove(userId,nodeIdx);
        taskForward(userId, sessionId, 2);
    }

    /**
     * -1 makes the next instance's state come from its node's authority.
     */
    public void taskReport(long userId, String sessionId, int nodeIdx) throws Exception {
        checkValidBeforeMove(userId, nodeIdx);
        taskForward(userId, sessionId, -1);
    }

    /**
     * Only users among the current pending operators may distribute or stash; the message is not
     * localized.
     */
    private void checkValidBeforeOperate(long userId)throws Exception{
        if (!ArrayUtils.contains(this.getCurrentUnderTakerIds(), userId)) {
            throw new Exception("no property");
        }
    }
    
    public void checkValidBeforeMove(long userId) throws Exception {
        checkValidBeforeMove(userId,-1);
    }

    /**
     * A negative nodeIdx skips the node check; with currentNodeIdx 2, nodeIdx 3 is an invalid node
     * and nodeIdx 1 is a completed node. The user must then be pending and every son task they
     * distributed here must be finished.
     */
    public void checkValidBeforeMove(long userId, int nodeIdx) throws Exception {
        if(nodeIdx>=0&&nodeIdx>this.currentNodeIdx){
            throw new Exception("invalid node");
        }else if(nodeIdx>=0&&nodeIdx<this.currentNodeIdx){
            throw new Exception("completed node");
        }
        if (!this.isUnderTakeBy(userId)) {
            throw new Exception(Inter.getLocText("RP_NO_Privilege"));
        }
        if (!sonTaskComplete(userId)) {
            throw new Exception(Inter.getLocText("RP_Son_Task_Not_Complete"));
        }
    }

    /**
     * Only entries for the current node and this user count; a son task that cannot be found is
     * ignored, one that is not fully issued or has an open instance blocks, and any error counts
     * as not complete.
     */
    private boolean sonTaskComplete(long userId) {
        if (this.sonTaskId == null) {
            return true;
        }
        try {
            JSONArray taskIdArr = new JSONArray(this.sonTaskId);
            for (int i = 0; i < taskIdArr.length(); i++) {
                JSONObject taskJSON = taskIdArr.getJSONObject(i);
                if (taskJSON.getInt(SON_TAG_NODE_IDX) != this.currentNodeIdx
                        || taskJSON.getInt(SON_TAG_USER_ID) != userId) {
                    continue;
                }
                long taskId = taskJSON.getLong(SON_TAG_ID);
                ProcessTask task = ProcessTaskDAO.getInstance().findByID(taskId);
                if (task != null) {
                    if (!task.isIssueOver()) {
                        return false;
                    }
                    for (Iterator it = task.getAllTaskImpl().iterator(); it.hasNext();) {
                        ProcessTaskImpl impl = (ProcessTaskImpl) it.next();
                        if (!impl.isClosed()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
            return false;
        }
    }

    /**
     * Appends a route entry when the newest entry is for a different node, or replaces its
     * operator when it is the same node: [{"0":""}] with node 1 and "u1" becomes
     * [{"0":""},{"1":"u1"}]. Route errors are swallowed, the user's stash is deleted and the alert
     * is rescheduled.
     */
    private void fireNodeChange(long userId, String sessionId, int nextNodeIdx, String nodeOperator) {
        try {
            JSONArray nodeArr = new JSONArray(this.nodeRoute);
            if(nodeArr.length()>0){
                int nodeIndex = nodeArr.length() - 1;
                JSONObject curNodeObj = nodeArr.getJSONObject(nodeIndex);
                int preNodeIdx = getNodeIdxFromNode(curNodeObj);
                if (preNodeIdx != nextNodeIdx) {
                    addRouteNode(nodeArr, nextNodeIdx, nodeOperator);
                }else{
                    updateRouteNode(curNodeObj, preNodeIdx, nodeOperator, nodeArr, nodeIndex);
                }
            }else{
                addRouteNode(nodeArr, nextNodeIdx, nodeOperator);
            }
            this.nodeRoute = nodeArr.toString();
        } catch (Exception e) {

        }
        try {
            StashDataDAO.getInstance().delete(userId, this.id, sessionId);
        } catch (Exception e) {

        }
        // The alerted flag is cleared so that the new node can raise its own alert.
        this.updateAlerted(false);
        this.startAlertSchedule();
    }

    /**
     * A failed put is logged and an empty object is still appended.
     */
    private void addRouteNode(JSONArray nodeArr, int nextNodeIdx, String nodeOperator) {
        JSONObject nextNode = new JSONObject();
        try {
            nextNode.put(String.valueOf(nextNodeIdx), nodeOperator);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage());
        }
        nodeArr.put(nextNode);
    }

    /**
     * The newest entry is removed and rebuilt with the new operator at the end of the array, so
     * its position does not change; the same operator leaves it untouched.
     */
    private void updateRouteNode(JSONObject curNodeObj, int preNodeIdx,
                                String nodeOperator, JSONArray nodeArr, int curNodeObjIdx) throws JSONException {
        
        String preOpe = curNodeObj.getString(String.valueOf(preNodeIdx));
        if (!ComparatorUtils.equals(preOpe,nodeOperator)) {
            nodeArr.remove(curNodeObjIdx);
            JSONObject curNode = new JSONObject();
            curNode.put(String.valueOf(preNodeIdx), nodeOperator);
            nodeArr.put(curNode);
        }
    }

    /**
     * Loads every alert and remind toast and deletes those whose instance id matches, logging each
     * failed delete, and then stops both timers.
     */
    private void fireTaskClose() {
        try {
            for (AlertToast toast : (List<AlertToast>) AlertToastDAO.getInstance()
                    .findAll()) {
                if (toast.getTaskImplId() == this.id) {
                    try {
                        AlertToastDAO.getInstance().deleteByID(toast.getId());
                    } catch (Exception e) {
                        FRContext.getLogger().error("error on delete alert");
                    }
                }
            }
            for (RemindToast toast : (List<RemindToast>) RemindToastDAO.getInstance()
                    .findAll()) {
                if (toast.getTaskImplId() == this.id) {
                    try {
                        RemindToastDAO.getInstance().deleteByID(toast.getId());
                    } catch (Exception e) {
                        FRContext.getLogger().error("error on delete remind");
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on clear toast");
        }
        if (overTimer != null) {
            overTimer.cancel();
        }
        if (alertTimer != null) {
            alertTimer.cancel();
        }
    }

    /**
     * Stops the task's alert and overtime timers.
     */
    public void cancelTimers() {
        if (overTimer != null) {
            overTimer.cancel();
        }
        if (alertTimer != null) {
            alertTimer.cancel();
        }
    }

    /**
     * No deadline means no timer; a deadline already passed marks the task overdue at once,
     * otherwise a timer runs dealTaskOverTime at that time.
     */
    public void startOverTimeSchedule() {
        try {
            initProcessTask();
            final Date overTime = deadLine;
            if (overTime == null) {
                return;
            } else if (overTime.before(new Date())) {
                dealTaskOverTime();
                return;
            }
            overTimer = new Timer();
            overTimer.schedule(new TimerTask() {
                public void run() {
                    dealTaskOverTime();
                }
            }, overTime);
        } catch (Exception e) {
            FRContext.getLogger().error("error on overTimeSchedule");
        }
    }

    /**
     * State 5 is written to the state column only, and any error is ignored.
     */
    private void dealTaskOverTime() {
        try {
            this.state = 5;
            ProcessTaskImplDAO.getInstance().updateState(this.id, this.state);
        } catch (Exception e) {

        }
    }

    /**
     * For each pending user of the current node, sends the alert by email on its own thread and/or
     * saves a toast, depending on the alert control, and finally marks the instance as alerted.
     */
    private void dealTaskAlert(final AlertControl alertControl) {
        try {
            long userIds[] = getCurrentUnderTakerIds();
            for (int i = 0; i < userIds.length; i++) {
                final long userId = userIds[i];
                if (alertControl.isEmail() || alertControl.isAll()) {
                    final String to = ProcessUtils.getUserEmail(userId);
                    final String title = this.getName();
                    String temp = this.getName() + Inter
                            .getLocText("RP_Have_Come_To_You_For");
                    final String text = temp + alertControl.getTimeString()
                            + "," + Inter
                            .getLocText("RP_Deal_With_It_As_Soon_As_Possible");
                    new Thread() {
                        public void run() {
                            try {
                                ConfigManager.getInstance().getEmailManager().send(
                                        to, title, text);
                            } catch (Exception e) {
                                FRContext.getLogger().error("error on create alert email");
                            }
                        }
                    }.start();
                }
                if (alertControl.isToast() || alertControl.isAll()) {
                    AlertToast toast = new AlertToast(this.id, this.taskId,
                            userId, getName(), getUserReportPath(userId));
                    AlertToastDAO.getInstance().save(toast);
                    ProcessManager.checkAlert(userId);
                }
            }
            updateAlerted(true);
        } catch (Exception e) {
            FRContext.getLogger().error("error on create alert");
        }
    }

    /**
     * Drops any earlier alert timer, then computes the alert time as sendTime plus the node's
     * alert delay: sent at 10:00 with a two-hour delay, it fires at 12:00. A time already passed
     * alerts at once unless that alert was already given.
     */
    public void startAlertSchedule() {
        try {
            initReportProcess();
            long nodeId = ProcessUtils.getIdFromStr(process.getNodesArr()[this.currentNodeIdx]);
            ProcessNode node = ProcessNodeDAO.getInstance().findByID(nodeId);
            String control = node.getAlertControl();
            if (alertTimer != null) {
                alertTimer.cancel();
            }
            if (control == null) {
                return;
            }
            final AlertControl alertControl = new AlertControl(control);
            if(!alertControl.isValid()){
            	return;
            }
            Calendar cal = Calendar.getInstance();
            // Because the time counts from sendTime, reloading an instance after the delay has
            // passed alerts immediately instead of waiting again.
            cal.setTimeInMillis(this.sendTime.getTime()
                    + alertControl.getTimeMil());
            Date time = cal.getTime();
            if (!time.after(new Date())) {
                if(!this.alerted) {
                    dealTaskAlert(alertControl);
                }
                return;
            }
            alertTimer = new Timer();
            alertTimer.schedule(new TimerTask() {
                public void run() {
                    dealTaskAlert(alertControl);
                }
            }, time);
        } catch (Exception e) {
            FRContext.getLogger().error("error on alertSchedule");
        }
    }
    
    /**
     * Reads the remind control from the cached task and reminds the current pending users by email
     * and/or toast; errors are logged.
     */
    private void makeRemind(){
        String control = this.task.getRemindControl();
        if(control == null){
            return;
        }
        try {
            RemindControl remindControl = new RemindControl(control);
            long userIds[] = getCurrentUnderTakerIds();
            if(remindControl.isUseEmail()){
                makeEmailRemind(remindControl,userIds);
            }
            if(remindControl.isUseToast()){
                makeToastRemind(remindControl,userIds);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on make remind");
        }
    }

    /**
     * Each recipient is parsed to an id and turned back into text; a non-negative id matches the
     * digit pattern and is expanded to users, and only those still pending get mail. An entry
     * whose parsed id is negative is mailed directly if it contains "@".
     */
    private void makeEmailRemind(RemindControl remindControl, long[] userIds) throws Exception{
        EmailManager mail = ConfigManager.getInstance().getEmailManager();
        JSONArray arr = new JSONArray(remindControl.getEmail_to());
        String title = remindControl.getEmail_title();
        String context = remindControl.getEmail_context();
        for (int i = 0; i < arr.length(); i++) {
            String str = String.valueOf(ProcessUtils
                    .getIdFromStr(arr.getString(i)));
            if (str.matches("[\\d_]+")) {
                long dst[] = ProcessOperator.getAllUserId(str);
                for (int j = 0; j < dst.length; j++) {
                    if (ArrayUtils.contains(userIds, dst[j])) {
                        mail.send(ProcessUtils.getUserEmail(dst[j]),
                                title, context);
                    }
                }
            }else if(arr.getString(i).contains("@")){
                mail.send(arr.getString(i), title, context);
            }
        }
    }
    
    /**
     * Each recipient gets a toast only when the id parsed from it belongs to a pending user.
     */
    private void makeToastRemind(RemindControl remindControl, long[] userIds) throws Exception{
        JSONArray arr = new JSONArray(remindControl.getToast_to());
        int length = arr.length();
        for (int i = 0; i < length; i++) {
            long userId = ProcessUtils.getIdFromStr(arr.getString(i));
            if(ArrayUtils.contains(userIds, userId)){
                RemindToast toast = new RemindToast(this.id, this.taskId,
                        userId, remindControl.getToast_context(), getUserReportPath(userId));
                RemindToastDAO.getInstance().save(toast);
                ProcessManager.checkRemind(userId);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

    /**
     * Runs when an instance is issued: reminders first, then the offline report mail, then the
     * alert and overtime timers.
     */
    public void onIssue() {
        makeRemind();
        checkAndSendOfflineEmail(AddTaskCMD.lastRequest, AddTaskCMD.lastResponse);
        startAlertSchedule();
        startOverTimeSchedule();
    }

    /**
     * Restarts only the timers; reminders and offline mail are not repeated.
     */
    public void onResume() {
        startOverTimeSchedule();
        startAlertSchedule();
    }

	public boolean isClosed() {
		return this.state == 4;
	}
	
	/**
	 * Any index at or beyond the final node counts as the last node.
	 */
	private boolean isLastNode(){
		initReportProcess();
		return this.currentNodeIdx >= this.process.getNodeCount()-1;
	}
	
    /**
     * A failed lookup is logged and task stays null, so callers that use task afterwards can fail.
     */
    private void initProcessTask() {
        try {
            if (task == null) {
                task = ProcessTaskDAO.getInstance().findByID(taskId);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on init task");
        }
    }
    
    /**
     * A failed lookup is logged and process stays null; getNodeUnderTaker checks for this, most
     * other callers do not.
     */
    private void initReportProcess(){
        try {
            if (process == null) {
                process = ReportProcessDAO.getInstance().findByID(processId);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on init process");
        }
    }
    
    /**
     * Keeps the field and the stored column in step; a failed update is only logged.
     */
    private void updateAlerted(boolean alerted){
        this.alerted = alerted;
        try {
            ProcessTaskImplDAO.getInstance().updateAlerted(this.id, alerted);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
    
    /**
     * Loads each child task listed in sonTaskId in order; a parse or lookup error is logged and
     * the tasks found so far are returned.
     */
    public List<ProcessTask> getAllSonTask(){
        List<ProcessTask> result = new ArrayList<ProcessTask>();
        if(this.sonTaskId == null){
            return result;
        }
        try {
            JSONArray arr = new JSONArray(this.sonTaskId);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                long taskId = o.getLong(SON_TAG_ID);
                ProcessTask task = ProcessTaskDAO.getInstance().findByID(taskId);
                result.add(task);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return result;
    }
    
    /**
     * Unregisters the instance, deletes its row and every alert and remind toast tied to its id,
     * and then clears each son task; a failure in the deletes is logged and the son tasks are
     * still cleared.
     */
    public void clear(){
    	ProcessManager.removeTask(this.id);
        try {
			ProcessTaskImplDAO.getInstance().deleteByID(this.id);
			for(SystemToast sts : (List<SystemToast>) AlertToastDAO.getInstance().listByFieldValue("taskImplId", this.id)){
				AlertToastDAO.getInstance().deleteByID(sts.getId());
			}
			for(SystemToast sts : (List<SystemToast>) RemindToastDAO.getInstance().listByFieldValue("taskImplId", this.id)){
				RemindToastDAO.getInstance().deleteByID(sts.getId());
			}
		} catch (Exception e) {
		    FRContext.getLogger().error(e.getMessage());
		}
        if(this.sonTaskId == null){
            return;
        }
        for(ProcessTask task:getAllSonTask()){
            task.clear();
        }
    }

    /**
     * -1 means no deadline. Otherwise the amount is added to the current time in days ("d"), weeks
     * of seven days ("w") or months ("m"): 2 with "w" gives now plus 14 days, and any other type
     * gives the current time.
     */
    private Date getDeadLineDate(int deadDate, String type) {
        if (deadDate == -1) {
            return null;
        }
        Date curDate = new Date();
        Calendar curCal = Calendar.getInstance();
        curCal.setTime(curDate);
        if (ComparatorUtils.equals(type, "d")) {
            curCal.add(Calendar.DATE, deadDate);
        } else if (ComparatorUtils.equals(type, "w")) {
            curCal.add(Calendar.DATE, deadDate * WEEKDAY);
        } else if (ComparatorUtils.equals(type, "m")) {
            curCal.add(Calendar.MONTH, deadDate);
        }
        return curCal.getTime();
    }
}
