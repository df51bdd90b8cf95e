package com.fr.web.core.actions;

import com.fr.general.ComparatorUtils;

import java.util.Locale;

/**
 * The key of a served script: the address it was asked at and the locale of its texts.
 */
class ScriptCacheKey {

    private final String url;
    private final Locale locale;

    ScriptCacheKey(String url, Locale locale) {
        this.url = url;
        this.locale = locale;
    }

    public boolean equals(Object o) {
        return o instanceof ScriptCacheKey && ComparatorUtils.equals(url, ((ScriptCacheKey) o).url)
                && ComparatorUtils.equals(locale, ((ScriptCacheKey) o).locale);
    }

    public int hashCode() {
        return (url == null ? 0 : url.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
    }
}
