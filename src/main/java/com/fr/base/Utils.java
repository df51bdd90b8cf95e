package com.fr.base;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the report engine.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @return the names of the font families that the server can draw
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /**
     * Joins the texts of classpath resources; a missing resource adds nothing.
     */
    public static String concatFiles(String[] files, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            String content = BaseUtils.readResourceAsString(files[i]);
            if (content == null) {
                FRContext.getLogger().error("Resource not found: " + files[i]);
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(content);
        }
        return sb.toString();
    }

    /**
     * @return all the bytes of the stream
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /**
     * @return the text of the value, empty for null
     */
    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }
}
