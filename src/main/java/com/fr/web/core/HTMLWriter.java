package com.fr.web.core;

import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Rectangle;

/**
 * Writes the cells of a sheet as HTML, each cell by the cell writer.
 */
public interface HTMLWriter {

    /**
     * Writes the sheet, frozen at the cell, into the div.
     */
    void writeFrozenContent(Tag div, AbstractWebReportCase reportCase, ColumnRow frozenColumnRow, int reportIndex,
                            CellHtmlWriter cellWriter, Repository repository);

    /**
     * @param area the columns (x, width) and rows (y, height) to write
     * @return the cells of the area as a table as wide as its columns
     */
    Tag clipReport2Html(AbstractWebReportCase reportCase, Rectangle area, int reportIndex, CellHtmlWriter cellWriter,
                        Repository repository);
}
