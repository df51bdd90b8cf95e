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
}
