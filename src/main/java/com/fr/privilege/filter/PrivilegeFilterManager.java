package com.fr.privilege.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the privilege check keeps of the designers' previews on the server.
 */
public class PrivilegeFilterManager {

    /**
     * The values designers sent for their previews of templates under privilege control, by key.
     */
    public static final Map<String, String> remoteWebPreview = new ConcurrentHashMap<String, String>();

    private PrivilegeFilterManager() {
    }
}
