package com.fr.report.cellcase;

import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * Something that holds cells in rows and columns of known sizes.
 */
public interface CellElementCaseGetter {

    Iterator cellIterator();

    /**
     * @return the cells whose top left place is in the row
     */
    Iterator getRow(int row);

    int getColumnCount();

    int getRowCount();

    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    Iterator floatIterator();
}
