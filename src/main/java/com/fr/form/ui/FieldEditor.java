package com.fr.form.ui;

import com.fr.base.Utils;

/**
 * A control that edits the value of the field or cell it stands in.
 */
public abstract class FieldEditor extends Widget {

    public boolean isEditor() {
        return true;
    }

    /**
     * @return the value as the text the web client shows and sends back: empty for none
     */
    public static String toJSONString(Object value) {
        return Utils.objectToString(value);
    }
}
