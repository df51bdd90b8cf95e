package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;

import java.util.Iterator;

/**
 * The cells of a grid, each held at its top left place.
 */
public interface CellCase {

    /**
     * Adds a cell; an old cell at its place stays unless replace.
     */
    void add(CellElement cell, boolean replace);

    /**
     * @return the cell that covers the place, null for none
     */
    CellElement get(int column, int row);

    CellElement remove(int column, int row);

    void clear();

    Iterator cellIterator();

    /**
     * @return the cells whose top left place is in the row
     */
    Iterator getRow(int row);

    /**
     * @return the cells that overlap the rectangle of columns and rows
     */
    Iterator intersect(int column, int row, int width, int height);

    int getColumnCount();

    int getRowCount();
}
