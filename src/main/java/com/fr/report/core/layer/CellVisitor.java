package com.fr.report.core.layer;

import com.fr.report.core.layer.cell.LayerCellExecuter;

import java.util.List;

/**
 * Visits the groups of cells of a layered report, one group of overlapping rows at a time.
 */
public interface CellVisitor {

    /**
     * @return true to stop visiting
     */
    boolean visit(LayerCellExecuter.CellNode node, List children, int endRow);
}
