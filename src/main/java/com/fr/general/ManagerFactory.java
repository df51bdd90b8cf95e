package com.fr.general;

import com.fr.base.ConfigManager;

/**
 * The configurations of the server.
 */
public class ManagerFactory {

    private ManagerFactory() {
    }

    public static ConfigManager getConfigProvider() {
        return ConfigManager.getInstance();
    }
}
