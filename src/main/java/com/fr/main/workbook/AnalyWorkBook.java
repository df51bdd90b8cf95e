package com.fr.main.workbook;

/**
 * An executed workbook viewed for analysis. The engine has no analysis view, so none is made.
 */
public interface AnalyWorkBook extends ResultWorkBook {
}
