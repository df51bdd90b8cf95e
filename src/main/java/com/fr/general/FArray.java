package com.fr.general;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An array value of formulas: the values of a cell range or of an expanded cell.
 */
public class FArray implements Iterable {

    private final List list;

    public FArray() {
        this.list = new ArrayList();
    }

    public FArray(Object[] array) {
        this.list = new ArrayList(Arrays.asList(array));
    }

    public FArray(Collection collection) {
        this.list = new ArrayList(collection);
    }

    public int length() {
        return list.size();
    }

    public Object elementAt(int index) {
        return list.get(index);
    }

    public void add(Object value) {
        list.add(value);
    }

    public void simpleAdd(Object value) {
        add(value);
    }

    public Iterator iterator() {
        return list.iterator();
    }

    public boolean equals(Object o) {
        return o instanceof FArray && list.equals(((FArray) o).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public String toString() {
        return list.toString();
    }

    public List toList() {
        return new ArrayList(list);
    }

    public Object[] asObjects() {
        return list.toArray();
    }
}
