package com.fr.privilege.authentication;

import com.fr.privilege.Authority;

/**
 * An authentication without user name: it holds the roles another application gave the session, or none.
 */
public class FreeAuthentication extends AbstractCommonAuthentication {

    public FreeAuthentication() {
        this(new Authority[0]);
    }

    public FreeAuthentication(Authority[] authorities) {
        super(null, null, authorities);
    }
}
