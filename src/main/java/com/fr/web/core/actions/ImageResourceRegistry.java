package com.fr.web.core.actions;

import com.fr.base.Base64;
import com.fr.json.JSONObject;

import java.awt.Image;

/**
 * The images the pages of filled reports show for a presented value.
 */
public class ImageResourceRegistry {

    private static final ImageResourceRegistry INSTANCE = new ImageResourceRegistry();

    private ImageResourceRegistry() {
    }

    public static ImageResourceRegistry getInstance() {
        return INSTANCE;
    }

    public ImageResource add(Image image) {
        return new ImageResource(image);
    }

    /**
     * An image, given to the page as a data address.
     */
    public static class ImageResource {

        private final Image image;

        private ImageResource(Image image) {
            this.image = image;
        }

        public JSONObject toConfig() {
            return new JSONObject().put("src", "data:image/png;base64," + Base64.encode(image, "png"));
        }
    }
}
