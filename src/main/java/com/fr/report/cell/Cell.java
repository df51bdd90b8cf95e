package com.fr.report.cell;

/**
 * A cell of a grid: its place, its spans and its value.
 */
public interface Cell {

    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();

    Object getValue();

    void setValue(Object value);
}
