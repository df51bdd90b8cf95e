package com.fr.file;

/**
 * Settings of the server that adjust its exports.
 */
public class CustomConfigManager {

    private static final CustomConfigManager INSTANCE = new CustomConfigManager();

    /**
     * Excel measures a column in 1/256 of the width of a character, 7 pixels wide in its default font.
     */
    private float excelAdjustWidth = 256F / 7F;
    /**
     * Excel measures a row in 1/20 of a point.
     */
    private float excelAdjustHeight = 20F;

    public static CustomConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the Excel width of a column a pixel wide
     */
    public float getExcelAdjustWidth() {
        return excelAdjustWidth;
    }

    /**
     * @return the Excel height of a row a point high
     */
    public float getExcelAdjustHeight() {
        return excelAdjustHeight;
    }
}
