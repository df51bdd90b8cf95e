package com.fr.report.worksheet;

import com.fr.report.report.PageECReport;

/**
 * An executed sheet of a page report.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport {
}
