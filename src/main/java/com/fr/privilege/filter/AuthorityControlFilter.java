package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The roles of the privileges, each by its name with what it is given.
 */
public class AuthorityControlFilter {

    final Map<String, AuthorityAllocation> allocations = new LinkedHashMap<String, AuthorityAllocation>();
}
