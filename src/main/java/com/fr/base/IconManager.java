package com.fr.base;

import com.fr.web.Browser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The toolbar icons of the web client and their style sheet. No module of this program registers icons,
 * so the style sheet is empty.
 */
public class IconManager {

    private static final IconManager INSTANCE = new IconManager();
    private static long lastModified = System.currentTimeMillis();

    private IconManager() {
    }

    public static IconManager getIconManager() {
        return INSTANCE;
    }

    public static long getLastModified() {
        return lastModified;
    }

    /**
     * Marks the style sheet as changed.
     */
    public synchronized void refreshCss() {
        lastModified = System.currentTimeMillis();
    }

    /**
     * @param servletURL the servlet that serves the icon image
     * @param browser    the browser that asks
     * @return the style sheet of the registered icons
     */
    public synchronized String getCssFile(String servletURL, Browser browser) {
        return "";
    }

    /**
     * @param servletURL the servlet that serves the icon image
     * @return the PNG of the registered icons side by side: none are registered, so one transparent pixel
     */
    public synchronized byte[] getAllInOneImageBytes(String servletURL) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }
}
