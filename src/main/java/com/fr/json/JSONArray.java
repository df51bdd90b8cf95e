package com.fr.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array.
 */
public class JSONArray {

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    public JSONArray(String text) {
        Object value = JSONUtils.parse(text);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("A JSONArray text must start with '['");
        }
        list.addAll(((JSONArray) value).list);
    }

    public JSONArray(Collection collection) {
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            list.add(JSONUtils.wrap(it.next()));
        }
    }

    /**
     * @param array an array of objects or primitives
     */
    public JSONArray(Object array) {
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            list.add(JSONUtils.wrap(Array.get(array, i)));
        }
    }

    public JSONArray put(Object value) {
        list.add(value == null ? JSONObject.NULL : JSONUtils.wrap(value));
        return this;
    }

    public JSONArray put(int value) {
        return put(Integer.valueOf(value));
    }

    public JSONArray put(boolean value) {
        return put(Boolean.valueOf(value));
    }

    /**
     * Puts the value at the index, filling the places before it with nulls.
     */
    public JSONArray put(int index, Object value) {
        if (index < 0) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        while (list.size() <= index) {
            list.add(JSONObject.NULL);
        }
        list.set(index, value == null ? JSONObject.NULL : JSONUtils.wrap(value));
        return this;
    }

    public int length() {
        return list.size();
    }

    public Object opt(int index) {
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    public Object get(int index) {
        Object value = opt(index);
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return value;
    }

    public String getString(int index) {
        return get(index).toString();
    }

    public String optString(int index) {
        Object value = opt(index);
        return value == null || JSONObject.NULL.equals(value) ? "" : value.toString();
    }

    public int getInt(int index) {
        return JSONObject.toNumber(Integer.valueOf(index), get(index)).intValue();
    }

    public long getLong(int index) {
        return JSONObject.toNumber(Integer.valueOf(index), get(index)).longValue();
    }

    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJSONArray(int index) {
        Object value = get(index);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
    }

    public JSONArray optJSONArray(int index) {
        Object value = opt(index);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public Object remove(int index) {
        return index < 0 || index >= list.size() ? null : list.remove(index);
    }

    /**
     * @return the values, objects and arrays turned into maps and lists
     */
    public List toList() {
        List result = new ArrayList();
        for (Object value : list) {
            result.add(unwrap(value));
        }
        return result;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toMap();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toList();
        }
        return JSONObject.NULL.equals(value) ? null : value;
    }

    public Writer write(Writer writer) throws IOException {
        writer.write('[');
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                writer.write(',');
            }
            JSONUtils.write(writer, list.get(i));
        }
        writer.write(']');
        return writer;
    }

    public String toString() {
        try {
            return write(new StringWriter()).toString();
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }
}
