package com.fr.privilege.allocation;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a role is given: the data connections it may use.
 */
public class Allocation {

    private final Set<String> dsPrivilege = new LinkedHashSet<String>();

    /**
     * @return the names of the data connections the role may use
     */
    public Set<String> getDSPrivilege() {
        return dsPrivilege;
    }
}
