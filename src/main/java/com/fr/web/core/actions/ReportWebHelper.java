package com.fr.web.core.actions;

import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes the sheets of a report session as HTML tables, each cell by the writer the subclass makes.
 */
public abstract class ReportWebHelper {

    /**
     * Writes the float elements of the sheet into the tag that holds its table (width x height), placed over it.
     */
    public static void dealWithFloatItems(ECReport report, Repository repository, int width, int height, Tag tag) {
        ReportHTMLWriterUtils.writeFloatElement(report.floatIterator(), width, height, tag, 0, 0, repository);
    }

    /**
     * Adds to the div of a sheet the editor its cells are filled in with: an input, hidden until a cell is edited.
     */
    public static void __write_editor__with_EditComp(Tag div, Repository repository) {
        div.sub(new Tag("input").cls("fr-cell-editor").css("display", "none"));
    }

    /**
     * Does what else the subclass's page needs of the td of a cell.
     */
    protected abstract void miscellaneous(Tag td, Repository repository);

    protected abstract void decorateBackgroundTag(Tag td);

    protected abstract CellHtmlWriter createCellWriter(Repository repository, int reportIndex, Report report);

    /**
     * @return the cell the sheet's page is frozen at, null for none
     */
    protected abstract ColumnRow getFrozenColumnRow(Report report);

    /**
     * Writes the page (from 1) of the sheet, its rows cut at the page breaks of its cells, as a table: at the left
     * of the page or in its middle.
     */
    protected void writeECPane(HttpServletRequest req, PrintWriter writer, ECReport report, int reportIndex, String cutStr,
                               int pageIndex, ReportRepositoryDeal repository, boolean viewAtLeft) throws Exception {
        WebWriteByPageReportCase reportCase = new WebWriteByPageReportCase(report, repository, pageIndex);
        CellHtmlWriter cellWriter = createCellWriter(repository, reportIndex, report);
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);
        int rowCount = reportCase.getRowCount();
        int columnCount = reportCase.getColumnCount();
        Tag table = new Tag("table").cls("report").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("width", reportCase.getColWidth() + "px").css("margin", viewAtLeft ? null : "0 auto");
        Tag colgroup = new Tag("colgroup");
        for (int c = 0; c < columnCount; c++) {
            colgroup.sub(new Tag("col").css("width", reportCase.getColumnPixWidth(c) + "px"));
        }
        table.sub(colgroup);
        boolean[][] covered = new boolean[rowCount][columnCount];
        Tag tbody = new Tag("tbody");
        for (int r = 0; r < rowCount; r++) {
            Tag tr = new Tag("tr").css("height", reportCase.getRowPixHeight(r) + "px");
            CellElement[] cells = new CellElement[columnCount];
            for (Iterator it = reportCase.getRow(r); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                cells[cell.getColumn()] = cell;
            }
            for (int c = 0; c < columnCount; c++) {
                if (covered[r][c]) {
                    continue;
                }
                if (cells[c] == null) {
                    tr.sub(new Tag("td"));
                    continue;
                }
                int columnSpan = Math.min(cells[c].getColumnSpan(), columnCount - c);
                int rowSpan = Math.min(cells[c].getRowSpan(), rowCount - r);
                for (int i = r; i < r + rowSpan; i++) {
                    for (int j = c; j < c + columnSpan; j++) {
                        covered[i][j] = true;
                    }
                }
                Rectangle location = new Rectangle(c, r, columnSpan, rowSpan);
                Tag td = cellWriter.cell2Tag(new HtmlWriteCellBox(cells[c]), reportCase, location, location, calculator);
                miscellaneous(td, repository);
                decorateBackgroundTag(td);
                tr.sub(td);
            }
            tbody.sub(tr);
        }
        table.sub(tbody);
        writer.print(table.toHtml());
    }
}
