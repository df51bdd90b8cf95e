package com.fr.base;

import com.fr.web.Browser;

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
}
