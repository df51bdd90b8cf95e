package com.fr.form.main;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.file.DatasourceManager;
import com.fr.form.FormProvider;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.xml.SynchronizedStyleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form (.frm): its named data sets and its widgets, shown one below the other. Written as
 * {@code <Form><TableDataMap>..</TableDataMap><Parameters>..</Parameters><StyleList>..</StyleList>
 * <Widget class="com.fr.form.ui.ElementCaseEditor" widgetName="report0">..</Widget>...</Form>}.
 */
public class Form implements TableDataSource, FormProvider, XMLable {

    public static final String XML_TAG = "Form";

    private final Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    private final List<Widget> widgets = new ArrayList<Widget>();
    private Parameter[] parameters = new Parameter[0];

    /**
     * @return the form's data set of the name, else the server's
     */
    public TableData getTableData(String name) {
        TableData tableData = tableDataMap.get(name);
        return tableData == null ? DatasourceManager.getInstance().getTableData(name) : tableData;
    }

    /**
     * @return the parameters of the form with their default values
     */
    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * @return the widget of the name, null for none
     */
    public Widget getWidget(String widgetName) {
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).getWidgetName() != null && widgets.get(i).getWidgetName().equalsIgnoreCase(widgetName)) {
                return widgets.get(i);
            }
        }
        return null;
    }

    public ElementCaseEditor[] getElementCases() {
        List<ElementCaseEditor> list = new ArrayList<ElementCaseEditor>();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i) instanceof ElementCaseEditor) {
                list.add((ElementCaseEditor) widgets.get(i));
            }
        }
        return list.toArray(new ElementCaseEditor[list.size()]);
    }

    /**
     * Gives the widgets that show data their default values.
     */
    public void initWidgetData(Repository repository, Calculator calculator) {
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i) instanceof DataControl) {
                DataControl control = (DataControl) widgets.get(i);
                control.createValueResult(control, calculator, new JSONObject(), new JSONObject());
            }
        }
    }

    /**
     * @return the form for a mobile client: its session and its widgets
     */
    public JSONObject createPara4Mobile(Repository repository, SessionIDInfor sessionIDInfor) throws JSONException {
        return createContentJSONConfig(repository, repository.getCalculator(), true).put("sessionid", sessionIDInfor.getSessionID());
    }

    /**
     * @return the configuration the page builds the form from: {items: [the widgets' configurations, each with its
     * widgetName], displayContent, sessionID, parameters: those of the form, with their default values}; the page
     * sends the values of its editors with the parameters op and cmd, where the form has them
     */
    public JSONObject createContentJSONConfig(Repository repository, Calculator calculator, boolean isDisplayContent) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < widgets.size(); i++) {
            items.put(widgets.get(i).createJSONConfig(repository, calculator).put("widgetName", widgets.get(i).getWidgetName()));
        }
        JSONObject defaults = new JSONObject();
        for (int i = 0; i < parameters.length; i++) {
            defaults.put(parameters[i].getName(), parameters[i].getValue());
        }
        return new JSONObject().put("items", items).put("displayContent", isDisplayContent)
                .put("sessionID", repository.getSessionID()).put("parameters", defaults);
    }

    /**
     * @return the configuration of the form's parameter pane: a form of this server shows its widgets in its
     * content and has none
     */
    public JSONObject createParaJSONConfig(Repository repository, Calculator calculator) {
        return new JSONObject();
    }

    /**
     * Executes the element cases of the form in the session, with the parameters.
     */
    public void executeElementCases(WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap) {
        ElementCaseEditor[] editors = getElementCases();
        for (int i = 0; i < editors.length; i++) {
            editors[i].getElementCase().executeAll(sessionIDInfor, parameterMap);
        }
    }

    /**
     * @return the default values of the widgets, by name
     */
    public Map getWidgetDefaultValueMap() {
        return new HashMap();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("TableDataMap".equals(tagName)) {
            DataCoreXmlUtils.readNamedTableDataMap(reader, tableDataMap);
        } else if ("Parameters".equals(tagName)) {
            parameters = BaseXMLUtils.readParameters(reader);
        } else if (SynchronizedStyleList.XML_TAG.equals(tagName)) {
            SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
        } else if ("Widget".equals(tagName)) {
            Widget widget = (Widget) GeneralXMLTools.readXMLable(reader);
            if (widget instanceof ElementCaseEditor) {
                ((ElementCaseEditor) widget).getElementCase().setTabledataSource(this);
            }
            if (widget != null) {
                widgets.add(widget);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        DataCoreXmlUtils.writeNamedTableDataMap(writer, tableDataMap);
        StableXMLUtils.writeParameters(writer, parameters);
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
        for (int i = 0; i < widgets.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, widgets.get(i), "Widget");
        }
        writer.end();
    }
}
