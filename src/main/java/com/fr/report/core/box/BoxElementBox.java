package com.fr.report.core.box;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;

/**
 * The box of a template cell in an analysed report, under the boxes of its left and up parents. A data column can
 * be filtered (analysis type 1); other cells can not be analysed (0).
 */
public class BoxElementBox {

    private final TemplateCellElement ceFrom;
    private final BoxElementBox leftParBEB;
    private final BoxElementBox upParBEB;

    public BoxElementBox(TemplateCellElement ceFrom, BoxElementBox leftParBEB, BoxElementBox upParBEB) {
        this.ceFrom = ceFrom;
        this.leftParBEB = leftParBEB;
        this.upParBEB = upParBEB;
    }

    /**
     * @return the template cell, null for a place that has none
     */
    public TemplateCellElement get_ce_from() {
        return ceFrom;
    }

    public BoxElementBox getLeftParBEB() {
        return leftParBEB;
    }

    public BoxElementBox getUpParBEB() {
        return upParBEB;
    }

    public int getAnalysisType() {
        return ceFrom != null && ceFrom.getValue() instanceof DSColumn ? 1 : 0;
    }

    /**
     * @return the column of the ad-hoc group the box stands for: a template's cell stands for none
     */
    public String getColName4ADHOCGroup() {
        return null;
    }

    /**
     * @return the boxes of the copies of the cell: the page execution keeps the copies, not their boxes
     */
    public BoxElement[] getSonBoxElement() {
        return new BoxElement[0];
    }
}
