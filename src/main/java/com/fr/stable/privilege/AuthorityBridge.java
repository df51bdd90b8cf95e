package com.fr.stable.privilege;

/**
 * A role a user plays, known by its name.
 */
public interface AuthorityBridge {

    String getName();
}
