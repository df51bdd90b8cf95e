package com.fr.write.web.output.json.cell;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;

/**
 * The value of a written cell (a formula's result) and the text it shows.
 */
public class WriteCellValueBuildAction implements CellBuildAction {

    public void build(JSONObject json, CellElement cell, Dimension size, Repository repository) {
        Object value = cell.getValue() instanceof Formula ? ((Formula) cell.getValue()).getResult() : cell.getValue();
        Object shown = cell.getShowValue() instanceof Formula ? value : cell.getShowValue();
        json.put("value", WebUtils.object2JSONable(value));
        json.put("text", Style.valueToText(shown, cell.getStyle().getFormat()));
    }
}
