package com.fr.stable;

/**
 * A named parameter and its value (a value or a formula).
 */
public interface ParameterProvider {

    String getName();

    Object getValue();

    void setValue(Object value);
}
