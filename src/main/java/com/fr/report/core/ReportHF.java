package com.fr.report.core;

import com.fr.page.ReportHFProvider;

/**
 * A header or footer of a sheet, as a template sets it.
 */
public abstract class ReportHF implements ReportHFProvider {
}
