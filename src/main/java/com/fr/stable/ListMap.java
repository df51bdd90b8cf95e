package com.fr.stable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in the order they were put, and finds them by that order.
 */
public class ListMap extends LinkedHashMap {

    /**
     * @return the place of the key in the order, -1 when it is not in the map
     */
    public int indexOf(Object key) {
        return new ArrayList(keySet()).indexOf(key);
    }
}
