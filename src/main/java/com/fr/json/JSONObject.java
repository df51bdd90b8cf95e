package com.fr.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; keys keep the order in which they were put.
 */
public class JSONObject {

    /**
     * The JSON null.
     */
    public static final Object NULL = new Object() {
        public boolean equals(Object o) {
            return o == null || o == this;
        }

        public int hashCode() {
            return 0;
        }

        public String toString() {
            return "null";
        }
    };

    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    /**
     * An object with no members.
     */
    public static final JSONObject EMPTY = new JSONObject();

    public JSONObject() {
    }

    public JSONObject(String text) {
        Object value = JSONUtils.parse(text);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("A JSONObject text must begin with '{'");
        }
        map.putAll(((JSONObject) value).map);
    }

    public JSONObject(Map source) {
        for (Iterator it = source.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            map.put(String.valueOf(entry.getKey()), JSONUtils.wrap(entry.getValue()));
        }
    }

    /**
     * Puts a value; a null value removes the key.
     */
    public JSONObject put(String key, Object value) {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, JSONUtils.wrap(value));
        }
        return this;
    }

    public JSONObject put(String key, boolean value) {
        return put(key, Boolean.valueOf(value));
    }

    public JSONObject put(String key, int value) {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) {
        return put(key, Double.valueOf(value));
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Object opt(String key) {
        return map.get(key);
    }

    public Object get(String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] not found.");
        }
        return value;
    }

    public String getString(String key) {
        return get(key).toString();
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        return value == null || NULL.equals(value) ? defaultValue : value.toString();
    }

    public int getInt(String key) {
        return toNumber(key, get(key)).intValue();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Object value = opt(key);
        try {
            return value == null ? defaultValue : toNumber(key, value).intValue();
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public long getLong(String key) {
        return toNumber(key, get(key)).longValue();
    }

    public double getDouble(String key) {
        return toNumber(key, get(key)).doubleValue();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
            return Boolean.valueOf(value.toString()).booleanValue();
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a Boolean.");
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        try {
            return has(key) ? getBoolean(key) : defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONObject.");
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONArray.");
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public Iterator keys() {
        return map.keySet().iterator();
    }

    public int length() {
        return map.size();
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    /**
     * @return the keys and values, objects and arrays turned into maps and lists
     */
    public Map toMap() {
        Map result = new LinkedHashMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), JSONArray.unwrap(entry.getValue()));
        }
        return result;
    }

    public Writer write(Writer writer) throws IOException {
        writer.write('{');
        boolean first = true;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (!first) {
                writer.write(',');
            }
            first = false;
            writer.write(org.json.JSONObject.quote(entry.getKey()));
            writer.write(':');
            JSONUtils.write(writer, entry.getValue());
        }
        writer.write('}');
        return writer;
    }

    public String toString() {
        try {
            return write(new StringWriter()).toString();
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    static Number toNumber(Object key, Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSON[" + key + "] is not a number.");
        }
    }

    public long optLong(String key, long defaultValue) {
        Object value = map.get(key);
        try {
            return value == null ? defaultValue : toNumber(key, value).longValue();
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * @return the keys of the object, in their order
     */
    public static String[] getNames(JSONObject jo) {
        return jo.map.keySet().toArray(new String[jo.map.size()]);
    }

    /**
     * @return the JSON text of a value: an array or a collection as a JSON array, a map as an object
     */
    public static String valueToString(Object value) {
        StringWriter writer = new StringWriter();
        try {
            JSONUtils.write(writer, JSONUtils.wrap(value));
            return writer.toString();
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
