package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.io.Serializable;

/**
 * A control of a form or a data entry cell.
 */
public abstract class Widget implements Serializable, Cloneable {

    private String widgetName;

    public String getWidgetName() {
        return widgetName;
    }

    /**
     * @return whether the control edits a value
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * @return the configuration the web client builds the control from
     */
    public abstract JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException;

    /**
     * @return the value as the web client's configuration holds it
     */
    public Object value2Config(Object value, Calculator calculator) {
        return value;
    }
}
