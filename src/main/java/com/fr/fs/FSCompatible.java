package com.fr.fs;

import com.fr.base.FRContext;

/**
 * Brings a platform configuration of an older format up to the current one.
 */
public class FSCompatible {

    private static final FSCompatible INSTANCE = new FSCompatible();

    public static FSCompatible getInstance() {
        return INSTANCE;
    }

    /**
     * For a server without the platform's licence: its configuration keeps serving the plain platform.
     */
    public void makePlatFormCompatible() {
        FRContext.getLogger().info("Platform configuration of version " + FSConfig.getInstance().getXmlVersion() + " taken for the platform without licence");
    }

    /**
     * For a server with the platform's licence.
     */
    public void makeFSCompatible() {
        FRContext.getLogger().info("Platform configuration of version " + FSConfig.getInstance().getXmlVersion() + " taken for the licensed platform");
    }

    /**
     * Marks the configuration as of the current format.
     */
    public void makeCompatible() {
        FSConfig.getInstance().setXmlVersion(FSConfig.XML_VERSION);
    }
}
