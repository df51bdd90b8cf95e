package com.fr.web.output.json.cell;

import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;
import com.fr.web.output.exception.OutputException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a cell as JSON, each of its actions putting a part of it.
 */
public class JSONCellOutlet {

    private final List<CellBuildAction> actions = new ArrayList<CellBuildAction>();
    private Repository repository;
    private Dimension cellDimension;
    private CellElement cell;

    public void addCellPutAction(CellBuildAction action) {
        actions.add(action);
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    public void setCellDimension(Dimension cellDimension) {
        this.cellDimension = cellDimension;
    }

    public void resetCell(CellElement cell) {
        this.cell = cell;
    }

    public JSONObject out() throws OutputException {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < actions.size(); i++) {
                actions.get(i).build(json, cell, cellDimension, repository);
            }
        } catch (Exception e) {
            throw new OutputException(e);
        }
        return json;
    }
}
