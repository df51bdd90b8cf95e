package com.fr.stable.unit;

/**
 * The default sizes of rows and columns.
 */
public class UNITConstants {

    /** 19 pixels at 96 dpi. */
    public static final UNIT DEFAULT_ROW_HEIGHT = new OLDPIX(19);

    /** 72 pixels at 96 dpi. */
    public static final UNIT DEFAULT_COL_WIDTH = new OLDPIX(72);

    private UNITConstants() {
    }
}
