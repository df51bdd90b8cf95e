package com.fr.report.core.execute;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * A template cell in the tree of its parents: brother is the node of its left parent, father that of its up
 * parent, sons the nodes whose left or up parent it is.
 */
public class TreeNode {

    public TemplateCellElement cell;
    public TreeNode brother;
    public TreeNode father;
    public List sons;

    public TreeNode(TemplateCellElement cell) {
        this.cell = cell;
    }
}
