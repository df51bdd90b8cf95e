package com.fr.web.output.html;

import com.fr.page.ClippedECPage;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.PageReportCase;
import com.fr.web.output.AbstractOutlet;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;
import com.fr.web.output.html.chwriter.PageCellWriter;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Writes a page of a viewed report as an HTML table into a tag.
 */
public class PageHTMLOutlet extends AbstractOutlet<Tag> {

    private final Repository repository;
    private final PageCellWriter writer;

    public PageHTMLOutlet(Repository repository, int reportIndex, ReportSettingsProvider reportSettings) {
        this(repository, new PageCellWriter(repository, reportIndex, reportSettings));
    }

    public PageHTMLOutlet(Repository repository, PageCellWriter writer) {
        this.repository = repository;
        this.writer = writer;
    }

    public Tag out() {
        return new Tag("div");
    }

    public Tag clippedPageOutput(ClippedECPage page, Tag outWriter, String webPath) throws Exception {
        PageReportCase reportCase = new PageReportCase(page);
        int rowCount = reportCase.getRowCount();
        int columnCount = reportCase.getColumnCount();
        Tag table = new Tag("table").cls("report").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("width", reportCase.getColWidth() + "px");
        Tag colgroup = new Tag("colgroup");
        for (int c = 0; c < columnCount; c++) {
            colgroup.sub(new Tag("col").css("width", reportCase.getColumnPixWidth(c) + "px"));
        }
        table.sub(colgroup);
        boolean[][] covered = new boolean[rowCount][columnCount];
        Calculator calculator = Calculator.createCalculator();
        Tag tbody = new Tag("tbody");
        for (int r = 0; r < rowCount; r++) {
            Tag tr = new Tag("tr").css("height", reportCase.getRowPixHeight(r) + "px");
            CellElement[] cells = new CellElement[columnCount];
            for (Iterator it = page.getRow(r); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                if (cell.getColumn() < columnCount) {
                    cells[cell.getColumn()] = cell;
                }
            }
            for (int c = 0; c < columnCount; c++) {
                if (covered[r][c]) {
                    continue;
                }
                CellElement cell = cells[c];
                if (cell == null) {
                    tr.sub(new Tag("td"));
                    continue;
                }
                int columnSpan = Math.min(cell.getColumnSpan(), columnCount - c);
                int rowSpan = Math.min(cell.getRowSpan(), rowCount - r);
                for (int i = r; i < r + rowSpan; i++) {
                    for (int j = c; j < c + columnSpan; j++) {
                        covered[i][j] = true;
                    }
                }
                Rectangle location = new Rectangle(c, r, columnSpan, rowSpan);
                tr.sub(writer.cell2Tag(new HtmlWriteCellBox(cell), reportCase, location, location, calculator));
            }
            tbody.sub(tr);
        }
        table.sub(tbody);
        outWriter.sub(table);
        return outWriter;
    }
}
