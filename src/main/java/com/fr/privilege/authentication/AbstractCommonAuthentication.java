package com.fr.privilege.authentication;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * An authentication that a provider proves, setting the user's roles.
 */
public abstract class AbstractCommonAuthentication implements Authentication {

    private final Object principal;
    private final Object credentials;
    private Authority[] authorities;
    private boolean authenticated;

    protected AbstractCommonAuthentication(Object principal, Object credentials, Authority[] authorities) {
        this.principal = principal;
        this.credentials = credentials;
        this.authorities = authorities;
    }

    public Object getPrincipal() {
        return principal;
    }

    public Object getCredentials() {
        return credentials;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public AuthorityBridge[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(Authority[] authorities) {
        this.authorities = authorities;
    }

    public boolean isRoot() {
        return authenticated && principal != null && ComparatorUtils.equals(principal, PrivilegeManager.getInstance().getRootManagerName());
    }
}
