package com.fr.stable;

import java.io.File;
import java.util.ArrayList;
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
    public static String pathJoin(String[] paths) {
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

    /**
     * @return whether the text is a formula, written with a leading "="
     */
    public static boolean canBeFormula(String text) {
        return text != null && text.startsWith("=");
    }

    /**
     * @return a clone of a cloneable value, the value itself otherwise
     */
    public static Object cloneObject(Object value) throws CloneNotSupportedException {
        return value instanceof FCloneable ? ((FCloneable) value).clone() : value;
    }

    /**
     * @return what the mapper maps each item of the list to
     */
    public static List map(List list, Mapper mapper) {
        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            result.add(mapper.map(i, list.get(i), list));
        }
        return result;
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
}
