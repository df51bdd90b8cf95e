package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.TemplateUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.layer.cell.LargeDataSheetReport;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.html.Tag;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.PageHTMLOutlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Views a template by pages: each sheet is executed (a layered sheet a page at a time) and cut into the
 * pages of its paper; the page the request asks for (pn, from 1) is written as HTML.
 */
public class PageActor extends Actor {

    public static final String PAGE_TEMPLATE = "/com/fr/web/core/page.html";

    public ResultWorkBook executeWorkBook(TemplateWorkBook workBook, Map parameterMap) {
        PageRWorkBook result = new PageRWorkBook(workBook, parameterMap);
        for (int i = 0; i < workBook.getReportCount(); i++) {
            WorkSheet sheet = (WorkSheet) workBook.getReport(i);
            WorkSheetAttr attr = sheet.getWorkSheetAttr();
            if (attr != null && attr.isLayered()) {
                LargeDataSheetReport report = new LargeDataSheetReport(sheet, parameterMap, attr.getRowsPerPage());
                report.setResultWorkBook(result);
                result.addReport(workBook.getReportName(i), report);
            } else {
                result.addReport(workBook.getReportName(i), new SheetExecuter(parameterMap).execute(sheet, result));
            }
        }
        return result;
    }

    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        PageSetProvider pages = sessionIDInfor.getReportPageSet();
        int total = pages.size();
        int number = Math.min(WebUtils.receivePageNumber(req), Math.max(total, 1));
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("charset", ConfigManager.getInstance().getServerCharset());
        context.put("title", CodeUtils.htmlEncode(sessionIDInfor.getWebTitle()));
        context.put("sessionID", sessionIDInfor.getSessionID());
        context.put("servletURL", WebUtils.createServletURL(req));
        context.put("currentPage", String.valueOf(number));
        context.put("totalPage", String.valueOf(total));
        context.put("previousPage", String.valueOf(Math.max(number - 1, 1)));
        context.put("nextPage", String.valueOf(Math.min(number + 1, Math.max(total, 1))));
        context.put("content", pageContent(new ReportRepositoryDeal(req, sessionIDInfor), pages.getPage(number - 1)));
        return context;
    }

    /**
     * @return the HTML of the page: the table of each part of the report on it
     */
    protected static String pageContent(ReportRepositoryDeal repository, ReportPageProvider page) {
        Tag content = new Tag("div").cls("page-content");
        if (page == null) {
            return content.toHtml();
        }
        ClippedPageProvider[] clippedPages = page.getClippedPages();
        for (int i = 0; i < clippedPages.length; i++) {
            try {
                clippedPages[i].output(new PageHTMLOutlet(repository, 0, page.getReportSettings()), content, repository, null);
            } catch (Exception e) {
                com.fr.base.FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return content.toHtml();
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> context,
                          ReportSessionIDInfor sessionIDInfor) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(TemplateUtils.renderTemplate(PAGE_TEMPLATE, context));
        out.flush();
        out.close();
    }
}
