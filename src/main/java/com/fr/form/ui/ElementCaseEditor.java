package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.worksheet.FormElementCase;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The widget of a form that shows an element case, a grid of cells executed like a sheet of a template:
 * {@code <Widget class="com.fr.form.ui.ElementCaseEditor" widgetName="report0"><FormElementCase>..</FormElementCase></Widget>}.
 */
public class ElementCaseEditor extends Widget {

    private FormElementCase elementCase = new FormElementCase();

    public FormElementCase getElementCase() {
        return elementCase;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", "elementcase");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            elementCase.setName(getWidgetName());
        } else if ("FormElementCase".equals(reader.getTagName())) {
            reader.readXMLObject(elementCase);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("FormElementCase");
        elementCase.writeXML(writer);
        writer.end();
    }
}
