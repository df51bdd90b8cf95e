package com.fr.write;

/**
 * A change of a filled report that can not be made.
 */
public class WriteException extends Exception {

    public WriteException(String message) {
        super(message);
    }
}
