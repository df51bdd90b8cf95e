package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A control that offers values to choose from, each once where it removes repeated ones
 * ({@code removeRepeat="true"}).
 */
public abstract class CustomWriteAbleRepeatEditor extends FieldEditor {

    private boolean removeRepeat;

    /**
     * @return the type of the control for the web client
     */
    public abstract String getXType();

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", getXType());
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            removeRepeat = reader.getAttrAsBoolean("removeRepeat", removeRepeat);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.attr("removeRepeat", removeRepeat);
    }
}
