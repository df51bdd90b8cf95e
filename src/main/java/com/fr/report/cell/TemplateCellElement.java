package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * A cell of a template: besides its value, how it expands and how its results are presented.
 */
public interface TemplateCellElement extends CellElement {

    /**
     * @return the expansion of the cell, never null
     */
    CellExpandAttr getCellExpandAttr();

    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    Present getPresent();

    HighlightGroup getHighlightGroup();

    /**
     * @return the control that fills the cell in, null for none
     */
    Widget getWidget();

    /**
     * @return what a row appended after a copy of the cell holds in it, null for nothing
     */
    CellInsertPolicyAttr getCellInsertPolicyAttr();
}
