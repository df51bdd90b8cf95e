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
import java.lang.reflect.InvocationTargetException;
import java.sql.Types;

/**
 * Hands the files to a class of the user's: a new object of it gets them by its public doFileAction(File[]).
 */
public class ClassOutputFileAction extends AbstractOutputFileAction {

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ClassOutputFileAction.class, new Table("fr_schedule_classaction"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("className", Types.VARCHAR, new ColumnSize(255), false)
    });

    private String className;

    public ClassOutputFileAction() {
    }

    public ClassOutputFileAction(String className) {
        this.className = className;
    }

    public File[] getFilesToDealWith(File[] files) {
        return files;
    }

    public void doFileAction(File[] files) throws Exception {
        Class clazz = Class.forName(className);
        try {
            clazz.getMethod("doFileAction", File[].class).invoke(clazz.newInstance(), new Object[]{files});
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public JSONObject createJSONConfig() throws JSONException {
        return new JSONObject().put("className", className);
    }

    public String getJsonTag() {
        return "classOutputFileAction";
    }

    public OutputFileAction analyzeJSON(JSONObject action) {
        return new ClassOutputFileAction(action.optString("className"));
    }
}
