package com.fr.main.workbook;

import java.io.OutputStream;

/**
 * The executed sheets of a template viewed for analysis, which write themselves as a report file (.cpr).
 */
public interface AnalyRWorkBook extends AnalyWorkBook {

    void export(OutputStream out) throws Exception;
}
