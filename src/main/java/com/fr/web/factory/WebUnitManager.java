package com.fr.web.factory;

import java.util.ArrayList;
import java.util.List;

/**
 * The script files of the web client's unit tests. This program registers none.
 */
public class WebUnitManager {

    private static final WebUnitManager INSTANCE = new WebUnitManager();

    private final List<String> files4WebUnitTest = new ArrayList<String>();

    private WebUnitManager() {
    }

    public static WebUnitManager getInstance() {
        return INSTANCE;
    }

    public List<String> getFiles4WebUnitTest() {
        return files4WebUnitTest;
    }
}
