package com.fr.stable.unit;

/**
 * A length in the pixels of old templates, 96 to the inch.
 */
public class OLDPIX extends UNIT {

    public OLDPIX(int pix) {
        super(Math.round((double) pix * FU_PER_INCH / 96));
    }
}
