package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;

/**
 * How a column of a crossed ad-hoc report groups its rows: {"name": column, "mode": 0 equal values form a
 * group, 1 every row is a group, 2 neighbouring equal values form a group}.
 */
public class ADHOCGroupColumn extends ADHOCColumn {

    private int mode;

    public RecordGrouper getGrouper() {
        FunctionGrouper grouper = new FunctionGrouper();
        grouper.setDivideMode(mode);
        return grouper;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        mode = jo.optInt("mode", 0);
    }
}
