package com.fr.report.cell;

/**
 * A cell of the template an ad-hoc report makes: its index is the key of its settings (style, highlight, sort,
 * filter) in the report's spec.
 */
public class ADHOCCellElement extends DefaultTemplateCellElement {

    private String cellIndex;

    public ADHOCCellElement(int column, int row, String cellIndex) {
        super(column, row);
        this.cellIndex = cellIndex;
    }

    public String getCellIndex() {
        return cellIndex;
    }
}
