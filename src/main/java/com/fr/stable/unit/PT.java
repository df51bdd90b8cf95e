package com.fr.stable.unit;

/**
 * A length in points, 72 to the inch.
 */
public class PT extends UNIT {

    public PT(float pt) {
        super(Math.round(pt * (double) FU_PER_INCH / 72));
    }

    public static PT valueOfFU(long fu) {
        return new PT(fu * 72F / FU_PER_INCH);
    }

    public String toString() {
        return fu * 72.0 / FU_PER_INCH + "pt";
    }

    /**
     * @return the pixels of that many points at the resolution
     */
    public static double pt2pix(double pt, int resolution) {
        return pt * resolution / 72;
    }
}
