package com.fr.web.output.json.cell;

import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

/**
 * Puts one part of a cell into its JSON.
 */
public interface CellBuildAction {

    /**
     * @param size the size of the cell in pixels
     */
    void build(JSONObject json, CellElement cell, Dimension size, Repository repository) throws Exception;
}
