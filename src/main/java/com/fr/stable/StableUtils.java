package com.fr.stable;

import java.awt.Color;
import java.io.File;
import java.util.List;

/**
 * Helpers for paths, folders and joined texts.
 */
public class StableUtils {

    private StableUtils() {
    }

    /**
     * Joins the parts of a path with '/'.
     */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i] == null ? "" : paths[i].replace('\\', '/');
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            if (sb.length() > 0 && path.startsWith("/")) {
                path = path.substring(1);
            }
            sb.append(path);
        }
        return sb.toString();
    }

    public static boolean mkdirs(File file) {
        return file.exists() || file.mkdirs();
    }

    public static String join(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    public static String join(List list, String separator) {
        return join(list.toArray(), separator);
    }

    /**
     * @return the licence file of the server: none is shipped, so it is empty
     */
    public static byte[] getBytes() {
        return new byte[0];
    }

    /**
     * @return whether the value is null or the formulas' null
     */
    public static boolean isNull(Object value) {
        return value == null || value == Primitive.NULL;
    }

    /**
     * @return the colour as CSS writes it: rgb(r,g,b), or rgba(r,g,b,a) when it is not opaque
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return "";
        }
        if (color.getAlpha() == 255) {
            return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
        }
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha() / 255f + ")";
    }
}
