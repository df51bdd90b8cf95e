package com.fr.stable;

/**
 * Limits of the export formats.
 */
public class ExportConstants {

    public static final int MAX_COLS_2007 = 16384;
    public static final int MAX_ROWS_2007 = 1048576;

    private ExportConstants() {
    }
}
