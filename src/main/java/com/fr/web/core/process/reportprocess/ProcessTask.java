/*
 * Represents a report-process task that is stored through TABLE_MAPPER, converted to and from JSON
 * for the web layer, and issued to operators. issue() reads the process's node list through the
 * DAOs. It builds one ProcessTaskImpl per operator of the first node's first report control via
 * getAllProcessTaskImpl(int), then saves and registers each one through issueTask. Saved
 * implementations are later found by this task's id, and the username and role queries filter them
 * by their completeState JSON and current node index. onResume, makeIssueOver and clear drive the
 * issue lifecycle, with ProcessManager and the DAOs keyed on the same task id.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProcessTask implements ProcessElement{

	/**
	 * ISSUE_CONTROL, DEADLINEDATE, DEADLINETYPE and REMIND_CONTROL name both a JSON key and a
	 * TABLE_MAPPER column, so renaming one changes both; ISSUE_OVER names only a column.
	 */
	public static final String PARENT_ID = "parentId";
	public static final String PROCESS_ID = "processId";
	public static final String ISSUE_CONTROL = "issueControl";
	public static final String DEADLINEDATE = "deadLineDate";
	public static final String DEADLINETYPE = "deadLineType";
	public static final String REMIND_CONTROL = "remindControl";
	public static final String ISSUE_OVER = "issueOver";
	public static final String ADMIN = "admin";
	
	/**
	 * Starts at -1 and is changed only by setId; getAllTaskImpl, makeIssueOver and clear all key
	 * their DAO and ProcessManager calls on it.
	 */
	private long id = -1;
	private String name;
	private long processId;	
	/**
	 * Defaults to -1 and is set only by the constructor or setter; parseJSON never reads it and
	 * neither JSON form writes it.
	 */
	private long parentId = -1;
	private long creatorId;
	private String creatorName;
	/**
	 * Defaults to the moment of construction; setCreateTime overrides it, and createJSONObject
	 * formats it as yyyy-MM-dd HH:mm:ss.
	 */
	private Date createTime = new Date();
	private String issueControl;
	/**
	 * The value -1 makes createDetailedJSONObject omit this key; the field starts at 0, which is
	 * emitted.
	 */
	private int deadLineDate;
	private String deadLineType;
	private String remindControl;
	/**
	 * Once true, onResume returns at once; makeIssueOver sets it and persists it.
	 */
	private boolean issueOver;
	
	public ProcessTask(){
		
	}
	
	/**
	 * Leaves id at -1, issueOver false and createTime at the construction time.
	 */
	public ProcessTask(
			String name, long creatorId, String creatorName, long processId, long parentId, String issueControl, 
			int deadLineDate, String deadLineType, String remindControl){
		
		this.name = name;
		this.creatorId = creatorId;
		this.creatorName = creatorName;
		this.processId = processId;
		this.parentId = parentId;
		this.issueControl = issueControl;
		this.deadLineDate = deadLineDate;
		this.deadLineType = deadLineType;
		this.remindControl = remindControl;
	}
	
	/**
	 * Only keys present in jo are copied, so every other field keeps its default, e.g. id stays
	 * -1.
	 */
	public ProcessTask(JSONObject jo){
		parseJSON(jo);
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	/**
	 * Ignores the creatorId field: the literal name "admin" yields the fixed id -999, and any
	 * other name goes through ProcessUtils.getIdFromStr.
	 */
	public long getCreatorId() {
		if(ComparatorUtils.equals(this.creatorName, "admin")) {
			return -999;
		}
		// 创建者 id 从创建者名称中解析
		return ProcessUtils.getIdFromStr(creatorName);
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getIssueControl() {
		return issueControl;
	}

	public void setIssueControl(String issueControl) {
		this.issueControl = issueControl;
	}

	public String getRemindControl() {
		return remindControl;
	}

	public void setRemindControl(String remindControl) {
		this.remindControl = remindControl;
	}

	public void setIssueOver(boolean issueOver) {
		this.issueOver = issueOver;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	public Date getCreateTime(){
		return this.createTime;
	}
	
	public boolean isIssueOver() {
		return issueOver;
	}

	public int getDeadLineDate() {
		return deadLineDate;
	}

	public void setDeadLineDate(int deadLineDate) {
		this.deadLineDate = deadLineDate;
	}

	public String getDeadLineType() {
		return deadLineType;
	}

	public void setDeadLineType(String deadLineType) {
		this.deadLineType = deadLineType;
	}

	/**
	 * The department is looked up from the derived creator id, so it follows creatorName rather
	 * than the creatorId field.
	 */
	public JSONObject createJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("name", name);
		jo.put("creatorId", getCreatorId());
		jo.put("creatorName", creatorName);
		jo.put("department", ProcessUtils.getUserDepartmentName(getCreatorId()));
		jo.put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", createTime));
		return jo;
	}

	/**
	 * Adds the control and deadline fields plus the owning process's JSON to the summary form;
	 * deadLineDate is left out when -1 and deadLineType when null.
	 */
	public JSONObject createDetailedJSONObject() throws Exception {
		JSONObject jo = createJSONObject();
		jo.put(ISSUE_CONTROL, issueControl);
		jo.put(REMIND_CONTROL, remindControl);
		if(deadLineDate != -1) {
			jo.put(DEADLINEDATE, deadLineDate);
		}
		
		if(deadLineType != null) {
			jo.put(DEADLINETYPE, deadLineType);
		}
		// A failed process lookup is swallowed, and a missing process is skipped, so the "process"
		// key is simply absent instead of the whole detail call failing.
		try {
			ReportProcess reportProcess = ReportProcessDAO.getInstance().findByID(processId);
			if(reportProcess != null) {
				JSONObject rp = reportProcess.createJSONObject();
				jo.put("process", rp);
			}
		}catch(Exception e){}
		return jo;
	}

	/**
	 * A partial object updates just the fields it names; parentId, creator data, id and issueOver
	 * are never taken from JSON.
	 */
	public void parseJSON(JSONObject jo) {
		if(jo.has("name")) {
			name = jo.optString("name");
		}
		if(jo.has(PROCESS_ID)) {
			processId = jo.optInt(PROCESS_ID);
		}
		if(jo.has(ISSUE_CONTROL)) {
			issueControl = jo.optString(ISSUE_CONTROL);
		}
		if(jo.has(DEADLINEDATE)) {
			deadLineDate = jo.optInt(DEADLINEDATE);
		}
		if(jo.has(DEADLINETYPE)) {
			deadLineType = jo.optString(DEADLINETYPE);
		}
		if(jo.has(REMIND_CONTROL)) {
			remindControl =jo.optString(REMIND_CONTROL);
		}
	}

	/**
	 * Requires the process for processId to exist, since rp is dereferenced directly; nothing is
	 * issued when it has no nodes or the first node's report control array is empty.
	 */
	public void issue() throws Exception {
		ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);
		String[] nodes = rp.getNodesArr();
		int nl = nodes.length;
		JSONArray nodeRouteJA = new JSONArray();
		JSONObject completeState = new JSONObject();
		if(nl > 0) {
			ProcessNode firstNode = ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(nodes[0]));
			String report_control = firstNode.getReportControl();
			JSONArray JSONArr = new JSONArray(report_control);
			int reportLen = JSONArr.length();
			// The per-report operator bookkeeping runs only when the first node carries more than
			// one report control.
			if(reportLen > 1) {
				int[] operatorInt = new int[((int)reportLen)];
				for(int i = 0; i < reportLen; i++) {
					ReportControl RC = new ReportControl(JSONArr.getString(i));
					ProcessOperator PO = RC.getOperator();
					if(PO != null) {
						int operatorCount = PO.getOperatorCount();
						JSONObject operateJSON = PO.getOperateJSON();
						operatorInt[i] = operatorCount;
						// Index 0 marks the first node in the route entries.
						putCompleteState(nodeRouteJA, operateJSON, completeState, RC, PO, reportLen, 0);
					}
				}
			}
			// the node's tasks are made of its first report control, as those of the later nodes are
			if(reportLen >= 1) {
				// The literal 0 is an int, so Java picks the node-index overload rather than
				// getAllProcessTaskImpl(long), which would query saved impls by task id.
				List<ProcessTaskImpl> pti = getAllProcessTaskImpl(0);  
				for(int i = 0; i < pti.size(); i++) {  
					issueTask(pti.get(i));
				}
			}
		}
	}
	
	/**
	 * Returns the operator of the first report control of the node at position index; index must
	 * be a valid position in the node list, and an empty report control array makes getString(0)
	 * throw.
	 */
	public ProcessOperator getAllProcessOperator(int index) throws Exception {
		ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);
		String[] nodes = rp.getNodesArr();
		ProcessNode firstNode = ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(nodes[index]));
		String report_control = firstNode.getReportControl();
		JSONArray JSONArr = new JSONArray(report_control);
		ReportControl RC = new ReportControl(JSONArr.getString(0));
		return RC.getOperator();
	}
	

	/**
	 * Builds, but does not save, one ProcessTaskImpl per operator id of the node's first report
	 * control; a control without an operator yields an empty list. Each impl gets its own
	 * completeState, e.g. ids [u1, u2] give one impl with {path: {u1: NOT_COMPLETE}} and one with
	 * {path: {u2: NOT_COMPLETE}}.
	 */
	public List<ProcessTaskImpl> getAllProcessTaskImpl(int index) throws Exception {
		ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);
		String[] nodes = rp.getNodesArr();
		ProcessNode firstNode = ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(nodes[index]));
		String report_control = firstNode.getReportControl();
		JSONArray JSONArr = new JSONArray(report_control);
		// 只取第一个报表控制
		ReportControl RC = new ReportControl(JSONArr.getString(0));
		List<ProcessTaskImpl> Allpti = new ArrayList<ProcessTaskImpl>();
		
		ProcessOperator PO = RC.getOperator();
		if(PO != null) {
			String[] ids = PO.getIds();//userName or RoleName
			for(int i = 0; i < ids.length; i++) {
				JSONObject completeState = new JSONObject();
				JSONObject s = new JSONObject();
				JSONObject operateJSON = PO.getOperateJSON();
				// An id with no entry in the operate JSON gets an empty-object state.
				String state = "{}";
				if(operateJSON.has(ids[i])) {
					state = operateJSON.getJSONObject(ids[i]).toString();
				}
				
				s.put(ids[i], ProcessTaskImpl.NOT_COMPLETE);
				completeState.put(RC.getReportPath(), s);
				
				// On any node but the first, a single-operator node takes needAllComplete from the
				// preceding node instead of its own.
				boolean need = firstNode.isNeedAllComplete();
				if(ids.length == 1 && index > 0) {
					ProcessNode pn_ = ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(nodes[index-1]));
					need = pn_.isNeedAllComplete();
					
				}
				ProcessTaskImpl pti = new ProcessTaskImpl(this, state, -1, -1, need);
				pti.setNodeRoute(rebuidNodeRoute(ProcessUtils.getUserNameById(ids[i])).toString());//传入的是id，需要转成name
				pti.initCompleteState(completeState.toString());
				pti.setUseDataSource(PO.isUseDataSource());
				Allpti.add(pti);
			}
		}
		return Allpti;
	}
	
	/**
	 * Builds the initial route [{"0": uName}]; a JSON error is only logged and leaves an empty
	 * object in the array.
	 */
	private JSONArray rebuidNodeRoute(String uName){
		JSONArray ja = new JSONArray();
		JSONObject jo = new JSONObject();
		try {
			jo.put(String.valueOf(0), uName);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage());
		}
		ja.put(jo);
		
		return ja;
	}
	
	/**
	 * Callers must pass a long, such as a long variable or 5L, to reach this overload; an int
	 * argument selects the node-index version above.
	 */
	public List<ProcessTaskImpl> getAllProcessTaskImpl(long id) throws Exception {
		return ProcessTaskImplDAO.getInstance().listByFieldValue("taskId",id ,0);
	}
	
	/**
	 * For each saved impl of this task, looks for name among the operator keys of every report in
	 * its completeState, considering only impls whose current node index equals Index. A matching
	 * impl is added when its state is COMPLETE; otherwise a null is added, so there is one entry
	 * per match. When nothing matches, the list holds a single null and is never empty; an impl
	 * whose completeState fails to parse is logged and skipped.
	 */
	@SuppressWarnings("rawtypes")
	public List<ProcessTaskImpl> getProcessTaskImplByUsername(String name, int Index) throws Exception {
		List<ProcessTaskImpl> allTaskImpl = getAllTaskImpl();
		List<ProcessTaskImpl> retAllTaskImpl = new ArrayList<ProcessTaskImpl>();
		for(int i = 0; i < allTaskImpl.size(); i++) {
			try {
				String completeState = allTaskImpl.get(i).getCompleteState();
				JSONObject completeStateJSON = new JSONObject(completeState);
				Iterator nodeKeySet = completeStateJSON.keys();
				while(nodeKeySet.hasNext()) {
					JSONObject reportJSON = completeStateJSON.getJSONObject((String)Utils.objectToString(nodeKeySet.next()));
					Iterator reportKeySet = reportJSON.keys();
					while(reportKeySet.hasNext()) {
						String key = Utils.objectToString(reportKeySet.next());
						if(ComparatorUtils.equals(key, name)) {
							int currentNodeIdx = allTaskImpl.get(i).getCurrentNodeIdx();
							
							//索引位置不一致跳过
							while(true) {
								if(currentNodeIdx == Index) {
									break;
								} else {
									if(currentNodeIdx < Index) {
										break;
									}else {
										break;
									}
								}
							
							}
							if(currentNodeIdx == Index) {
								allTaskImpl.get(i).setCurrentNodeIdx(currentNodeIdx);
								retAllTaskImpl.add(reportJSON.getInt(key)  == ProcessTaskImpl.COMPLETE ? allTaskImpl.get(i) : null);
							}
							
							
						}
					}
				}
			}catch(Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}
		}
		
		if(retAllTaskImpl.isEmpty()) {
			retAllTaskImpl.add(null);
		}
		return retAllTaskImpl;
	}
	
	/**
	 * Same matching as the username query, but on role keys and with the node-index check in the
	 * same condition: a match that is not COMPLETE adds null, and no match yields a list holding
	 * one null.
	 */
	@SuppressWarnings("rawtypes")
	public List<ProcessTaskImpl> getProcessTaskImplByRole(String role, int Index) {
		List<ProcessTaskImpl> allTaskImpl = getAllTaskImpl();
		List<ProcessTaskImpl> retAllTaskImpl = new ArrayList<ProcessTaskImpl>();
		for(int i = 0; i < allTaskImpl.size(); i++) {
			try {
				String completeState = allTaskImpl.get(i).getCompleteState();
				JSONObject completeStateJSON = new JSONObject(completeState);
				Iterator nodeKeySet = completeStateJSON.keys();
				while(nodeKeySet.hasNext()) {
					JSONObject reportJSON = completeStateJSON.getJSONObject((String)Utils.objectToString(nodeKeySet.next()));
					Iterator reportKeySet = reportJSON.keys();
					while(reportKeySet.hasNext()) {
						String key = Utils.objectToString(reportKeySet.next());
						if(ComparatorUtils.equals(key, role) && allTaskImpl.get(i).getCurrentNodeIdx() == Index) {
							retAllTaskImpl.add(reportJSON.getInt(key)  == ProcessTaskImpl.COMPLETE ? allTaskImpl.get(i) : null);
						}
					}
				}
				
			}catch(Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}
		}
		
		if(retAllTaskImpl.isEmpty()) {
			retAllTaskImpl.add(null);
		}
		return retAllTaskImpl;
	}
	
	/**
	 * Only a non-negative id from the save counts as success; the impl gets that id before
	 * ProcessManager registers it and onIssue runs, so both see the saved id. A negative id leaves
	 * the impl unregistered without any error.
	 */
	public void issueTask(ProcessTaskImpl pti) throws Exception {
		long taskId = ProcessTaskImplDAO.getInstance().save(pti);
		if(taskId >= 0) {
			pti.setId(taskId);
			ProcessManager.addTask(pti);
			pti.onIssue();
		}
	} 
	
	/**
	 * For each entry of operateJSON, splits its value on "##" and, under RC's report path in
	 * completeState, marks as NOT_COMPLETE the ids that are also operators of PO. It then appends
	 * a route entry {index: state} as a string to nodeRouteJA. With reportLen > 1 the marks for
	 * one path accumulate across entries and the whole completeState is recorded; otherwise each
	 * entry starts empty and records only its own path. Example: value "u1##u2" with operators
	 * [u1] gives {path: {u1: NOT_COMPLETE}}.
	 */
	private void putCompleteState(JSONArray nodeRouteJA, JSONObject operateJSON, JSONObject completeState, 
			ReportControl RC, ProcessOperator PO, int reportLen, int index) throws Exception {
		Iterator it = operateJSON.keys();
		while(it.hasNext())	{
			// A null report control stops the loop before anything is written.
			if(RC == null) {
				return;
			}
			//放操作者的名称ids，完成情况状态
			JSONObject st2 = new JSONObject();
			JSONObject st3 = new JSONObject();
			JSONObject s = new JSONObject();
			String[] ids = operateJSON.getString((String)Utils.objectToString(it.next())).split("##");
			boolean isMore = reportLen > 1 ? true : false;
			if(completeState.has(RC.getReportPath()) && isMore) {
				st2 = completeState.getJSONObject(RC.getReportPath());
			}
			String[] operatorStr = PO.getIds();
			for(int i = 0; i < ids.length; i++) {
				if(ArrayUtils.contains(operatorStr, ids[i])) {	
					st2.put(ids[i], ProcessTaskImpl.NOT_COMPLETE);
				}
			}
			completeState.put(RC.getReportPath(), st2);
			st3.put(RC.getReportPath(), st2);
			s.put(String.valueOf(index), isMore ?  completeState : st3);
			nodeRouteJA.put(s.toString());
		}
	}
	
	/**
	 * Re-runs issuing through IssueControl built from the stored issueControl JSON, unless the
	 * task is finished or has no issue control; parse or issue errors are only logged.
	 */
	public void onResume(){
		if(issueOver) {
			return;
		}
		if(issueControl == null){
			return;
		}
		try {
			JSONObject issueControlJSON = new JSONObject(issueControl);
			IssueControl on = new IssueControl(issueControlJSON);
			on.issueTask(this);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
	
	/**
	 * The in-memory flag and the ProcessManager entry change before the database update, so a
	 * failed update is only logged and leaves the stored flag false while this object holds true.
	 */
	public void makeIssueOver(){
		this.issueOver = true;
		
		ProcessManager.clearIssue(this.id);
		try {
			ProcessTaskDAO.getInstance().updateIssueOver(this.id, true);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
	
	/**
	 * A DAO failure is swallowed and yields an empty list, so callers cannot tell an error from a
	 * task without impls.
	 */
	public List<ProcessTaskImpl> getAllTaskImpl(){
		try {
			return ProcessTaskImplDAO.getInstance().listByFieldValue("taskId", id);
		} catch (Exception e) {
		}
		return new ArrayList<ProcessTaskImpl>();
	}
	
	/**
	 * Deletes the task row first, then clears each impl; if the deletion throws, the impls are
	 * left untouched and the error is only logged.
	 */
	public void clear(){
		try {
			ProcessTaskDAO.getInstance().deleteByID(id);
			List<ProcessTaskImpl> taskImplList = getAllTaskImpl();
			Iterator<ProcessTaskImpl> it = taskImplList.iterator();
			while(it.hasNext()){
				ProcessTaskImpl taskImpl = it.next();
				taskImpl.clear();
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return null;
	}

	/**
	 * Maps fields to FR_REPORT_PROCESS_TASK columns by field name, with id as the single key
	 * column; deadLineType must fit the one-character CHAR column.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			ProcessTask.class, new Table("FR_REPORT_PROCESS_TASK"),
			new FieldColumnMapper[] {
				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),  
				new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false), 
				new CommonFieldColumnMapper("processId", Types.BIGINT, new ColumnSize(8), false), 
				new CommonFieldColumnMapper("creatorId", Types.BIGINT, new ColumnSize(8), false), 
				new CommonFieldColumnMapper(ISSUE_CONTROL, Types.VARCHAR, new ColumnSize(1024), true), 
				new CommonFieldColumnMapper(DEADLINEDATE, Types.INTEGER, new ColumnSize(4), true),
				new CommonFieldColumnMapper(DEADLINETYPE, Types.CHAR, new ColumnSize(1), true),
				new CommonFieldColumnMapper(REMIND_CONTROL, Types.VARCHAR, new ColumnSize(255), true),
				new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false),
				new CommonFieldColumnMapper(ISSUE_OVER, Types.BOOLEAN, new ColumnSize(1), false),
				new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(8), true),
				new CommonFieldColumnMapper("creatorName", Types.VARCHAR, new ColumnSize(50), false)
			},
			new String[][] { new String[] { "id" } }, null);
	
}
