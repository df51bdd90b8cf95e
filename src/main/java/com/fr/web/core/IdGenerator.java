package com.fr.web.core;

/**
 * Numbers the nodes of a tree the page builds: 1, 2, 3...
 */
public class IdGenerator {

    private int id;

    public int generateId() {
        return ++id;
    }
}
