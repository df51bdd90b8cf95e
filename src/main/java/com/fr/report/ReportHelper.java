package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedECPage;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the sizes and pages of reports.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    public static DynamicUnitList getColumnWidthList(ElementCase elementCase) {
        return elementCase.getColumnWidthList_DEC();
    }

    public static DynamicUnitList getRowHeightList(ElementCase elementCase) {
        return elementCase.getRowHeightList_DEC();
    }

    /**
     * @return the widths of the columns of the grid
     */
    public static DynamicUnitList createColumnWidthList(CellElementCaseGetter getter) {
        int count = getter.getColumnCount();
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, count);
        for (int i = 0; i < count; i++) {
            list.set(i, getter.getColumnWidth(i));
        }
        return list;
    }

    public static DynamicUnitList createRowHeightList(CellElementCaseGetter getter) {
        int count = getter.getRowCount();
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, count);
        for (int i = 0; i < count; i++) {
            list.set(i, getter.getRowHeight(i));
        }
        return list;
    }

    /**
     * @return the width and the height the cells may take on the paper: the paper less its margins,
     * header and footer
     */
    public static UNIT[] getPaperPaintWidthAndHeight(PaperSettingProvider paperSetting, ReportSettingsProvider reportSettings) {
        long width = ReportUtils.getPaperWidth(paperSetting).toFU() - paperSetting.getMargin().getLeft().toFU()
                - paperSetting.getMargin().getRight().toFU();
        long height = ReportUtils.getPaperHeight(paperSetting).toFU() - paperSetting.getMargin().getTop().toFU()
                - paperSetting.getMargin().getBottom().toFU() - reportSettings.getHeaderHeight().toFU()
                - reportSettings.getFooterHeight().toFU();
        return new UNIT[]{FU.getInstance(width), FU.getInstance(height)};
    }

    /**
     * Forgets the results of the formulas of the grid, for them to be calculated anew.
     */
    public static void clearFormulaResult(ElementCase elementCase) {
        for (java.util.Iterator it = elementCase.cellIterator(); it.hasNext(); ) {
            Object value = ((com.fr.report.cell.CellElement) it.next()).getValue();
            if (value instanceof com.fr.base.Formula) {
                ((com.fr.base.Formula) value).setResult(null);
            }
        }
    }

    /**
     * Cuts an executed sheet into the pages of the paper: rows are cut first, then columns, and the pages go
     * down before they go across. The repeated header rows top every page after the first.
     */
    public static ReportPageProvider[] generatePages(AbstractResECWorkSheet sheet, PaperSettingProvider paperSetting) {
        UNIT[] paint = getPaperPaintWidthAndHeight(paperSetting, ReportUtils.getReportSettings(sheet));
        FT header = null;
        ReportPageAttrProvider pageAttr = sheet.getReportPageAttr();
        if (pageAttr != null && pageAttr.getRepeatHeaderRowFrom() >= 0 && pageAttr.getRepeatHeaderRowTo() >= pageAttr.getRepeatHeaderRowFrom()) {
            header = new FT(pageAttr.getRepeatHeaderRowFrom(), pageAttr.getRepeatHeaderRowTo() + 1);
        }
        long headerHeight = header == null ? 0 : sheet.getRowHeightList_DEC().getRangeValue(header.from, header.to).toFU();
        List<FT> rowBands = cut(sheet.getRowHeightList_DEC(), sheet.getRowCount(), paint[1].toFU(), header, headerHeight);
        List<FT> columnBands = cut(sheet.getColumnWidthList_DEC(), sheet.getColumnCount(), paint[0].toFU(), null, 0);
        int total = rowBands.size() * columnBands.size();
        ReportPageProvider[] pages = new ReportPageProvider[total];
        int number = 0;
        for (int c = 0; c < columnBands.size(); c++) {
            for (int r = 0; r < rowBands.size(); r++) {
                FT band = rowBands.get(r);
                FT[] rows = header != null && band.from >= header.to ? new FT[]{header, band} : new FT[]{band};
                number++;
                ReportPage page = new ReportPage(sheet, total, 1, number);
                ClippedECPage clipped = new ClippedECPage(sheet, sheet, total, paperSetting, rows,
                        new FT[]{columnBands.get(c)}, 1, number);
                page.addClippedPage(clipped);
                pages[number - 1] = page;
            }
        }
        return pages;
    }

    /**
     * @return the bands of rows (or columns) that fit the length; a band after the repeated header leaves room for it
     */
    private static List<FT> cut(DynamicUnitList sizes, int count, long length, FT header, long headerLength) {
        List<FT> bands = new ArrayList<FT>();
        FT band = new FT(0, 0);
        long used = 0;
        for (int i = 0; i < count; i++) {
            long size = sizes.get(i).toFU();
            if (band.to > band.from && used + size > length) {
                bands.add(band);
                band = new FT(i, i);
                used = header != null && i >= header.to ? headerLength : 0;
            }
            band.to = i + 1;
            used += size;
        }
        if (band.to > band.from || bands.isEmpty()) {
            bands.add(band);
        }
        return bands;
    }
}
