package com.fr.remote.module;

import com.fr.privilege.providers.AuthenticationProvider;

/**
 * What proves the logins of designers that work on this server remotely.
 */
public class RemoteDesignUserAuthorityProvider {

    private static AuthenticationProvider authentication;

    private RemoteDesignUserAuthorityProvider() {
    }

    public static void setAuthentication(AuthenticationProvider provider) {
        authentication = provider;
    }

    public static AuthenticationProvider getAuthentication() {
        return authentication;
    }
}
