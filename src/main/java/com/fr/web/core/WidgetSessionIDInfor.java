package com.fr.web.core;

import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.ui.Widget;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session whose page holds widgets, and the executed element cases among them, by name.
 */
public abstract class WidgetSessionIDInfor extends SessionIDInfor {

    private final Map<String, FormElementCaseResultProvider> elementCaseResults = new HashMap<String, FormElementCaseResultProvider>();

    protected WidgetSessionIDInfor(String remoteAddress, Map parameterMap) {
        super(remoteAddress, parameterMap);
    }

    /**
     * @return the widget the request is about, null for none
     */
    public abstract Widget inspectWidget(HttpServletRequest req, HttpServletResponse res);

    /**
     * @return the executed element case of the name, null when it is not executed yet
     */
    public FormElementCaseResultProvider getElementCaseResult(String name) {
        return elementCaseResults.get(name);
    }

    public void putElementCaseResult(String name, FormElementCaseResultProvider result) {
        elementCaseResults.put(name, result);
    }
}
