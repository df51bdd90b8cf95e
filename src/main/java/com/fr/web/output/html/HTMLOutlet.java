package com.fr.web.output.html;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.chwriter.PageCellWriter;

/**
 * Writes the parts of a page into a tag as HTML tables, their cells by the writer.
 */
public class HTMLOutlet {

    private final ReportPageProvider page;
    private final PageCellWriter writer;
    private final Repository repository;

    public HTMLOutlet(ReportPageProvider page, PageCellWriter writer, Repository repository) {
        this.page = page;
        this.writer = writer;
        this.repository = repository;
    }

    /**
     * The page scrolls as a whole: its tables keep no frozen rows or columns.
     */
    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
    }

    /**
     * The tables of a page hold its cells: its headers and footers are shown when it is printed.
     */
    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
    }

    public void out(Tag tag) {
        ClippedPageProvider[] clippedPages = page.getClippedPages();
        for (int i = 0; i < clippedPages.length; i++) {
            try {
                clippedPages[i].output(new PageHTMLOutlet(repository, writer), tag, repository, null);
            } catch (Exception e) {
                com.fr.base.FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
