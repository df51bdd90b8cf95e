package com.fr.report.core;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Measures and paints the content of cells.
 */
public class PaintUtils {

    private static final int RESOLUTION = 96;

    private PaintUtils() {
    }

    private static FontMetrics metrics(Font font) {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        try {
            return g2d.getFontMetrics(font);
        } finally {
            g2d.dispose();
        }
    }

    private static String text(CellElement cell) {
        return Style.valueToText(cell.getShowValue(), cell.getStyle().getFormat());
    }

    /**
     * @return the width the cell's text takes on one line, with its padding
     */
    public static UNIT getPreferredWidth(CellElement cell, UNIT height) {
        Style style = cell.getStyle();
        int width = metrics(style.getFRFont()).stringWidth(text(cell)) + style.getPaddingLeft() + style.getPaddingRight();
        return FU.valueOfPix(width, RESOLUTION);
    }

    /**
     * @return the height the cell's text takes when it wraps in the width
     */
    public static UNIT getPreferredHeight(CellElement cell, UNIT width, int resolution) {
        Style style = cell.getStyle();
        FontMetrics fm = metrics(style.getFRFont());
        int lineWidth = Math.max(1, width.toPixI(resolution) - style.getPaddingLeft() - style.getPaddingRight());
        String text = text(cell);
        int lines = 0;
        String[] paragraphs = text.split("\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            int paragraphWidth = fm.stringWidth(paragraphs[i]);
            lines += style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT ? Math.max(1, (paragraphWidth + lineWidth - 1) / lineWidth) : 1;
        }
        return FU.valueOfPix(lines * fm.getHeight() + 2, resolution);
    }

    /**
     * @return the part of a text value a page holds when the page cuts the cell across its height:
     * the lines of the text that fall in the part
     */
    public static Object clipBlockValue(Object value, Style style, Rectangle cellRect, Rectangle partRect, int resolution) {
        String text = Style.valueToText(value, style.getFormat());
        FontMetrics fm = metrics(style.getFRFont());
        String[] lines = text.split("\n", -1);
        int lineHeight = Math.max(1, fm.getHeight());
        int first = Math.max(0, -cellRect.y / lineHeight);
        int last = Math.min(lines.length, first + Math.max(1, partRect.height / lineHeight));
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < last; i++) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    /**
     * Paints HTML text of a cell: its tags are dropped and the text painted in the style.
     */
    public static void paintHTMLContent(Graphics2D g2d, String html, int resolution, Style style, Rectangle cellRect, Rectangle partRect) {
        Style.paintContent(g2d, html.replaceAll("<[^>]*>", ""), resolution, style, cellRect, partRect);
    }

    /**
     * Puts a painter's value into the tag as an image of the size.
     */
    public static void paintTag(Painter painter, Repository repository, int width, int height, Style style, Tag tag) {
        Image image = CellUtils.value2Image(painter, repository.getResolution(), style, width, height);
        tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, new Dimension(width, height), repository));
    }

    /**
     * @return HTML text drawn into an image of the rectangle's size: its tags dropped, its lines kept
     */
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle rect, int x, int y) {
        BufferedImage image = CoreGraphHelper.createBufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        Style style = Style.DEFAULT_STYLE;
        FontMetrics fm = g2d.getFontMetrics(style.getFRFont());
        String[] lines = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            Style.paintCellStyleString(g2d, x, y + i * fm.getHeight(), lines[i], style, rect.width);
        }
        g2d.dispose();
        return image;
    }
}
