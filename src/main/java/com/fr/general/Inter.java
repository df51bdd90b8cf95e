package com.fr.general;

import com.fr.base.FRContext;
import com.fr.stable.bridge.StableFactory;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the user interface in the server's locale, from the locale files the modules register.
 */
public class Inter {

    private Inter() {
    }

    public static String getLocText(String key) {
        return getLocText(key, FRContext.getLocale());
    }

    public static String getLocText(String key, Locale locale) {
        String[] files = StableFactory.getLocaleFiles();
        for (int i = 0; i < files.length; i++) {
            try {
                return ResourceBundle.getBundle(files[i], locale, Inter.class.getClassLoader()).getString(key);
            } catch (MissingResourceException e) {
                // try the next file
            }
        }
        return key;
    }

    /**
     * The texts of several keys, joined.
     */
    public static String getLocText(String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(getLocText(keys[i]));
        }
        return sb.toString();
    }

    /**
     * The texts of several keys, each followed by the text at its place in the second array, joined.
     */
    public static String getLocText(String[] keys, String[] following) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(getLocText(keys[i])).append(i < following.length ? following[i] : "");
        }
        return sb.toString();
    }
}
