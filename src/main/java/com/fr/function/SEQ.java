package com.fr.function;

/**
 * The sequence numbers formulas give; their counters are kept in the calculator under SEQMAP, which a new
 * calculation of a sheet clears.
 */
public class SEQ {

    public static final String SEQMAP = "SEQMAP";

    private SEQ() {
    }
}
