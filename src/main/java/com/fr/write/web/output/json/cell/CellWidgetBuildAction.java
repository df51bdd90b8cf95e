package com.fr.write.web.output.json.cell;

import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.stable.web.Repository;
import com.fr.web.output.json.cell.CellBuildAction;

import java.awt.Dimension;

/**
 * The control of a written cell, as the configuration the client builds it from.
 */
public class CellWidgetBuildAction implements CellBuildAction {

    public void build(JSONObject json, CellElement cell, Dimension size, Repository repository) throws Exception {
        Widget widget = cell instanceof WidgetAttrElem ? ((WidgetAttrElem) cell).getWidget() : null;
        if (widget != null) {
            json.put(widget.isEditor() ? "editor" : "widget", widget.createJSONConfig(repository, repository.getCalculator()));
        }
    }
}
