package com.fr.web.output.html.chwriter;

import com.fr.form.ui.Widget;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a page of a viewed report: plain values, no controls.
 */
public class PageCellWriter extends CellHtmlWriter {

    public PageCellWriter(Repository repo, int index, ReportSettingsProvider reportSettings) {
        super(repo, index, reportSettings);
    }

    public PageCellWriter(Repository repo, int index, ReportSettingsProvider reportSettings, boolean heavy) {
        this(repo, index, reportSettings);
        setHeavy(heavy);
    }

    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
        CellElement cell = box.getCell();
        return ColumnRow.valueOf(cell.getColumn(), cell.getRow());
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
