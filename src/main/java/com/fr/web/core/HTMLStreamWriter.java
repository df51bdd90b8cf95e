package com.fr.web.core;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Writes the cells of a sheet as HTML tables.
 */
public class HTMLStreamWriter implements HTMLWriter {

    private static final HTMLStreamWriter INSTANCE = new HTMLStreamWriter();

    private HTMLStreamWriter() {
    }

    public static HTMLStreamWriter getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the whole sheet into the div: the page scrolls as a whole, the rows and columns before the frozen cell
     * are not held still.
     */
    public void writeFrozenContent(Tag div, AbstractWebReportCase reportCase, ColumnRow frozenColumnRow, int reportIndex,
                                   CellHtmlWriter cellWriter, Repository repository) {
        div.sub(clipReport2Html(reportCase, new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()),
                reportIndex, cellWriter, repository));
    }

    public Tag clipReport2Html(AbstractWebReportCase reportCase, Rectangle area, int reportIndex, CellHtmlWriter cellWriter,
                               Repository repository) {
        Calculator calculator = Calculator.createCalculator();
        Tag table = new Tag("table").cls("report").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("width", reportCase.getColumnWidth(area.x, area.width) + "px");
        Tag colgroup = new Tag("colgroup");
        for (int c = 0; c < area.width; c++) {
            colgroup.sub(new Tag("col").css("width", reportCase.getColumnPixWidth(area.x + c) + "px"));
        }
        table.sub(colgroup);
        boolean[][] covered = new boolean[area.height][area.width];
        Tag tbody = new Tag("tbody");
        for (int r = 0; r < area.height; r++) {
            Tag tr = new Tag("tr").css("height", reportCase.getRowPixHeight(area.y + r) + "px");
            CellElement[] cells = new CellElement[area.width];
            for (Iterator it = reportCase.getRow(area.y + r); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                if (cell.getColumn() >= area.x && cell.getColumn() < area.x + area.width) {
                    cells[cell.getColumn() - area.x] = cell;
                }
            }
            for (int c = 0; c < area.width; c++) {
                if (covered[r][c]) {
                    continue;
                }
                if (cells[c] == null) {
                    tr.sub(new Tag("td"));
                    continue;
                }
                int columnSpan = Math.min(cells[c].getColumnSpan(), area.width - c);
                int rowSpan = Math.min(cells[c].getRowSpan(), area.height - r);
                for (int i = r; i < r + rowSpan; i++) {
                    for (int j = c; j < c + columnSpan; j++) {
                        covered[i][j] = true;
                    }
                }
                Rectangle location = new Rectangle(area.x + c, area.y + r, columnSpan, rowSpan);
                tr.sub(cellWriter.cell2Tag(new HtmlWriteCellBox(cells[c]), reportCase, location, location, calculator));
            }
            tbody.sub(tr);
        }
        return table.sub(tbody);
    }
}
