package com.fr.report.module;

/**
 * Makes the reportlets of paths that are not templates of the reportlets folder (the saved results of a
 * plate). The engine keeps those the plates register; it reads no saved results, so it asks none of them.
 */
public interface ReportletGenerator {
}
