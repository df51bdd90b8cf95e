package com.fr.main.workbook;

/**
 * An executed workbook viewed by pages.
 */
public interface PageWorkBook extends ResultWorkBook {
}
