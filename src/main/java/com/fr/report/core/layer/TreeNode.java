package com.fr.report.core.layer;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * A cell of a template in the tree of its left and up parents.
 */
public class TreeNode {

    public TemplateCellElement element;
    public TreeNode leftParent;
    public TreeNode upParent;
    public List children;

    public TreeNode(TemplateCellElement element, TreeNode leftParent, TreeNode upParent) {
        this.element = element;
        this.leftParent = leftParent;
        this.upParent = upParent;
    }
}
