package com.fr.general;

/**
 * The licensed features of the product. A feature works only where a licence is installed and names it;
 * no licence exists for this program, so no licence is available and no feature is supported.
 */
public class VT4FR {

    public static final VT4FR CHART_MAP = new VT4FR("CHART_MAP");

    private final String name;

    private VT4FR(String name) {
        this.name = name;
    }

    /**
     * @return whether the bytes are an installed licence; none is installed
     */
    public static boolean isLicAvailable(byte[] bytes) {
        return false;
    }

    /**
     * @return whether the licence covers this feature; none does
     */
    public boolean support() {
        return false;
    }

    public String toString() {
        return name;
    }
}
