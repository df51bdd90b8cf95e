package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The session of a form that a browser opened.
 */
public class FormSessionIDInfor extends WidgetSessionIDInfor {

    private final Form form;
    private final String formPath;

    public FormSessionIDInfor(String remoteAddress, Map parameterMap, Form form, String formPath) {
        super(remoteAddress, parameterMap);
        this.form = form;
        this.formPath = formPath;
    }

    public Form getForm2Show() {
        return form;
    }

    public TableDataSource getTableDataSource() {
        return form;
    }

    public String getFormPath() {
        return formPath;
    }

    /**
     * @return the WEBTITLE parameter, else the form's file name
     */
    public String getWebTitle() {
        Object title = getParameterValue("WEBTITLE");
        return title != null ? title.toString() : formPath.substring(formPath.lastIndexOf('/') + 1);
    }

    /**
     * @return the widget of the form that the request names (widgetname)
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) {
        return form.getWidget(WebUtils.getHTTPRequestParameter(req, "widgetname"));
    }
}
