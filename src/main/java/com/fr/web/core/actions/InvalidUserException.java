package com.fr.web.core.actions;

/**
 * Thrown where a designer's request carries the id of no signed-in designer.
 */
public class InvalidUserException extends Exception {

    public InvalidUserException(String message) {
        super(message);
    }
}
