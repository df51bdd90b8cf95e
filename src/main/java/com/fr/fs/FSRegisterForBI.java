package com.fr.fs;

/**
 * The licence of the platform's licensed features. No licence exists in this program: they are refused.
 */
public class FSRegisterForBI {

    private FSRegisterForBI() {
    }

    public static boolean isSupportFS() {
        return false;
    }
}
