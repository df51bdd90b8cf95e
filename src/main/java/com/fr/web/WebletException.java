package com.fr.web;

/**
 * A weblet that can not be opened.
 */
public class WebletException extends Exception {

    public WebletException(String message) {
        super(message);
    }

    public WebletException(String message, Throwable cause) {
        super(message, cause);
    }
}
