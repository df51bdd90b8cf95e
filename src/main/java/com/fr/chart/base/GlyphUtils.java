package com.fr.chart.base;

import com.fr.base.DoubleDimension2D;
import com.fr.general.FRFont;
import com.fr.stable.CoreConstants;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Measures and draws the texts of charts. A text may hold several lines ("\n"); its font's size is in points
 * and is drawn at the resolution given (96 dots an inch draws a 9pt font 12 pixels high).
 */
public class GlyphUtils {

    private static final double POINTS_PER_INCH = 72.0;

    private GlyphUtils() {
    }

    /**
     * @return the font of the text attribute at the resolution
     */
    public static Font getFont(TextAttr textAttr, int resolution) {
        FRFont font = textAttr == null || textAttr.getFRFont() == null ? FRFont.getInstance() : textAttr.getFRFont();
        return font.deriveFont((float) (font.getSize2D() * resolution / POINTS_PER_INCH));
    }

    /**
     * @return the width of the widest line and the height of all lines of the text
     */
    public static Dimension2D calculateTextDimensionWithNoRotation(String text, TextAttr textAttr, int resolution) {
        if (text == null || text.length() == 0) {
            return new DoubleDimension2D(0, 0);
        }
        Font font = getFont(textAttr, resolution);
        String[] lines = text.split("\n", -1);
        double width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, font.getStringBounds(lines[i], CoreConstants.DEFAULT_FRC).getWidth());
        }
        return new DoubleDimension2D(width, lineHeight(font) * lines.length);
    }

    /**
     * @return the size of the box the text takes when turned by the text attribute's rotation
     */
    public static Dimension2D calculateTextDimensionWithRotation(String text, TextAttr textAttr, int resolution) {
        Dimension2D dim = calculateTextDimensionWithNoRotation(text, textAttr, resolution);
        int rotation = textAttr == null ? 0 : textAttr.getRotation();
        if (rotation == 0) {
            return dim;
        }
        double angle = Math.toRadians(rotation);
        double cos = Math.abs(Math.cos(angle));
        double sin = Math.abs(Math.sin(angle));
        return new DoubleDimension2D(dim.getWidth() * cos + dim.getHeight() * sin, dim.getWidth() * sin + dim.getHeight() * cos);
    }

    /**
     * Draws the text centred in the bounds, turned by the text attribute's rotation, in the colour of its font.
     */
    public static void drawStrings(Graphics g, String text, TextAttr textAttr, Rectangle2D bounds, int resolution) {
        if (text == null || text.length() == 0 || bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g.create();
        Font font = getFont(textAttr, resolution);
        FRFont frFont = textAttr == null || textAttr.getFRFont() == null ? FRFont.getInstance() : textAttr.getFRFont();
        g2d.setFont(font);
        g2d.setColor(frFont.getForeground());
        Dimension2D dim = calculateTextDimensionWithNoRotation(text, textAttr, resolution);
        g2d.translate(bounds.getCenterX(), bounds.getCenterY());
        int rotation = textAttr == null ? 0 : textAttr.getRotation();
        if (rotation != 0) {
            g2d.transform(AffineTransform.getRotateInstance(-Math.toRadians(rotation)));
        }
        String[] lines = text.split("\n", -1);
        double lineHeight = lineHeight(font);
        float ascent = font.getLineMetrics("A", CoreConstants.DEFAULT_FRC).getAscent();
        for (int i = 0; i < lines.length; i++) {
            double width = font.getStringBounds(lines[i], CoreConstants.DEFAULT_FRC).getWidth();
            g2d.drawString(lines[i], (float) (-width / 2), (float) (-dim.getHeight() / 2 + i * lineHeight + ascent));
        }
        g2d.dispose();
    }

    private static double lineHeight(Font font) {
        LineMetrics metrics = font.getLineMetrics("A", CoreConstants.DEFAULT_FRC);
        return metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
    }
}
