package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for the classpath resources.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * @return the UTF-8 text of a classpath resource, null when there is none
     */
    public static String readResourceAsString(String resource) {
        InputStream in = BaseUtils.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the JSONArray or JSONObject the JSON text holds
     */
    public static Object jsonDecode(String text) {
        return text.trim().startsWith("[") ? (Object) new JSONArray(text) : new JSONObject(text);
    }
}
