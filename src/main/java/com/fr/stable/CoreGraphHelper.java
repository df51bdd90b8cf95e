package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * Helpers for images.
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }

    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * @return how the image is drawn into the size: its layout, unless the image is larger than the size and only
     * drawn at its default place, when it is stretched to the size (layout 2)
     */
    public static int changeImageLayout4Draw(java.awt.Image image, int layout, int width, int height) {
        if (layout == 1 && (image.getWidth(null) > width || image.getHeight(null) > height)) {
            return 2;
        }
        return layout;
    }
}
