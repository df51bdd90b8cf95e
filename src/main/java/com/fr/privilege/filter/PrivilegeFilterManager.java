package com.fr.privilege.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What the privilege check keeps of the designers' previews on the server.
 */
public class PrivilegeFilterManager {

    /**
     * The values designers sent for their previews of templates under privilege control, by key.
     */
    public static final Map<String, String> remoteWebPreview = Collections.synchronizedMap(new HashMap<String, String>());

    private PrivilegeFilterManager() {
    }
}
