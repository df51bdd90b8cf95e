package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.TemplateUtils;
import com.fr.json.JSONArray;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.box.BE;
import com.fr.report.core.execute.BoxCellElement;
import com.fr.report.core.execute.BoxFactory;
import com.fr.report.core.execute.ExpandBox;
import com.fr.report.core.execute.FormExecuter;
import com.fr.report.core.execute.ParentElement;
import com.fr.report.core.sheet.SequenceExecuter;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.cal.WB;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.core.cal.BE_WRITE;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fills a template in: each sheet is executed into boxes of write cells (WB), the sheets knowing each other by
 * name; the page shows a sheet at a time, its cells edited in place.
 */
public class WriteActor extends Actor {

    public static final String WRITE_TEMPLATE = "/com/fr/write/web/write.html";

    private static final BoxFactory BOX_FACTORY = new BoxFactory() {
        public ExpandBox createBE(ParentElement leftPE, ParentElement upPE) {
            return new BE_WRITE(leftPE, upPE);
        }

        public BoxCellElement createBCE(Object value, ExpandBox box) {
            return new BCE_WRITE(value, (BE) box);
        }
    };

    /**
     * @return what makes the boxes and write cells of the sheets this actor executes
     */
    public BoxFactory getBoxFactory() {
        return BOX_FACTORY;
    }

    public ResultWorkBook executeWorkBook(TemplateWorkBook workBook, Map parameterMap) {
        WriteWorkBook result = new WriteWorkBook(workBook, parameterMap);
        SequenceExecuter sequence = new SequenceExecuter();
        for (int i = 0; i < workBook.getReportCount(); i++) {
            WorkSheet sheet = (WorkSheet) workBook.getReport(i);
            FormExecuter executer = new FormExecuter(sheet, parameterMap, sequence, workBook);
            sequence.add(workBook.getReportName(i), sheet, executer);
            WB wb = new WB(executer);
            wb.setResultWorkBook(result);
            sheet.copyReadOnlyAttr(wb);
            result.addReport(workBook.getReportName(i), wb);
        }
        for (int i = 0; i < result.getReportCount(); i++) {
            WB wb = (WB) result.getReport(i);
            wb.getSE().execute(wb, BOX_FACTORY);
        }
        return result;
    }

    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        JSONArray sheets = new JSONArray();
        for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
            sheets.put(sessionIDInfor.getReportName(i));
        }
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("charset", ConfigManager.getInstance().getServerCharset());
        context.put("title", CodeUtils.htmlEncode(sessionIDInfor.getWebTitle()));
        context.put("sessionID", sessionIDInfor.getSessionID());
        context.put("servletURL", WebUtils.createServletURL(req));
        context.put("sheets", sheets.toString());
        return context;
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> context,
                          ReportSessionIDInfor sessionIDInfor) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(TemplateUtils.renderTemplate(WRITE_TEMPLATE, context));
        out.flush();
        out.close();
    }
}
