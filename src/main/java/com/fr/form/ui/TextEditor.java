package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A control that edits text.
 */
public class TextEditor extends FieldEditor {

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", "text");
    }
}
