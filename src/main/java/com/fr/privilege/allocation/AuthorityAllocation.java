package com.fr.privilege.allocation;

import com.fr.privilege.Authority;

/**
 * A role with what it is given.
 */
public class AuthorityAllocation {

    private final Authority authority;
    private final Allocation allocation;

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }
}
