package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Cells by row, and in a row by column.
 */
public class DefaultCellCase implements CellCase, Serializable, Cloneable {

    private List<TreeMap<Integer, CellElement>> rows = new ArrayList<TreeMap<Integer, CellElement>>();
    private int maxRowSpan = 1;
    private int maxColumnSpan = 1;

    public void add(CellElement cell, boolean replace) {
        int r = cell.getRow();
        while (rows.size() <= r) {
            rows.add(null);
        }
        TreeMap<Integer, CellElement> row = rows.get(r);
        if (row == null) {
            row = new TreeMap<Integer, CellElement>();
            rows.set(r, row);
        }
        Integer c = Integer.valueOf(cell.getColumn());
        if (replace || !row.containsKey(c)) {
            row.put(c, cell);
        }
        maxRowSpan = Math.max(maxRowSpan, cell.getRowSpan());
        maxColumnSpan = Math.max(maxColumnSpan, cell.getColumnSpan());
    }

    public CellElement get(int column, int row) {
        Iterator it = intersect(column, row, 1, 1);
        return it.hasNext() ? (CellElement) it.next() : null;
    }

    public CellElement remove(int column, int row) {
        if (row < 0 || row >= rows.size() || rows.get(row) == null) {
            return null;
        }
        return rows.get(row).remove(Integer.valueOf(column));
    }

    public void clear() {
        rows.clear();
    }

    public Iterator cellIterator() {
        List<CellElement> all = new ArrayList<CellElement>();
        for (int r = 0; r < rows.size(); r++) {
            if (rows.get(r) != null) {
                all.addAll(rows.get(r).values());
            }
        }
        return all.iterator();
    }

    public Iterator getRow(int row) {
        if (row < 0 || row >= rows.size() || rows.get(row) == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        return new ArrayList<CellElement>(rows.get(row).values()).iterator();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        List<CellElement> result = new ArrayList<CellElement>();
        int lastRow = Math.min(row + height, rows.size());
        for (int r = Math.max(0, row - maxRowSpan + 1); r < lastRow; r++) {
            TreeMap<Integer, CellElement> cells = rows.get(r);
            if (cells == null) {
                continue;
            }
            int fromColumn = Math.max(0, column - maxColumnSpan + 1);
            for (CellElement cell : cells.subMap(Integer.valueOf(fromColumn), Integer.valueOf(column + width)).values()) {
                if (cell.getRow() + cell.getRowSpan() > row && cell.getColumn() + cell.getColumnSpan() > column) {
                    result.add(cell);
                }
            }
        }
        return result.iterator();
    }

    public int getColumnCount() {
        int count = 0;
        for (int r = 0; r < rows.size(); r++) {
            if (rows.get(r) != null) {
                for (CellElement cell : rows.get(r).values()) {
                    count = Math.max(count, cell.getColumn() + cell.getColumnSpan());
                }
            }
        }
        return count;
    }

    public int getRowCount() {
        int count = 0;
        for (int r = 0; r < rows.size(); r++) {
            if (rows.get(r) != null) {
                for (CellElement cell : rows.get(r).values()) {
                    count = Math.max(count, cell.getRow() + cell.getRowSpan());
                }
            }
        }
        return count;
    }
}
