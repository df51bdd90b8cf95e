package com.fr.base;

import com.fr.stable.CoreGraphHelper;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * Helpers for drawing lines and images.
 */
public class GraphHelper {

    private GraphHelper() {
    }

    /**
     * @return the thickness in pixels of a line style (of a border or an underline)
     */
    public static int getLineStyleSize(int lineStyle) {
        return BaseUtils.getBorderWidth(lineStyle);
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
