package com.fr.report.core.layer.cell;

import com.fr.report.report.ResultReport;

/**
 * An executed sheet of a large data set, built page by page as it is read.
 */
public interface LargeDataReport extends ResultReport {
}
