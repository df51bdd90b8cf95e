package com.fr.io.exporter;

import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.html.Tag;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.output.html.PageHTMLOutlet;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the pages of the report of a session into one HTML page, each as the table the report view shows.
 */
public class HTMLExporter extends AbstractAppExporter {

    private ReportRepositoryDeal repo;

    public void export(OutputStream out, ReportRepositoryDeal repo) throws Exception {
        this.repo = repo;
        super.export(out, repo);
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Tag body = new Tag("body");
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            PageHTMLOutlet outlet = new PageHTMLOutlet(repo, 0, page.getReportSettings());
            Tag div = new Tag("div").cls("page").css("page-break-after", "always");
            ClippedPageProvider[] clippedPages = page.getClippedPages();
            for (int p = 0; p < clippedPages.length; p++) {
                clippedPages[p].output(outlet, div, repo, null);
            }
            body.sub(div);
        }
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/>"
                + "<style>table.report{border-collapse:collapse;table-layout:fixed}</style></head>");
        writer.write(body.toHtml());
        writer.write("</html>");
        writer.flush();
    }
}
