package com.fr.report.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.Iterator;

/**
 * Helpers for template sheets.
 */
public class SheetUtils {

    private SheetUtils() {
    }

    /**
     * Gives each cell whose parents are default its default parents: the left parent is the nearest cell to its
     * left in its row that holds a data column expanding down; the up parent the nearest cell above it in its
     * column that holds a data column expanding right.
     */
    public static void calculateDefaultParent(TemplateElementCase sheet) {
        for (Iterator it = sheet.cellIterator(); it.hasNext(); ) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            CellExpandAttr attr = cell.getCellExpandAttr();
            if (attr.isLeftParentDefault()) {
                attr.setLeftParentColumnRow(findParent(sheet, cell, true));
            }
            if (attr.isUpParentDefault()) {
                attr.setUpParentColumnRow(findParent(sheet, cell, false));
            }
        }
    }

    private static ColumnRow findParent(TemplateElementCase sheet, TemplateCellElement cell, boolean left) {
        int i = left ? cell.getColumn() - 1 : cell.getRow() - 1;
        for (; i >= 0; i--) {
            TemplateCellElement candidate = left ? sheet.getTemplateCellElement(i, cell.getRow())
                    : sheet.getTemplateCellElement(cell.getColumn(), i);
            if (candidate != null && candidate != cell && candidate.getValue() instanceof DSColumn
                    && candidate.getCellExpandAttr().getDirection() == (left ? 0 : 1)) {
                return ColumnRow.valueOf(candidate.getColumn(), candidate.getRow());
            }
        }
        return null;
    }
}
