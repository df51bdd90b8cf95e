package com.fr.base;

import com.fr.general.Inter;

import java.util.Locale;

/**
 * The texts of the user interface in the locale of a browser.
 */
public class BrowserI18N {

    private BrowserI18N() {
    }

    /**
     * @param locale the browser's locale, null for the server's
     */
    public static String getLocText(String key, Locale locale) {
        return Inter.getLocText(key, locale == null ? FRContext.getLocale() : locale);
    }
}
