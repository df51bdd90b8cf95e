package com.fr.stable;

import java.io.Serializable;

/**
 * A span of rows or columns: from (inclusive) to (exclusive).
 */
public class FT implements Serializable {

    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String toString() {
        return "[" + from + "," + to + ")";
    }
}
