package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A control that edits a number.
 */
public class NumberEditor extends FieldEditor {

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", "number");
    }
}
