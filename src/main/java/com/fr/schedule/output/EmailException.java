package com.fr.schedule.output;

/**
 * A mail that could not be sent.
 */
public class EmailException extends Exception {

    public EmailException(String message, Throwable cause) {
        super(message, cause);
    }
}
