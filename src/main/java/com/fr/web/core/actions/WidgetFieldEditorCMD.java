/*
 * Base for widget field editor commands. It locates the widget behind a widget session, resolves a
 * named widget to its configured widget, and writes whatever text a subclass builds for it. If any
 * step fails (no widget session, no widget, or a widget that is not a FieldEditor), the request
 * ends with nothing written.
 */
package com.fr.web.core.actions;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WidgetFieldEditorCMD implements ActionCMD {

    public WidgetFieldEditorCMD() {

    }

    /**
     * 控件编辑器动作
     *
     * @param req     HttpServletRequest对象，用于得到请求信息
     * @param res     HttpServletResponse对象, 用于响应请求
     * @param idCache 组件运行ID
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String idCache) throws Exception {
        // 先从session中找出对应的field,然后取出field,然后根据request和response取出数据,执行对应的动作
        SessionIDInfor sii = SessionDealWith.getSessionIDInfor(idCache);
        // instanceof is false for null, so an unknown or expired id also returns here.
        if (!(sii instanceof WidgetSessionIDInfor)) {
            return;
        }
        WidgetSessionIDInfor wsii = (WidgetSessionIDInfor) sii;
        Widget field = wsii.inspectWidget(req, res);
        if (field == null) {
            return;
        }

        // A NameWidget is replaced by the widget from its configuration before the FieldEditor
        // check, so a named reference is judged by the widget it stands for.
        if (field instanceof NameWidget) {
            field = WidgetManager.getInstance().getWidgetConfig(((NameWidget) field).getName()).toWidget();
        }

        if (!(field instanceof FieldEditor)) {
            return;
        }

        writeContent(res, buildFieldContent(req, res, wsii, field));
    }

    /**
     * Subclasses return the complete response text; actionCMD passes it to writeContent.
     */
    protected abstract String buildFieldContent(HttpServletRequest req, HttpServletResponse res, SessionIDInfor wsii, Widget field) throws Exception;

	/**
	 * Prints the content unchanged, then flushes and closes the writer.
	 */
	private void writeContent(HttpServletResponse res, String content) throws IOException {
		PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(content);
		pw.flush();
		pw.close();
	}
}
