package com.fr.stable;

import com.fr.general.VT4FR;

/**
 * The licence of the server. No licence exists here: none is read, and no soft lock is made of it.
 */
public class LicUtils {

    private LicUtils() {
    }

    /**
     * @return whether the licence is a temporary one: there is no licence
     */
    public static boolean isTempLic() {
        return false;
    }

    /**
     * @return the licence file as a text; refused, as no licence is available
     */
    public static String getLicAsStr() {
        byte[] bytes = StableUtils.getBytes();
        if (!VT4FR.isLicAvailable(bytes)) {
            throw new IllegalStateException("No licence is available");
        }
        return new String(bytes);
    }

    /**
     * @return the soft lock that binds the licence to this machine; refused, as no licence is available
     */
    public static String getSoftLockContent(String licence) {
        throw new IllegalStateException("No licence is available");
    }
}
