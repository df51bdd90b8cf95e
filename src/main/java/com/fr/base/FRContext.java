package com.fr.base;

import com.fr.general.FRLogger;

import java.util.Locale;

/**
 * The context of the running server: its environment, log and locale.
 */
public class FRContext {

    private static Env currentEnv;

    private FRContext() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    public static void setCurrentEnv(Env env) {
        currentEnv = env;
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * @return the name of the company the licence is for; there is no licence in this program
     */
    public static String getCompanyName() {
        return "";
    }
}
