package com.fr.report.report;

/**
 * An executed sheet of a page report.
 */
public interface PageECReport extends ResultECReport {
}
