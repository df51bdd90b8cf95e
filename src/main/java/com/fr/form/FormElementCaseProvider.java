package com.fr.form;

import com.fr.page.PageSetProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The element case of a form widget: executed in the session of the form, it is written page by page.
 */
public interface FormElementCaseProvider {

    /**
     * @return the pages of the element case executed with the parameters in the session (once a session)
     */
    PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor widgetSessionID);

    /**
     * Writes the styles of the element case's cells (with those of the form).
     */
    void writeStyleXML(XMLPrintWriter writer);

    void readStyleXML(XMLableReader reader);

    /**
     * Writes the page (from 1) as JSON, for a mobile client.
     */
    void toJsonTag(int pageIndex, HttpServletRequest request, SessionIDInfor sessionInfo, PrintWriter writer, String widgetID, PageSetProvider pageSetProvider);

    /**
     * Writes the page (from 1) as {htmlTag, totalPage}.
     */
    void toHtmlTag(int pageIndex, HttpServletRequest request, SessionIDInfor sessionInfo, PrintWriter writer, String widgetID, PageSetProvider pageSetProvider);
}
