package com.fr.stable;

import java.util.regex.Pattern;

/**
 * A named parameter and its value (a value or a formula).
 */
public interface ParameterProvider {

    /**
     * A place of a parameter in a text: ${name}.
     */
    Pattern PARAMETERPATTERN = Pattern.compile("\\$\\{[^}]*\\}");

    String getName();

    Object getValue();

    void setValue(Object value);
}
