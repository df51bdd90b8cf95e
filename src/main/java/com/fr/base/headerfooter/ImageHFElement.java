package com.fr.base.headerfooter;

import java.awt.Image;

/**
 * An image in a header or footer.
 */
public class ImageHFElement {

    private final Image image;

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
