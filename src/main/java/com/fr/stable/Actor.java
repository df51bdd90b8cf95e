package com.fr.stable;

import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A way a template is used: viewed by pages, filled in, …; it executes the template and writes its page.
 */
public abstract class Actor {

    /**
     * @return the template executed with the parameters, in this actor's way
     */
    public abstract ResultWorkBook executeWorkBook(TemplateWorkBook workBook, Map parameterMap);

    /**
     * @return the values the page's HTML template is filled with
     */
    public abstract Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor);

    /**
     * Writes the page of the session.
     */
    public abstract void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> context,
                                   ReportSessionIDInfor sessionIDInfor) throws Exception;

    /**
     * @return the attributes of the report for a mobile client, null for none
     */
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        return null;
    }

    /**
     * @return the configuration of the pane that shows the sheets on the page: none of its own
     */
    public JSONObject panelConfig(Repository repository) {
        return new JSONObject();
    }

    /**
     * @return the toolbars of the page: none, the pages of this program draw their own bars
     */
    public ToolBarManager[] toolbarManagers(Repository repository) {
        return new ToolBarManager[0];
    }
}
