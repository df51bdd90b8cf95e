package com.fr.report.core.execute;

import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The dependencies of a cell of an executed sheet: the cells its formula reads (its refs) and the formula cells
 * that read it (its dependents, the references to it).
 */
public class CellDependency {

    private final CellElement source;
    private final Set refs = new LinkedHashSet();
    private final List dependents = new ArrayList();

    public CellDependency() {
        this(null);
    }

    /**
     * @param source the cell, when the engine that executed the sheet made the dependency
     */
    public CellDependency(CellElement source) {
        this.source = source;
    }

    public CellElement getSource() {
        return source;
    }

    /**
     * Notes that the formula of the cell reads the cell of the sheet.
     */
    public void addElement(CellElement cell, int sheetIndex) {
        refs.add(new DependencyRef(sheetIndex, cell));
    }

    /**
     * Notes that the formula of the cell of the sheet reads this cell.
     */
    public void addDependent(CellElement cell, int sheetIndex) {
        addRef(new DependencyRef(sheetIndex, cell));
    }

    public void addReference(CellElement cell, int sheetIndex) {
        addDependent(cell, sheetIndex);
    }

    public void addRef(DependencyRef ref) {
        if (!dependents.contains(ref)) {
            dependents.add(ref);
        }
    }

    public Set getRefs() {
        return refs;
    }

    public Set getDependencies() {
        return refs;
    }

    public List getFormulaRefs() {
        return dependents;
    }

    public List getReferences() {
        return dependents;
    }

    public List getDependents() {
        return dependents;
    }

    /**
     * Forgets the cells the formula reads, for a new formula.
     */
    public void clear() {
        refs.clear();
    }
}
