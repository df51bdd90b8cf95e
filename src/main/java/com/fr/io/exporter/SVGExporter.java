package com.fr.io.exporter;

import com.fr.base.DynamicNumberList;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.CodeUtils;

import java.awt.Color;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes the pages of a report as vector graphics (SVG), the pages one below the other: each cell's
 * background, text and borders.
 */
public class SVGExporter extends AbstractAppExporter {

    private static final int RESOLUTION = 96;

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        StringBuilder sb = new StringBuilder();
        int width = 0;
        int top = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            int pageWidth = page.getPaperWidth().toPixI(RESOLUTION);
            int pageHeight = page.getPaperHeight().toPixI(RESOLUTION);
            width = Math.max(width, pageWidth);
            sb.append("<g transform=\"translate(0,").append(top).append(")\">");
            sb.append("<rect width=\"").append(pageWidth).append("\" height=\"").append(pageHeight).append("\" fill=\"white\"/>");
            int x = page.getMarginLeft().toPixI(RESOLUTION);
            int y = page.getMarginTop().add(page.getReportSettings().getHeaderHeight()).toPixI(RESOLUTION);
            ClippedPageProvider[] clippedPages = page.getClippedPages();
            for (int p = 0; p < clippedPages.length; p++) {
                writeCells((ClippedECPage) clippedPages[p], x, y, sb);
            }
            sb.append("</g>");
            top += pageHeight;
        }
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" width=\""
                + width + "\" height=\"" + top + "\">");
        writer.write(sb.toString());
        writer.write("</svg>");
        writer.flush();
    }

    private void writeCells(ClippedECPage page, int left, int top, StringBuilder sb) {
        DynamicNumberList columnWidths = page.getColumnWidthDynamicPixList(RESOLUTION);
        DynamicNumberList rowHeights = page.getRowHeightDynamicPixList(RESOLUTION);
        for (Iterator it = page.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
            int x = left + sum(columnWidths, 0, cell.getColumn());
            int y = top + sum(rowHeights, 0, cell.getRow());
            int w = sum(columnWidths, cell.getColumn(), cell.getColumn() + cell.getColumnSpan());
            int h = sum(rowHeights, cell.getRow(), cell.getRow() + cell.getRowSpan());
            if (w <= 0 || h <= 0) {
                continue;
            }
            if (style.getBackground() instanceof ColorBackground) {
                sb.append("<rect x=\"").append(x).append("\" y=\"").append(y).append("\" width=\"").append(w)
                        .append("\" height=\"").append(h).append("\" fill=\"")
                        .append(color(((ColorBackground) style.getBackground()).getColor())).append("\"/>");
            }
            writeText(Style.valueToText(cell.getShowValue(), style.getFormat()), style, x, y, w, h, sb);
            writeLine(style.getBorderTop(), style.getBorderTopColor(), x, y, x + w, y, sb);
            writeLine(style.getBorderLeft(), style.getBorderLeftColor(), x, y, x, y + h, sb);
            writeLine(style.getBorderBottom(), style.getBorderBottomColor(), x, y + h, x + w, y + h, sb);
            writeLine(style.getBorderRight(), style.getBorderRightColor(), x + w, y, x + w, y + h, sb);
        }
    }

    private static void writeText(String text, Style style, int x, int y, int w, int h, StringBuilder sb) {
        if (text.length() == 0) {
            return;
        }
        FRFont font = style.getFRFont();
        String anchor = "start";
        int textX = x + style.getPaddingLeft();
        if (style.getHorizontalAlignment() == Style.CENTER) {
            anchor = "middle";
            textX = x + w / 2;
        } else if (style.getHorizontalAlignment() == Style.RIGHT) {
            anchor = "end";
            textX = x + w - style.getPaddingRight();
        }
        float size = font.getSize2D() * RESOLUTION / 72F;
        int textY = style.getVerticalAlignment() == Style.TOP ? y + Math.round(size)
                : (style.getVerticalAlignment() == Style.BOTTOM ? y + h - 2 : y + Math.round((h + size * 0.7F) / 2));
        sb.append("<text x=\"").append(textX).append("\" y=\"").append(textY).append("\" text-anchor=\"").append(anchor)
                .append("\" font-family=\"").append(CodeUtils.htmlEncode(font.getFamily())).append("\" font-size=\"").append(size)
                .append("\" fill=\"").append(color(font.getForeground())).append('"');
        if (font.isBold()) {
            sb.append(" font-weight=\"bold\"");
        }
        if (font.isItalic()) {
            sb.append(" font-style=\"italic\"");
        }
        sb.append('>').append(CodeUtils.htmlEncode(text)).append("</text>");
    }

    private static void writeLine(int line, Color color, int x1, int y1, int x2, int y2, StringBuilder sb) {
        if (line == Style.LINE_NONE) {
            return;
        }
        sb.append("<line x1=\"").append(x1).append("\" y1=\"").append(y1).append("\" x2=\"").append(x2).append("\" y2=\"")
                .append(y2).append("\" stroke=\"").append(color(color)).append("\"/>");
    }

    private static int sum(DynamicNumberList list, int from, int to) {
        int sum = 0;
        for (int i = from; i < Math.min(to, list.size()); i++) {
            sum += list.get(i);
        }
        return sum;
    }

    private static String color(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
