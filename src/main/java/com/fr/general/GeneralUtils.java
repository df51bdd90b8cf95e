package com.fr.general;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Helpers for values and images.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Writes the image in the format (png, jpg…).
     */
    public static void writeImage(BufferedImage image, String format, OutputStream out) throws IOException {
        ImageIO.write(image, format, out);
    }
}
