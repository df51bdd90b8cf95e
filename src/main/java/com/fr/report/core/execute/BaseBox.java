package com.fr.report.core.execute;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.box.BoxElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The boxes of a template cell: one expand box for each copy of its parents.
 */
public class BaseBox {

    private final TemplateCellElement ceFrom;
    private final List sons = new ArrayList();

    public BaseBox(TemplateCellElement ceFrom) {
        this.ceFrom = ceFrom;
    }

    public TemplateCellElement get_ce_from() {
        return ceFrom;
    }

    public CellExpandAttr getCellExpandAttr() {
        return ceFrom.getCellExpandAttr();
    }

    public BoxElement[] getSonBoxElement() {
        return (BoxElement[]) sons.toArray(new BoxElement[sons.size()]);
    }

    public void addExpandBox(ExpandBox box) {
        box.setBEB(this);
        sons.add(box);
    }

    /**
     * Adds boxes that already know this base box.
     */
    public void addExpandBoxes(List boxes) {
        sons.addAll(boxes);
    }
}
