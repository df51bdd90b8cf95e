package com.fr.data;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers for data values and the pages that show them.
 */
public class DataUtils {

    private DataUtils() {
    }

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }

    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        WebUtils.writeOutTemplate(resource, res, map);
    }

    public static String createServletURL(HttpServletRequest req) {
        return WebUtils.createServletURL(req);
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
            throw new RuntimeException(e);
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
