package com.fr.fs;

/**
 * A part that plugs into the platform (the schedule, for one): its client files and texts, and what it does on start and stop.
 */
public interface FSPlate {

    String[] getPlateJavaScriptFiles4WebClient();

    String[] getPlateCssFiles4WebClient();

    String getLocaleFile();

    void initData();

    /**
     * @return the object of the plate's privilege of that id
     */
    Object createPrivilegeObject(long id);

    /**
     * @return the class of the plate's privilege objects
     */
    Class getRelationClass();

    void release();
}
