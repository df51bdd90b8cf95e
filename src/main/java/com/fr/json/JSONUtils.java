package com.fr.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads JSON text with org.json's tokener, and writes values as JSON text.
 */
class JSONUtils {

    private JSONUtils() {
    }

    static Object parse(String text) {
        try {
            return wrap(new org.json.JSONTokener(text).nextValue());
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Turns a parsed org.json value, a map, a collection or an array into this package's values.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            JSONObject jo = new JSONObject();
            org.json.JSONObject source = (org.json.JSONObject) value;
            for (Iterator it = source.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                jo.put(key, wrap(source.get(key)));
            }
            return jo;
        }
        if (value instanceof org.json.JSONArray) {
            JSONArray ja = new JSONArray();
            org.json.JSONArray source = (org.json.JSONArray) value;
            for (int i = 0; i < source.length(); i++) {
                ja.put(wrap(source.get(i)));
            }
            return ja;
        }
        if (value == org.json.JSONObject.NULL) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value);
        }
        if (value != null && value.getClass().isArray() && !(value instanceof char[])) {
            return new JSONArray(value);
        }
        return value;
    }

    static void write(Writer writer, Object value) throws IOException {
        if (value == null || value == JSONObject.NULL) {
            writer.write("null");
        } else if (value instanceof JSONObject) {
            ((JSONObject) value).write(writer);
        } else if (value instanceof JSONArray) {
            ((JSONArray) value).write(writer);
        } else if (value instanceof Number) {
            writer.write(org.json.JSONObject.numberToString((Number) value));
        } else if (value instanceof Boolean) {
            writer.write(value.toString());
        } else {
            writer.write(org.json.JSONObject.quote(value.toString()));
        }
    }
}
