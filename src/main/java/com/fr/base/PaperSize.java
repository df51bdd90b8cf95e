package com.fr.base;

import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The size of a paper, upright.
 */
public class PaperSize implements Serializable {

    /** A4: 210 x 297 mm. */
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new INCH(8.27F), new INCH(11.69F));

    private final UNIT width;
    private final UNIT height;

    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }
}
