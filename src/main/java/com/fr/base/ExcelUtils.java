package com.fr.base;

/**
 * Helpers for Excel files.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * @return whether the POI library that writes Excel 2007 files (.xlsx) is there
     */
    public static boolean checkPOIJarExist() {
        try {
            Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
