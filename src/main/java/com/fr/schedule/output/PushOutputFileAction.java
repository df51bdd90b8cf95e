package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.sql.Types;

/**
 * Pushes a message to the users of the platform who may see the report file, its text filled with the
 * parameters or cells of the report. The job pushes it (ViewReportletJob), as it knows the users and the
 * file's entry; the action deals with no files.
 */
public class PushOutputFileAction extends AbstractOutputFileAction {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PushOutputFileAction.class, new Table("fr_schedule_push"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("content", Types.VARCHAR, new ColumnSize(1023), true)
    });

    private String content;

    public PushOutputFileAction() {
    }

    public PushOutputFileAction(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public File[] getFilesToDealWith(File[] files) {
        return new File[0];
    }

    /**
     * Nothing: the job has pushed the message.
     */
    public void doFileAction(File[] files) {
    }

    public JSONObject createJSONConfig() throws JSONException {
        return new JSONObject().put("content", content);
    }

    public String getJsonTag() {
        return "pushOutputFileAction";
    }

    public OutputFileAction analyzeJSON(JSONObject action) {
        return new PushOutputFileAction(action.optString("content"));
    }
}
