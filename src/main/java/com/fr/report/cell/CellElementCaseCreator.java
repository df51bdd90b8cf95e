package com.fr.report.cell;

/**
 * What makes the new cells of a sheet.
 */
public interface CellElementCaseCreator {
}
