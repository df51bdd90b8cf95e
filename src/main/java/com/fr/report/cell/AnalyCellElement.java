package com.fr.report.cell;

import com.fr.report.core.node.ExpressionNode;

/**
 * A cell of an analysed report: a node of its expansion, under the copies of its left and up parents.
 */
public interface AnalyCellElement extends CellElement, ExpressionNode {

    ExpressionNode getLeftNE();

    ExpressionNode getUpNE();

    int getSonBoxCESize();

    AnalyCellElement getSonBoxCE(int index);
}
