package com.fr.web.core;

/**
 * An action chosen by the request's cmd parameter.
 */
public interface AcceptCMD {

    String getCMD();
}
