package com.fr.stable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in the order they were put, and finds them by that order.
 */
public class ListMap extends LinkedHashMap {

    public ListMap() {
    }

    public ListMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * @return the value of the key at the place in the order
     */
    public Object getByIndex(int index) {
        return get(new ArrayList(keySet()).get(index));
    }

    /**
     * @return the place of the key in the order, -1 when it is not in the map
     */
    public int indexOf(Object key) {
        return new ArrayList(keySet()).indexOf(key);
    }
}
