package com.fr.privilege.providers;

import com.fr.privilege.Authentication;

/**
 * Proves authentications.
 */
public interface AuthenticationProvider {

    /**
     * Sets the authentication authenticated, and its roles, when it proves right.
     *
     * @return whether it proved right
     */
    boolean authenticate(Authentication authentication) throws Exception;
}
