package com.fr.fs.web;

/**
 * Thrown when the user may not do what the request asks.
 */
public class NoPrivilegeException extends RuntimeException {

    public NoPrivilegeException() {
        super("No privilege");
    }
}
