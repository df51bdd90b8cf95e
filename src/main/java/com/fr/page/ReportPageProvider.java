package com.fr.page;

import java.awt.image.BufferedImage;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

/**
 * A page of a report: its paper and the parts of the report it holds.
 */
public interface ReportPageProvider {

    ReportSettingsProvider getReportSettings();

    UNIT getPaperWidth();

    UNIT getPaperHeight();

    UNIT getMarginTop();

    UNIT getMarginLeft();

    UNIT getMarginBottom();

    UNIT getMarginRight();

    int getCurrentPageNumber();

    void setCurrentPageNumber(int currentPageNumber);

    int getTotalPages();

    void addClippedPage(ClippedPageProvider clippedPage);

    ClippedPageProvider[] getClippedPages();

    int getFirstPage();

    /**
     * @param reportPageType 0 the first page, 1 every page, 2 the last page, 3 odd pages, 4 even pages
     * @return the header of the report for those pages, null for none
     */
    ReportHFProvider getHeader(int reportPageType);

    ReportHFProvider getFooter(int reportPageType);

    /**
     * @return the page drawn on white paper of its size, at 96 pixels an inch
     */
    BufferedImage toImage();

    /**
     * @return the page drawn as an image; a page is drawn the same for print and for export
     */
    BufferedImage toImage(boolean isPrint, boolean isExport);

    /**
     * @return the page at the resolution: its sizes are units, so the same page at any resolution
     */
    ReportPageProvider deriveResolution(int resolution);

    /**
     * @return the page attributes (repeated and frozen rows) of the report of the page, null for none
     */
    ReportPageAttrProvider getReportPageAttr();

    /**
     * @return the page as JSON for a mobile client: {pageNumber, totalPages, cells: [{c, r, cs, rs, text}]}
     */
    JSONObject toJSONObject(Repository repository) throws JSONException;
}
