package com.fr.io.core;

import com.fr.base.DynamicNumberList;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PagePainterProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Paints the pages of a report: each cell's background, value and borders, and the images floating on it.
 */
public class PagePainter implements PagePainterProvider {

    private final Graphics2D g2d;
    private final int resolution;

    public PagePainter(Graphics2D g2d, int resolution) {
        this.g2d = g2d;
        this.resolution = resolution;
    }

    /**
     * Paints the page on white paper of its size: the cells start at the top left margin, below the header.
     */
    public static void paintPage(ReportPageProvider page, Graphics2D g2d, int resolution) {
        g2d.setPaint(Color.white);
        g2d.fillRect(0, 0, page.getPaperWidth().toPixI(resolution), page.getPaperHeight().toPixI(resolution));
        Graphics2D g = (Graphics2D) g2d.create();
        g.translate(page.getMarginLeft().toPixI(resolution),
                page.getMarginTop().add(page.getReportSettings().getHeaderHeight()).toPixI(resolution));
        ClippedPageProvider[] clippedPages = page.getClippedPages();
        for (int i = 0; i < clippedPages.length; i++) {
            ClippedECPage clipped = (ClippedECPage) clippedPages[i];
            clipped.getColumnWidthDynamicPixList(resolution);
            clipped.paintPage(new PagePainter(g, resolution), g, resolution);
        }
        g.dispose();
    }

    public void prepareCell(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList, int offsetX, int offsetY) {
        for (Iterator it = ((ClippedECPage) page).cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            int x = offsetX + sum(columnWidthList, 0, cell.getColumn());
            int y = offsetY + sum(rowHeightList, 0, cell.getRow());
            int width = sum(columnWidthList, cell.getColumn(), cell.getColumn() + cell.getColumnSpan());
            int height = sum(rowHeightList, cell.getRow(), cell.getRow() + cell.getRowSpan());
            if (width > 0 && height > 0) {
                paintCell(cell, new Rectangle(x, y, width, height));
            }
        }
    }

    private static int sum(DynamicNumberList list, int from, int to) {
        int sum = 0;
        for (int i = from; i < Math.min(to, list.size()); i++) {
            sum += list.get(i);
        }
        return sum;
    }

    private void paintCell(CellElement cell, Rectangle rect) {
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        CellGUIAttr attr = cell.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cell.getCellGUIAttr();
        Graphics2D g = (Graphics2D) g2d.create();
        g.translate(rect.x, rect.y);
        if (attr.isPrintBackground()) {
            Style.paintBackground(g, style, new Rectangle(0, 0, rect.width, rect.height));
        }
        Object value = cell.getShowValue();
        if (attr.isPrintContent() && value != null) {
            if (value instanceof Painter) {
                ((Painter) value).paint(g, rect.width, rect.height, resolution, style);
            } else if (value instanceof Image) {
                g.drawImage((Image) value, 0, 0, null);
            } else {
                Rectangle whole = new Rectangle(0, 0, rect.width, rect.height);
                Style.paintContent(g, value, resolution, style, whole, whole);
            }
        }
        if (attr.isPrintBackground()) {
            paintBorder(g, style.getBorderTop(), style.getBorderTopColor(), 0, 0, rect.width, 0);
            paintBorder(g, style.getBorderLeft(), style.getBorderLeftColor(), 0, 0, 0, rect.height);
            paintBorder(g, style.getBorderBottom(), style.getBorderBottomColor(), 0, rect.height, rect.width, rect.height);
            paintBorder(g, style.getBorderRight(), style.getBorderRightColor(), rect.width, 0, rect.width, rect.height);
        }
        g.dispose();
    }

    private static void paintBorder(Graphics2D g, int line, Color color, int x1, int y1, int x2, int y2) {
        if (line == Style.LINE_NONE) {
            return;
        }
        g.setPaint(color);
        g.setStroke(new BasicStroke(GraphHelper.getLineStyleSize(line)));
        g.drawLine(x1, y1, x2, y2);
    }

    public void prepareFloat(ClippedPageProvider page, DynamicNumberList columnWidthList, DynamicNumberList rowHeightList, int offsetX, int offsetY) {
        for (Iterator it = ((ClippedECPage) page).floatIterator(); it.hasNext(); ) {
            FloatElement fe = (FloatElement) it.next();
            if (fe.getValue() instanceof Image) {
                g2d.drawImage((Image) fe.getValue(), offsetX + fe.getLeftDistance_inClippedPage().toPixI(resolution),
                        offsetY + fe.getTopDistance_inClippedPage().toPixI(resolution),
                        fe.getWidth().toPixI(resolution), fe.getHeight().toPixI(resolution), null);
            }
        }
    }
}
