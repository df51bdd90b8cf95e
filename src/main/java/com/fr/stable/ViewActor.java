package com.fr.stable;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Views a template for analysis (op=view): its pages as the page actor shows them, each cell knowing the box of its
 * template cell; the session keeps the filter items of each data column ("fr_analy_filterinfo").
 */
public class ViewActor extends PageActor {

    public static final String FILTER_INFO_KEY = "fr_analy_filterinfo";

    public ResultWorkBook executeWorkBook(TemplateWorkBook workBook, Map parameterMap) {
        PageRWorkBook result = new PageRWorkBook(workBook, parameterMap);
        for (int i = 0; i < workBook.getReportCount(); i++) {
            WorkSheet sheet = (WorkSheet) workBook.getReport(i);
            try {
                result.addReport(workBook.getReportName(i), new AnalysisRWorkSheet(sheet, new SheetExecuter(parameterMap).execute(sheet, result)));
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        if (sessionIDInfor.getAttribute(FILTER_INFO_KEY) == null) {
            Map filterInfo = new HashMap();
            for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
                filterInfo.putAll(((AnalysisRWorkSheet) sessionIDInfor.getReport2Show(i)).createFilterItems());
            }
            sessionIDInfor.setAttribute(FILTER_INFO_KEY, filterInfo);
        }
        return super.createContext4Tpl(req, sessionIDInfor);
    }
}
