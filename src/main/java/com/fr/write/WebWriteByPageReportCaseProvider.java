package com.fr.write;

/**
 * A page of a filled report, as the registry names it ("WebWriteByPageReportCase").
 */
public interface WebWriteByPageReportCaseProvider {
}
