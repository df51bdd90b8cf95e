package com.fr.stable;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.math.BigDecimal;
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

    /**
     * @return the value of the object's field of that name, private or not, in its class or a super class
     */
    public static Object getPrivateFieldValue(Object object, String fieldName) throws Exception {
        for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(fieldName);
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

    /**
     * @return the number written plainly, without an exponent; without the zeros that end its fraction when trimZero
     */
    public static String convertNumberStringToString(Number number, boolean trimZero) {
        BigDecimal decimal = new BigDecimal(number.toString());
        return (trimZero ? decimal.stripTrailingZeros() : decimal).toPlainString();
    }

    /**
     * @return the number the text writes: an Integer when it is one, else a Double; null for no number
     */
    public static Number string2Number(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(text.trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
    }
}
