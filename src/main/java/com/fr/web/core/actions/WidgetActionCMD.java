package com.fr.web.core.actions;

import com.fr.form.ui.Widget;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The configuration of the editor that the request names (widgetname), worked out anew in its session, for the page
 * to build it again.
 */
public class WidgetActionCMD extends WidgetFieldEditorCMD {

    public String getCMD() {
        return "widget_config";
    }

    protected String buildFieldContent(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, Widget field) throws Exception {
        return field.createJSONConfig(new ReportRepositoryDeal(req, sessionIDInfor), sessionIDInfor.createSessionCalculator(req, res)).toString();
    }
}
