package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A control that stands for the server's control of its name (WidgetManager). Written as
 * {@code <Widget class=".." name=".."/>}.
 */
public class NameWidget extends Widget {

    private String name;

    public String getName() {
        return name;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return WidgetManager.getInstance().getWidgetConfig(name).toWidget().createJSONConfig(repository, calculator);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.attr("name", name);
    }
}
