package com.fr.base;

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
}
