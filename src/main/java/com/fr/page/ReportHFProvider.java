package com.fr.page;

import com.fr.general.Background;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A header or footer of a report page: texts, page numbers and images on its left, centre and right.
 */
public interface ReportHFProvider {

    List getLeftList();

    List getCenterList();

    List getRightList();

    Background getBackground();

    /**
     * Paints the header or footer of a page into the rectangle.
     */
    void paint(Graphics2D g2d, Rectangle2D rect, int width, int currentPageNumber, int totalPages, int firstPageNumber,
               boolean isPrint, int resolution);
}
