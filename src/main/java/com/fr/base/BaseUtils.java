package com.fr.base;

import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Helpers for the classpath resources.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * @return a clone of a cloneable value, the value itself otherwise
     */
    public static Object cloneObject(Object value) throws CloneNotSupportedException {
        return StableUtils.cloneObject(value);
    }

    /**
     * @param resource a path of the class path, with or without its leading /
     * @return the resource, null when there is none
     */
    public static InputStream readResource(String resource) {
        return BaseUtils.class.getResourceAsStream(resource.startsWith("/") ? resource : "/" + resource);
    }

    /**
     * @return the UTF-8 text of a classpath resource (a path as readResource takes it), null when there is none
     */
    public static String readResourceAsString(String resource) {
        InputStream in = readResource(resource);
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

    /**
     * @return the width in pixels of a border line
     */
    public static int getBorderWidth(int borderStyle) {
        switch (borderStyle) {
            case Style.LINE_NONE:
                return 0;
            case Style.LINE_MEDIUM:
                return 2;
            case Style.LINE_THICK:
            case Style.LINE_DOUBLE:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * @return the numbers of a text joined by the separator
     */
    public static long[] toLongArrayFromStr(String text, char separator) {
        if (text == null || text.trim().length() == 0) {
            return new long[0];
        }
        String[] parts = text.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Long.parseLong(parts[i].trim());
        }
        return values;
    }

    public static String toLongArrayString(long[] values, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * @return the horizontal alignment of the style
     */
    public static int getAlignment4Horizontal(Style style) {
        return style.getHorizontalAlignment();
    }

    /**
     * @return the hyperlinks as the JSON the web client runs them from: the name of each link
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repository) throws JSONException {
        JSONArray links = new JSONArray();
        for (int i = 0; i < group.size(); i++) {
            links.put(new JSONObject().put("name", group.getNameHyperlink(i).getName()));
        }
        return links.toString();
    }

    /**
     * @return the hyperlinks as the mobile client runs them: the name of each link
     */
    public static JSONArray createJSONArray4Mobile(NameJavaScriptGroup group, Repository repository) throws JSONException {
        return new JSONArray(writeJSLinkContent(group, repository));
    }

    /**
     * @return the JSON text of the value: of an object or array as it is, of a number or boolean as itself, of
     * anything else as a string
     */
    public static String jsonEncode(Object value) {
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return org.json.JSONObject.quote(value == null ? "" : value.toString());
    }

    /**
     * @return the horizontal alignment the value is shown with in the style
     */
    public static int getAlignment4Horizontal(Style style, Object value) {
        return getAlignment4Horizontal(style);
    }

    /**
     * @return the image of a classpath resource, null when there is none or it can not be read
     */
    public static BufferedImage readImage(String resource) {
        InputStream in = BaseUtils.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            try {
                return ImageIO.read(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the rows of a list of lists as a two-dimensional array
     */
    public static Object[][] list2Array2D(List rows) {
        Object[][] array = new Object[rows.size()][];
        for (int i = 0; i < array.length; i++) {
            array[i] = ((List) rows.get(i)).toArray();
        }
        return array;
    }

    /**
     * @return the image the stream holds, null when it holds none ImageIO reads
     */
    public static BufferedImage readImage(InputStream in) throws IOException {
        return ImageIO.read(in);
    }
}
