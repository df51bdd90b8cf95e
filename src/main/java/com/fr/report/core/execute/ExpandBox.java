package com.fr.report.core.execute;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.box.BoxElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The copies a template cell makes under one copy of its left parent and one of its up parent, in the order
 * they are laid out.
 */
public class ExpandBox implements BoxElement, ParentElement {

    private BaseBox beb;
    private ParentElement leftPE;
    private ParentElement upPE;
    private final List results = new ArrayList();
    private int insertIndex = -1;

    public ExpandBox(ParentElement leftPE, ParentElement upPE) {
        this.leftPE = leftPE;
        this.upPE = upPE;
    }

    public TemplateCellElement get_ce_from() {
        return beb == null ? null : beb.get_ce_from();
    }

    public BaseBox getBEB() {
        return beb;
    }

    public void setBEB(BaseBox beb) {
        this.beb = beb;
    }

    public ParentElement getLeftPE() {
        return leftPE;
    }

    public void setLeftPE(ParentElement leftPE) {
        this.leftPE = leftPE;
    }

    public ParentElement getUpPE() {
        return upPE;
    }

    public void setUpPE(ParentElement upPE) {
        this.upPE = upPE;
    }

    public Iterator getResultBoxIterator() {
        return results.iterator();
    }

    public BoxCellElement[] getResultBoxCE() {
        return (BoxCellElement[]) results.toArray(new BoxCellElement[results.size()]);
    }

    public void insert_more_ce(BoxCellElement cell) {
        insert_more_ce(Collections.singletonList(cell));
    }

    /**
     * Adds copies made since the box was last laid out. They go together, in the order added, before the first
     * laid out copy that stands at or after the place given to the first of them (the copies of a box that
     * expands right by their columns, the others by their rows).
     */
    public void insert_more_ce(List cells) {
        if (insertIndex < 0) {
            BoxCellElement first = (BoxCellElement) cells.get(0);
            boolean right = get_ce_from() != null && get_ce_from().getCellExpandAttr().getDirection() == 1;
            insertIndex = results.size();
            for (int i = 0; i < results.size(); i++) {
                BoxCellElement cell = (BoxCellElement) results.get(i);
                if (right ? cell.getColumn() >= first.getColumn() : cell.getRow() >= first.getRow()) {
                    insertIndex = i;
                    break;
                }
            }
        }
        results.addAll(insertIndex, cells);
        insertIndex += cells.size();
    }

    /**
     * Marks the copies laid out and numbers them from 1.
     */
    void laidOut() {
        insertIndex = -1;
        for (int i = 0; i < results.size(); i++) {
            ((BoxCellElement) results.get(i)).mark_result_index(i + 1);
        }
    }
}
