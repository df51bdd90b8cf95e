package com.fr.base;

import com.fr.stable.StableUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.usermodel.DateUtil;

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

    /**
     * Refuses to go on without the POI library that reads Excel 2007 files (.xlsx).
     */
    public static void checkPOI() {
        if (!checkPOIJarExist()) {
            throw new IllegalStateException("The POI library that reads Excel 2007 files is missing");
        }
    }

    /**
     * @return the value of the cell: a text, a date, a number, a boolean, a Formula, the error code as text, or ""
     */
    public static Object getHSSFCellValue(HSSFCell cell) {
        switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_STRING:
                return cell.getStringCellValue();
            case HSSFCell.CELL_TYPE_NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                return StableUtils.string2Number(StableUtils.convertNumberStringToString(new Double(cell.getNumericCellValue()), true));
            case HSSFCell.CELL_TYPE_BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            case HSSFCell.CELL_TYPE_FORMULA:
                return new Formula(cell.getCellFormula());
            case HSSFCell.CELL_TYPE_ERROR:
                return "" + cell.getErrorCellValue();
            default:
                return "";
        }
    }
}
