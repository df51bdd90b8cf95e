package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;

import java.sql.Types;

/**
 * A step of a process: its reports (reportControl, a JSON array of ReportControl), what its operators may do
 * (authority: a flag '0' or '1' for each action ProcessManager.getTaskAuthorityName names, report first), whether
 * all of them must complete before the task moves on, whether they are mailed the offline report, and when they
 * are alerted (alertControl, as AlertControl reads it).
 */
public class ProcessNode extends DAOBean {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessNode.class, new Table("FR_PROCESS_NODE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), true),
            new CommonFieldColumnMapper("reportControl", Types.VARCHAR, new ColumnSize(4096), false),
            new CommonFieldColumnMapper("authority", Types.VARCHAR, new ColumnSize(20), false),
            new CommonFieldColumnMapper("needAllComplete", Types.BOOLEAN, new ColumnSize(1), false),
            new CommonFieldColumnMapper("needOfflineReport", Types.BOOLEAN, new ColumnSize(1), false),
            new CommonFieldColumnMapper("alertControl", Types.VARCHAR, new ColumnSize(255), true)
    });

    private String name;
    private String reportControl = "[]";
    private String authority;
    private boolean needAllComplete;
    private boolean needOfflineReport;
    private String alertControl;

    public ProcessNode() {
    }

    public ProcessNode(String name, String reportControl, String authority, boolean needAllComplete, boolean needOfflineReport, String alertControl) {
        this.name = name;
        this.reportControl = reportControl;
        this.authority = authority;
        this.needAllComplete = needAllComplete;
        this.needOfflineReport = needOfflineReport;
        this.alertControl = alertControl;
    }

    public String getReportControl() {
        return reportControl;
    }

    public String getAuthority() {
        return authority;
    }

    public boolean isNeedAllComplete() {
        return needAllComplete;
    }

    public boolean isNeedOfflineReport() {
        return needOfflineReport;
    }

    public String getAlertControl() {
        return alertControl;
    }

    /**
     * @return the operators of the node's reports
     */
    public ProcessOperator[] getAllProcessOperator() throws Exception {
        JSONArray controls = new JSONArray(reportControl);
        ProcessOperator[] operators = new ProcessOperator[controls.length()];
        for (int i = 0; i < operators.length; i++) {
            operators[i] = new ReportControl(controls.getJSONObject(i)).getOperator();
        }
        return operators;
    }

    /**
     * @return the users of the node's operators
     */
    public long[] getAllRelatedUsers() {
        long[] users = new long[0];
        try {
            ProcessOperator[] operators = getAllProcessOperator();
            for (int i = 0; i < operators.length; i++) {
                users = ArrayUtils.addAll(users, operators[i].getAllUserId());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return ProcessUtils.unique(users);
    }

    /**
     * @param operator an operator of the next node
     * @return the users of this node, who send the task on to the operator
     */
    public long[] getAllRelatedUsers(String operator) {
        return getAllRelatedUsers();
    }

    public JSONObject createJSONObject() {
        return new JSONObject().put("id", id).put("name", name).put("reportControl", new JSONArray(reportControl))
                .put("authority", authority).put("needAllComplete", needAllComplete).put("needOfflineReport", needOfflineReport);
    }
}
