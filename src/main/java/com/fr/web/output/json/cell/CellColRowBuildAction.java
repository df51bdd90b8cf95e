package com.fr.web.output.json.cell;

import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

/**
 * The place, spans and size of the cell.
 */
public class CellColRowBuildAction implements CellBuildAction {

    public void build(JSONObject json, CellElement cell, Dimension size, Repository repository) {
        json.put("col", cell.getColumn()).put("row", cell.getRow())
                .put("colSpan", cell.getColumnSpan()).put("rowSpan", cell.getRowSpan())
                .put("width", size.width).put("height", size.height);
    }
}
