package com.fr.web.core.actions;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

/**
 * A copy of an expression with the cells under it and the rows and columns they span.
 */
public class ResultItem {

    private final AnalyCellElement cell;
    private final List innerCells;
    private final FT rowSpan;
    private final FT columnSpan;

    public ResultItem(AnalyCellElement cell, List innerCells, FT rowSpan, FT columnSpan) {
        this.cell = cell;
        this.innerCells = innerCells;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
    }
}
