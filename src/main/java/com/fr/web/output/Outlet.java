package com.fr.web.output;

import com.fr.page.ClippedECPage;

/**
 * Writes a report, or a page of one, in a form for the web: HTML, JSON.
 */
public interface Outlet<T> {

    T out() throws Exception;

    /**
     * Writes the page into the writer and returns it.
     */
    T clippedPageOutput(ClippedECPage page, T outWriter, String webPath) throws Exception;
}
