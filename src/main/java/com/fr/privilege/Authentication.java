package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

/**
 * Who asks, with what proves it, and whether it was proved.
 */
public interface Authentication {

    /**
     * @return the user name, null when the user gives none
     */
    Object getPrincipal();

    Object getCredentials();

    boolean isAuthenticated();

    void setAuthenticated(boolean authenticated);

    /**
     * @return the roles of the user
     */
    AuthorityBridge[] getAuthorities();

    /**
     * @return whether the super manager proved to be himself
     */
    boolean isRoot();
}
