package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;

/**
 * Builds the template workbook an Excel file is read into: a sheet for each sheet of the file, a cell for each
 * of its cells.
 */
public class TemplateBookAdapter {

    private final WorkBook book = new WorkBook();

    public FineBook getBookInstance() {
        return book;
    }

    /**
     * @return a new sheet of the workbook under the name, with settings of its own
     */
    public ECReport getChildReportInstance(String name) {
        WorkSheet sheet = new WorkSheet();
        sheet.setReportSettings(new ReportSettings());
        book.addReport(name, sheet);
        return sheet;
    }

    public CellElement addNewCellElement(ECReport report, int column, int row, int columnSpan, int rowSpan, Object value) {
        CellElement cell = new DefaultTemplateCellElement(column, row, columnSpan, rowSpan, value);
        report.addCellElement(cell);
        return cell;
    }
}
