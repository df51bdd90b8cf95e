package com.fr.form.ui;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;

/**
 * A widget that shows data of its own, which it works out before it is shown.
 */
public interface DataControl {

    /**
     * Works out the widget's value, and puts it into jo under the widget's name.
     */
    void createValueResult(DataControl dc, Calculator cal, JSONObject jo, JSONObject arbitraryResults);
}
