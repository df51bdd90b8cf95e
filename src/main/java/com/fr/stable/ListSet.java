package com.fr.stable;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A set that keeps its elements in the order they were first added and gives them by index.
 */
public class ListSet extends AbstractSet {

    private final List list = new ArrayList();
    private final Set set = new HashSet();

    public boolean add(Object o) {
        if (!set.add(o)) {
            return false;
        }
        list.add(o);
        return true;
    }

    public Object get(int index) {
        return list.get(index);
    }

    public Iterator iterator() {
        final Iterator it = list.iterator();
        return new Iterator() {
            private Object last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                last = it.next();
                return last;
            }

            public void remove() {
                it.remove();
                set.remove(last);
            }
        };
    }

    public int size() {
        return list.size();
    }
}
