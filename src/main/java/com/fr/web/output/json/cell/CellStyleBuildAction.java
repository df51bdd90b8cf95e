package com.fr.web.output.json.cell;

import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

/**
 * The CSS of the content of the cell, by its style.
 */
public class CellStyleBuildAction implements CellBuildAction {

    public void build(JSONObject json, CellElement cell, Dimension size, Repository repository) {
        json.put("style", new JSONObject(cell.getStyle().getContentStyleCssMap()));
    }
}
