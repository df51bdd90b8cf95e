package com.fr.web.core.actions;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.page.PageSetProvider;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The content of an element case of a form (widgetname), executed in the form's session: a page (pn, from 1)
 * as {htmlTag, totalPage}.
 */
public class LoadContentCMD implements ActionCMD {

    public String getCMD() {
        return "load_content";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
        Widget widget = infor instanceof WidgetSessionIDInfor ? ((WidgetSessionIDInfor) infor).inspectWidget(req, res) : null;
        if (!(widget instanceof ElementCaseEditor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No element case in the session: " + sessionID);
            return;
        }
        FormElementCaseProvider elementCase = ((ElementCaseEditor) widget).getElementCase();
        PageSetProvider pageSet = elementCase.generateNewPageSet(infor.getParameterMap4Execute(), (WidgetSessionIDInfor) infor);
        writeJsonContent(WebUtils.getHTTPRequestIntParameter(req, "pn", 1), req, infor, WebUtils.createPrintWriter(res),
                widget.getWidgetName(), elementCase, pageSet);
    }

    /**
     * Writes the page (from 1) of the element case.
     */
    public void writeJsonContent(int pageIndex, HttpServletRequest req, SessionIDInfor sessionIDInfor,
                                 PrintWriter writer, String name, FormElementCaseProvider elementCase, PageSetProvider pageSetProvider) {
        elementCase.toHtmlTag(pageIndex, req, sessionIDInfor, writer, name, pageSetProvider);
    }
}
