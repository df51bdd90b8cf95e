package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;

/**
 * Helpers for the exporters.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * @return the cells of the page as one grid, null for a page that holds none
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        ClippedPageProvider[] clippedPages = page.getClippedPages();
        return clippedPages.length == 0 ? null : clippedPages[0];
    }
}
