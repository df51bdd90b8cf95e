package com.fr.web.output.adapter;

import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;

/**
 * A tag that keeps the style written on it as JSON.
 */
public class StyleTagAdapter extends Tag {

    private final JSONObject styleJson = new JSONObject();

    public StyleTagAdapter() {
        super("div");
    }

    public Tag css(String key, String value) {
        if (value != null) {
            styleJson.put(key, value);
        }
        return super.css(key, value);
    }

    public JSONObject getStyleJson() {
        return styleJson;
    }
}
