package com.fr.stable.script;

/**
 * Gives values to the names and atoms (cell ranges, data set calls...) of formulas.
 */
public interface NameSpace {

    /**
     * @param name a String or an Atom
     * @return its value, null when this namespace doesn't know it
     */
    Object getVariable(Object name, CalculatorProvider calculator);
}
