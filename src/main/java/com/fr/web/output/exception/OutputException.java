package com.fr.web.output.exception;

/**
 * A report that can not be written out.
 */
public class OutputException extends Exception {

    public OutputException(Throwable cause) {
        super(cause);
    }
}
