package com.fr.stable.unit;

/**
 * A length in FU, the unit all others are held in.
 */
public class FU extends UNIT {

    private FU(long fu) {
        super(fu);
    }

    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    /**
     * @return the length of that many pixels at the resolution
     */
    public static FU valueOfPix(int pix, int resolution) {
        return new FU(Math.round((double) pix * FU_PER_INCH / resolution));
    }

    public String toString() {
        return fu + "FU";
    }
}
