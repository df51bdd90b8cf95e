package com.fr.report.core.impl;

/**
 * A sheet whose rows grow to fit the text of the cells that shrink to fit.
 */
public interface ShrinkToFitReport {

    void shrinkTOFit();
}
