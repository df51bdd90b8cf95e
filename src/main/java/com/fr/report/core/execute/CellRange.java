package com.fr.report.core.execute;

import java.util.List;

/**
 * The cells from a left column and top row to a right column and bottom row, all inclusive.
 */
public class CellRange {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public CellRange(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static Merger merger() {
        return new Merger();
    }

    /**
     * Joins ranges into the smallest range that holds them all.
     */
    public static class Merger {

        public CellRange union(List ranges) {
            CellRange result = null;
            for (int i = 0; i < ranges.size(); i++) {
                CellRange range = (CellRange) ranges.get(i);
                if (result == null) {
                    result = new CellRange(range.left, range.top, range.right, range.bottom);
                } else {
                    result.left = Math.min(result.left, range.left);
                    result.top = Math.min(result.top, range.top);
                    result.right = Math.max(result.right, range.right);
                    result.bottom = Math.max(result.bottom, range.bottom);
                }
            }
            return result;
        }
    }
}
