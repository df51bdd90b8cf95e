package com.fr.base;

import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The widths of columns or heights of rows: an index without its own value has the default value.
 */
public class DynamicUnitList implements Serializable, Cloneable {

    private UNIT defaultValue;
    private List<UNIT> list = new ArrayList<UNIT>();

    public DynamicUnitList(UNIT defaultValue, int size) {
        this.defaultValue = defaultValue;
        for (int i = 0; i < size; i++) {
            list.add(null);
        }
    }

    public UNIT get(int index) {
        UNIT value = index < list.size() ? list.get(index) : null;
        return value == null ? defaultValue : value;
    }

    public void set(int index, UNIT value) {
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    public int size() {
        return list.size();
    }

    public void remove(int index) {
        if (index < list.size()) {
            list.remove(index);
        }
    }

    /**
     * @return the sum of the values from (inclusive) to (exclusive)
     */
    public UNIT getRangeValue(int from, int to) {
        UNIT sum = UNIT.ZERO;
        for (int i = from; i < to; i++) {
            sum = sum.add(get(i));
        }
        return sum;
    }

    public UNIT getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    public DynamicPixList toDynamicPixList() {
        return new DynamicPixList(this);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList cloned = (DynamicUnitList) super.clone();
        cloned.list = new ArrayList<UNIT>(list);
        return cloned;
    }
}
