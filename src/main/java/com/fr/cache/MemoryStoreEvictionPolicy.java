package com.fr.cache;

/**
 * Which entries a full cache drops first: the least recently used, the least frequently used, or the first in.
 */
public class MemoryStoreEvictionPolicy {

    public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");
    public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");
    public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");

    private final String name;

    private MemoryStoreEvictionPolicy(String name) {
        this.name = name;
    }

    /**
     * @return the policy of the name, LRU for an unknown one
     */
    public static MemoryStoreEvictionPolicy fromString(String name) {
        if (LFU.name.equalsIgnoreCase(name)) {
            return LFU;
        }
        return FIFO.name.equalsIgnoreCase(name) ? FIFO : LRU;
    }

    public String toString() {
        return name;
    }
}
