package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;

import java.sql.Types;
import java.util.Date;

/**
 * A process of the workflow: its nodes (the ids of its ProcessNodes, in their order, separated by commas), which
 * the tasks issued of it go through.
 */
public class ReportProcess extends DAOBean implements ProcessElement {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ReportProcess.class, new Table("FR_REPORT_PROCESS"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
            new CommonFieldColumnMapper("creatorId", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false),
            new CommonFieldColumnMapper("nodes", Types.VARCHAR, new ColumnSize(255), false)
    });

    private String name;
    private long creatorId;
    private Date createTime = new Date();
    private String nodes = "";

    public ReportProcess() {
    }

    public ReportProcess(String name, long creatorId, String nodes) {
        this.name = name;
        this.creatorId = creatorId;
        this.nodes = nodes;
    }

    public String getName() {
        return name;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String[] getNodesArr() {
        return StringUtils.isBlank(nodes) ? new String[0] : nodes.split(",");
    }

    public int getNodeCount() {
        return getNodesArr().length;
    }

    /**
     * @return the node at the index, null when it can not be read
     */
    public ProcessNode getNode(int index) {
        try {
            return ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(getNodesArr()[index]));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the users of all its nodes
     */
    public long[] getAllRelatedUsers() {
        long[] users = new long[0];
        for (int i = 0; i < getNodeCount(); i++) {
            users = ArrayUtils.addAll(users, getNode(i).getAllRelatedUsers());
        }
        return ProcessUtils.unique(users);
    }

    public JSONObject createJSONObject() {
        return new JSONObject().put("id", id).put("name", name).put("creatorId", creatorId)
                .put("creatorName", ProcessUtils.getUserName(creatorId))
                .put("department", ProcessUtils.getUserDepartmentName(creatorId))
                .put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", createTime));
    }

    /**
     * @return the process with its nodes
     */
    public JSONObject createDetailedJSONObject() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < getNodeCount(); i++) {
            array.put(getNode(i).createJSONObject());
        }
        return createJSONObject().put("nodes", array);
    }
}
