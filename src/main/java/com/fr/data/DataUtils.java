package com.fr.data;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.sql.Clob;

import javax.imageio.ImageIO;

/**
 * Helpers for data values.
 */
public class DataUtils {

    private DataUtils() {
    }

    /**
     * @return the text of a character large object
     */
    public static String clob2String(Clob clob) {
        StringBuilder sb = new StringBuilder();
        try {
            Reader reader = clob.getCharacterStream();
            try {
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) != -1; ) {
                    sb.append(buffer, 0, n);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return sb.toString();
    }

    /**
     * @return the value as a cell shows it: bytes as an image or as an attachment to download
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, boolean showAsDownload, String fileName, boolean isPrint) {
        if (!(value instanceof byte[])) {
            return value;
        }
        byte[] bytes = (byte[]) value;
        if (showAsDownload) {
            return new Attachment(java.util.UUID.randomUUID().toString(), "file", fileName == null ? "download" : fileName, bytes);
        }
        if (showAsImage) {
            try {
                Image image = ImageIO.read(new ByteArrayInputStream(bytes));
                return image == null ? value : image;
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return value;
    }
}
