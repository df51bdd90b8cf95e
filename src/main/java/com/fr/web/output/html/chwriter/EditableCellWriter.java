package com.fr.web.output.html.chwriter;

import com.fr.form.ui.Widget;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a sheet that is edited in the browser, each td named by its place in the sheet.
 */
public abstract class EditableCellWriter extends CellHtmlWriter {

    public EditableCellWriter(Repository repo, int index, CalculatableReport report) {
        this(repo, index, ReportUtils.getReportSettings((Report) report), report);
    }

    public EditableCellWriter(Repository repo, int index, ReportSettingsProvider rs, CalculatableReport report) {
        super(repo, index, rs);
    }

    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
        return ColumnRow.valueOf(box.getCell().getColumn(), box.getCell().getRow());
    }

    protected boolean isVisible(HtmlWriteCellBox box) {
        return cellWidth > 0 && cellHeight > 0;
    }

    protected boolean shouldDrawContent(Object value, CellElement cellElement, Tag contentTd) {
        return true;
    }

    protected Widget getWidgetOfCell(CellElement cellElement) {
        return null;
    }
}
