package com.fr.base;

import java.io.Serializable;

/**
 * The widths or heights of a DynamicUnitList in pixels; a range is the sum of the pixels of its items,
 * so that the cells of a table add up to the table.
 */
public class DynamicPixList implements Serializable {

    private final DynamicUnitList units;

    DynamicPixList(DynamicUnitList units) {
        this.units = units;
    }

    public int getElementSize() {
        return units.size();
    }

    /**
     * @return the size of the item in FU
     */
    public long getElement(int index) {
        return units.get(index).toFU();
    }

    public int get(int index, int resolution) {
        return units.get(index).toPixI(resolution);
    }

    public int getRangeValue(int from, int to, int resolution) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += get(i, resolution);
        }
        return sum;
    }

    public int getRangeValueFromZero(int to, int resolution) {
        return getRangeValue(0, to, resolution);
    }
}
