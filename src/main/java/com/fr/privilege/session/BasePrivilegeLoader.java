package com.fr.privilege.session;

/**
 * The privilege information of a logged-in user: his name and his roles.
 */
public class BasePrivilegeLoader {

    private final String username;
    private final String[] authorities;

    public BasePrivilegeLoader(String username, String[] authorities) {
        this.username = username;
        this.authorities = authorities;
    }
}
