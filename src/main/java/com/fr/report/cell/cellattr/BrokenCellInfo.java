package com.fr.report.cell.cellattr;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * The part of a cell that a page holds when the page cuts the cell: where the whole cell lies
 * relative to the part, and the part itself, in pixels.
 */
public class BrokenCellInfo implements Serializable {

    private final Rectangle brokenRect;
    private final Rectangle oldBrokenRect;
    private final Object value;

    public BrokenCellInfo(Rectangle brokenRect, Rectangle oldBrokenRect, Object value) {
        this.brokenRect = brokenRect;
        this.oldBrokenRect = oldBrokenRect;
        this.value = value;
    }
}
