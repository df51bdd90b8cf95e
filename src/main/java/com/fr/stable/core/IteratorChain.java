package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over several iterators, one after the other.
 */
public class IteratorChain implements Iterator {

    private final Iterator[] iterators;
    private int current = 0;
    private int lastUsed = 0;

    public IteratorChain(Iterator[] iterators) {
        this.iterators = iterators;
    }

    public boolean hasNext() {
        while (current < iterators.length) {
            if (iterators[current].hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        lastUsed = current;
        return iterators[lastUsed].next();
    }

    public void remove() {
        iterators[lastUsed].remove();
    }
}
