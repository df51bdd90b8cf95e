package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

/**
 * A role, by its name.
 */
public class Authority implements AuthorityBridge {

    private final String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
