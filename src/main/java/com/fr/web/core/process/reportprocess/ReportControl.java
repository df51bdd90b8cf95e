package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A report of a node: the template (reportPath, under reportlets/), who fills it (operator, as ProcessOperator
 * reads it) and its parameters ([{name, value}]).
 */
public class ReportControl {

    private final JSONObject jo;

    public ReportControl(String control) throws JSONException {
        this(new JSONObject(control));
    }

    public ReportControl(JSONObject jo) {
        this.jo = jo;
    }

    public String getReportPath() {
        return jo.optString("reportPath");
    }

    public ProcessOperator getOperator() {
        return new ProcessOperator(jo.optString(ProcessTaskImpl.OPERATOR, null));
    }

    public boolean isUnderTakeBy(long userId) {
        return getOperator().isUnderTakeBy(userId);
    }
}
