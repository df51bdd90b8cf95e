package com.fr.web.output.common;

import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Helpers for the cells of web pages.
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * @param location the column, row, column span and row span of the cell
     * @return the size in pixels of the cell
     */
    public static Dimension calculateCellDimension(WebReportCase reportCase, Rectangle location) {
        int width = 0;
        for (int i = location.x; i < location.x + location.width; i++) {
            width += reportCase.getColumnPixWidth(i);
        }
        int height = 0;
        for (int i = location.y; i < location.y + location.height; i++) {
            height += reportCase.getRowPixHeight(i);
        }
        return new Dimension(width, height);
    }
}
