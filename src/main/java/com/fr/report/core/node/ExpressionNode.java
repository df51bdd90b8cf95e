package com.fr.report.core.node;

/**
 * A node of the expansion of an analysed report: the copy of a cell that the copies of its sons hang under.
 */
public interface ExpressionNode {
}
