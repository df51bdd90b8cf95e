package com.fr.web.output.html.chwriter;

/**
 * A cell being written into an HTML table.
 */
public class HtmlWriteCellBox {

    private final com.fr.report.cell.CellElement cell;

    public HtmlWriteCellBox(com.fr.report.cell.CellElement cell) {
        this.cell = cell;
    }

    public com.fr.report.cell.CellElement getCell() {
        return cell;
    }

    /**
     * @return the places the cell covers, which name its td
     */
    public com.fr.stable.ColumnRow[] getHtmlID() {
        return CellHtmlWriter.retriveCellElementPositions(cell);
    }
}
