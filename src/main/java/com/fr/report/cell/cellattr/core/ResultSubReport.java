package com.fr.report.cell.cellattr.core;

import java.io.Serializable;

/**
 * The executed sub report a cell holds: a page never repeats it.
 */
public class ResultSubReport implements Serializable {
}
