package com.fr.page;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.io.core.PagePainter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A page of an executed sheet on the sheet's paper.
 */
public class ReportPage implements ReportPageProvider {

    private static final int RESOLUTION = 96;

    private final ResultReport report;
    private final List<ClippedPageProvider> clippedPages = new ArrayList<ClippedPageProvider>();
    private int totalPages;
    private int firstPageNumber;
    private int currentPageNumber;

    public ReportPage(ResultReport report, int totalPages, int firstPageNumber, int currentPageNumber) {
        this.report = report;
        this.totalPages = totalPages;
        this.firstPageNumber = firstPageNumber;
        this.currentPageNumber = currentPageNumber;
    }

    public ReportSettingsProvider getReportSettings() {
        return ReportUtils.getReportSettings(report);
    }

    private PaperSettingProvider getPaperSetting() {
        return getReportSettings().getPaperSetting();
    }

    public UNIT getPaperWidth() {
        return ReportUtils.getPaperWidth(getPaperSetting());
    }

    public UNIT getPaperHeight() {
        return ReportUtils.getPaperHeight(getPaperSetting());
    }

    public UNIT getMarginTop() {
        return getPaperSetting().getMargin().getTop();
    }

    public UNIT getMarginLeft() {
        return getPaperSetting().getMargin().getLeft();
    }

    public UNIT getMarginBottom() {
        return getPaperSetting().getMargin().getBottom();
    }

    public UNIT getMarginRight() {
        return getPaperSetting().getMargin().getRight();
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
        for (int i = 0; i < clippedPages.size(); i++) {
            clippedPages.get(i).setCurrentPageNumber(currentPageNumber);
        }
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void addClippedPage(ClippedPageProvider clippedPage) {
        clippedPages.add(clippedPage);
    }

    public ClippedPageProvider[] getClippedPages() {
        return clippedPages.toArray(new ClippedPageProvider[clippedPages.size()]);
    }

    public int getFirstPage() {
        return firstPageNumber;
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return report.getHeader(reportPageType);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return report.getFooter(reportPageType);
    }

    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(getPaperWidth().toPixI(RESOLUTION), getPaperHeight().toPixI(RESOLUTION),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        PagePainter.paintPage(this, g2d, RESOLUTION);
        g2d.dispose();
        return image;
    }

    public BufferedImage toImage(boolean isPrint, boolean isExport) {
        return toImage();
    }

    public ReportPageProvider deriveResolution(int resolution) {
        return this;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return report instanceof ElementCase ? ((ElementCase) report).getReportPageAttr() : null;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONArray cells = new JSONArray();
        for (int i = 0; i < clippedPages.size(); i++) {
            for (Iterator it = clippedPages.get(i).cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                Object value = cell.getValue() instanceof Formula ? ((Formula) cell.getValue()).getResult() : cell.getValue();
                cells.put(new JSONObject().put("c", cell.getColumn()).put("r", cell.getRow()).put("cs", cell.getColumnSpan())
                        .put("rs", cell.getRowSpan()).put("text", Style.valueToText(value, cell.getStyle().getFormat())));
            }
        }
        return new JSONObject().put("pageNumber", currentPageNumber).put("totalPages", totalPages).put("cells", cells);
    }
}
