package com.fr.stable.unit;

/**
 * A length in inches.
 */
public class INCH extends UNIT {

    public INCH(float inch) {
        super(Math.round(inch * (double) FU_PER_INCH));
    }

    public String toString() {
        return fu / (double) FU_PER_INCH + "in";
    }
}
