package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * Rewrites the atoms of a statement for a cell, for Calculator.exStatement: the engine that expands a
 * template sets its tool as the calculator's ExTool.class attribute. With createRelation set, the tool
 * also notes that the cell depends on the cells of the atoms.
 */
public abstract class ExTool {

    private boolean createRelation;

    public boolean isCreateRelation() {
        return createRelation;
    }

    public void setCreateRelation(boolean createRelation) {
        this.createRelation = createRelation;
    }

    /**
     * @param columnRow the cell whose statement is rewritten, null for none
     * @return the text that stands for the atom in the statement of the cell
     */
    public abstract String ex(ColumnRow columnRow, Atom atom, CalculatorProvider calculator);
}
