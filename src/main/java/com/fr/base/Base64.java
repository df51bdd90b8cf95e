package com.fr.base;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Images as Base64 text.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @return the image written in the format (png, …), as Base64
     */
    public static String encode(Image image, String format) {
        BufferedImage buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        buffered.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(buffered, format, out)) {
                BufferedImage rgb = new BufferedImage(buffered.getWidth(), buffered.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.getGraphics().drawImage(buffered, 0, 0, null);
                out.reset();
                if (!ImageIO.write(rgb, format, out)) {
                    throw new IOException("No image writer for format: " + format);
                }
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
