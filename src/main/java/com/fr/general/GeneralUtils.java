package com.fr.general;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * General helpers.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * @return the object's text, empty for null
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Writes the image in the format (png, jpg…).
     */
    public static void writeImage(BufferedImage image, String format, OutputStream out) throws IOException {
        ImageIO.write(image, format, out);
    }
}
