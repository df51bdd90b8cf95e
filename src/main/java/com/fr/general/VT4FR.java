package com.fr.general;

/**
 * The features of the product that a licence opens. No licence exists here: none is available and no
 * feature is supported.
 */
public class VT4FR {

    public static final VT4FR OFFLINE_WRITE = new VT4FR("OFFLINE_WRITE");
    public static final VT4FR MOBILE_SHOW = new VT4FR("MOBILE_SHOW");
    public static final VT4FR FLASH_PRINT = new VT4FR("FLASH_PRINT");
    public static final VT4FR ESSBASE = new VT4FR("ESSBASE");
    public static final VT4FR SCHEDULE = new VT4FR("SCHEDULE");
    public static final VT4FR CHART_MAP = new VT4FR("CHART_MAP");

    private final String name;

    private VT4FR(String name) {
        this.name = name;
    }

    /**
     * @param bytes the licence file
     * @return false: there is no licence
     */
    public static boolean isLicAvailable(byte[] bytes) {
        return false;
    }

    /**
     * @return false: no licence opens the feature
     */
    public boolean support() {
        return false;
    }

    public String toString() {
        return name;
    }
}
