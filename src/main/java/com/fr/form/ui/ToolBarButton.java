package com.fr.form.ui;

import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A button of a toolbar: the web client runs the action of its type.
 */
public abstract class ToolBarButton extends Widget {

    private final String type;
    private final String textKey;

    /**
     * @param textKey the key of its text among the localised texts
     */
    protected ToolBarButton(String type, String textKey) {
        this.type = type;
        this.textKey = textKey;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        return new JSONObject().put("type", type).put("text", Inter.getLocText(textKey));
    }
}
