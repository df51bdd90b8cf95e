package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * What the namespaces and the parsed expressions see of a calculator.
 */
public interface CalculatorProvider {

    /**
     * Evaluates a statement, written with or without a leading "=".
     */
    Object eval(String statement) throws UtilEvalError;

    /**
     * Evaluates a statement, written with or without a leading "=".
     */
    Object evalValue(String statement) throws UtilEvalError;

    /**
     * @return the value of a name or an atom, null when nothing defines it
     */
    Object resolveVariable(Object name);

    Object getAttribute(Object key);

    /**
     * @return the statement rewritten for the cell by the calculator's ExTool, null when it can't be read
     */
    String exStatement(ColumnRow columnRow, String statement);
}
