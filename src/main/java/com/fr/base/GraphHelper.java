package com.fr.base;

import com.fr.stable.CoreGraphHelper;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

/**
 * Helpers for drawing lines and images.
 */
public class GraphHelper {

    /**
     * Line styles of chart axes that end in an arrow: thin, medium and thick.
     */
    public static final int LINE_THIN_ARROW = 21;
    public static final int LINE_MEDIUM_ARROW = 22;
    public static final int LINE_THICK_ARROW = 23;

    private GraphHelper() {
    }

    /**
     * @return the thickness in pixels of a line style (of a border or an underline)
     */
    public static int getLineStyleSize(int lineStyle) {
        switch (lineStyle) {
            case LINE_MEDIUM_ARROW:
                return 2;
            case LINE_THICK_ARROW:
                return 3;
            default:
                return BaseUtils.getBorderWidth(lineStyle);
        }
    }

    /**
     * @return the stroke that draws a line style: its thickness, dashed or dotted where the style is
     */
    public static Stroke getStroke(int lineStyle) {
        float width = getLineStyleSize(lineStyle);
        switch (lineStyle) {
            case Style.LINE_DASH:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 3f}, 0f);
            case Style.LINE_DOT:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{1f, 2f}, 0f);
            default:
                return new BasicStroke(width);
        }
    }

    /**
     * Draws the outline of the shape in the line style; the style none draws nothing.
     */
    public static void draw(Graphics g, Shape shape, int lineStyle) {
        if (lineStyle == Style.LINE_NONE) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        g2d.setStroke(getStroke(lineStyle));
        g2d.draw(shape);
        g2d.setStroke(old);
    }

    public static void fill(Graphics2D g2d, Shape shape) {
        g2d.fill(shape);
    }

    /**
     * Draws an image into the size: layout 0 tiled, 1 at its size where the alignments place it, 2 stretched.
     */
    public static void paintImage(Graphics2D g2d, int width, int height, Image image, int layout, int hAlign, int vAlign,
                                  int imageWidth, int imageHeight) {
        int w = imageWidth < 0 ? image.getWidth(null) : imageWidth;
        int h = imageHeight < 0 ? image.getHeight(null) : imageHeight;
        if (layout == 2) {
            g2d.drawImage(image, 0, 0, width, height, null);
        } else if (layout == 0) {
            for (int x = 0; x < width; x += Math.max(1, w)) {
                for (int y = 0; y < height; y += Math.max(1, h)) {
                    g2d.drawImage(image, x, y, w, h, null);
                }
            }
        } else {
            int x = hAlign == Style.CENTER ? (width - w) / 2 : (hAlign == Style.RIGHT ? width - w : 0);
            int y = vAlign == Style.TOP ? 0 : (vAlign == Style.BOTTOM ? height - h : (height - h) / 2);
            g2d.drawImage(image, x, y, w, h, null);
        }
    }

    public static BufferedImage createBufferedImageFromImage(Image image) {
        BufferedImage buffered = CoreGraphHelper.createBufferedImage(image.getWidth(null), image.getHeight(null));
        Graphics2D g2d = buffered.createGraphics();
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();
        return buffered;
    }

    /**
     * @return the image drawn into the size in the style's image layout and alignments
     */
    public static BufferedImage createBufferedImageFromImageWithLayout(Image image, int width, int height, Style style) {
        BufferedImage buffered = CoreGraphHelper.createBufferedImage(width, height);
        Graphics2D g2d = buffered.createGraphics();
        paintImage(g2d, width, height, image, CoreGraphHelper.changeImageLayout4Draw(image, style.getImageLayout(), width, height),
                style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);
        g2d.dispose();
        return buffered;
    }
}
