package com.fr.privilege.authentication;

import com.fr.privilege.Authority;

/**
 * A user name and the password typed for it.
 */
public class UsernamePasswordAuthentication extends AbstractCommonAuthentication {

    public UsernamePasswordAuthentication(String username, String password) {
        super(username, password, new Authority[0]);
    }
}
