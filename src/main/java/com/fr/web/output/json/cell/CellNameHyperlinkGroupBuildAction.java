package com.fr.web.output.json.cell;

import com.fr.base.BaseUtils;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

/**
 * The hyperlinks of the cell, as the script the page runs.
 */
public class CellNameHyperlinkGroupBuildAction implements CellBuildAction {

    public void build(JSONObject json, CellElement cell, Dimension size, Repository repository) throws Exception {
        if (cell.getNameHyperlinkGroup() != null && cell.getNameHyperlinkGroup().size() > 0) {
            json.put("hyperlink", BaseUtils.writeJSLinkContent(cell.getNameHyperlinkGroup(), repository));
        }
    }
}
