package com.fr.form.ui;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * A control that edits the value of the field or cell it stands in.
 */
public abstract class FieldEditor extends Widget {

    public boolean isEditor() {
        return true;
    }

    /**
     * @return the data the control loads from the server (op=widget, cmd=getdata): none, for a control that needs none
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest req) throws Exception {
        return new JSONArray();
    }

    /**
     * @return the value as the text the web client shows and sends back: empty for none
     */
    public static String toJSONString(Object value) {
        return Utils.objectToString(value);
    }

    /**
     * The values of the controls a control depends on, sent by the page as a JSON object {NAME: value}; a name is
     * found in any case.
     */
    public static class DependenceNameSpace extends AbstractNameSpace {

        private final JSONObject values;

        public DependenceNameSpace(String json) {
            JSONObject parsed;
            try {
                parsed = StringUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                parsed = new JSONObject();
            }
            this.values = parsed;
        }

        public Object getVariable(Object name, CalculatorProvider calculator) {
            if (!(name instanceof String)) {
                return null;
            }
            Object value = values.opt((String) name);
            return value == null ? values.opt(((String) name).toUpperCase()) : value;
        }
    }
}
