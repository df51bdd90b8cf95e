package com.fr.stable.fun;

/**
 * A plug-in's page for the requests that must log in first.
 */
public interface NoPrivilegeDirector {

    String getDirection();
}
