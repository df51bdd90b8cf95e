package com.fr.stable;

import com.fr.page.PageSetProvider;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Views a template without pages: the pages of the report are written one after the other as one page.
 */
public class NoPageActor extends PageActor {

    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> context = super.createContext4Tpl(req, sessionIDInfor);
        PageSetProvider pages = sessionIDInfor.getReportPageSet();
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor);
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            content.append(pageContent(repository, pages.getPage(i)));
        }
        context.put("content", content.toString());
        context.put("currentPage", "1");
        context.put("totalPage", "1");
        context.put("nextPage", "1");
        return context;
    }
}
