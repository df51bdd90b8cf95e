package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The roles of the privileges, each by its name with what it is given, and the ids of the roles as they were read.
 */
public class AuthorityControlFilter {

    final Map<String, AuthorityAllocation> allocations = new LinkedHashMap<String, AuthorityAllocation>();
    final Map<String, Long> ids = new HashMap<String, Long>();
}
