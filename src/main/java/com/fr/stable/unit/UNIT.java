package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A length. Every unit is held as a whole number of FU: an inch is 1828800 FU, so inches,
 * points, pixels of 72, 96 and 100 dpi and millimetres are exact.
 */
public abstract class UNIT implements Comparable, Serializable {

    public static final long FU_PER_INCH = 1828800L;

    public static final FU ZERO = FU.getInstance(0);

    protected final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    public long toFU() {
        return fu;
    }

    public float toPixF(int resolution) {
        return (float) toPixD(resolution);
    }

    public double toPixD(int resolution) {
        return (double) fu * resolution / FU_PER_INCH;
    }

    public int toPixI(int resolution) {
        return (int) Math.round(toPixD(resolution));
    }

    public UNIT add(UNIT unit) {
        return FU.getInstance(fu + unit.fu);
    }

    public UNIT multiply(double times) {
        return FU.getInstance(Math.round(fu * times));
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    /**
     * @return the length in points, to two decimals
     */
    public float toPTValue4Scale2() {
        return Math.round(fu * 7200.0 / FU_PER_INCH) / 100.0F;
    }

    public int compareTo(Object o) {
        long other = ((UNIT) o).fu;
        return fu < other ? -1 : (fu == other ? 0 : 1);
    }

    public boolean equals(Object o) {
        return o instanceof UNIT && ((UNIT) o).fu == fu;
    }

    public int hashCode() {
        return (int) (fu ^ (fu >>> 32));
    }

    /**
     * @return the length in FU
     */
    public long getLen() {
        return fu;
    }
}
