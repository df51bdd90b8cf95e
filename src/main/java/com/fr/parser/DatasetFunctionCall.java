package com.fr.parser;

import com.fr.stable.StableUtils;
import com.fr.stable.script.Atom;
import com.fr.stable.script.Expression;

/**
 * A call of a data set's function, written ds1.select(name) or ds1.select(name, age > 30).
 * The namespace that knows the data set gives its value; each argument's text is the text
 * written in the formula (a column name), and it can be evaluated row by row.
 */
public class DatasetFunctionCall extends Atom {

    private final String sourceName;
    private final String fnName;
    private final Expression[] arguments;

    public DatasetFunctionCall(String sourceName, String fnName, Expression[] arguments) {
        this.sourceName = sourceName;
        this.fnName = fnName;
        this.arguments = arguments;
    }

    /**
     * @return the name of the data set
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * @return the name of the function: select, group, value...
     */
    public String getFnName() {
        return fnName;
    }

    public Expression[] getArguments() {
        return arguments;
    }

    public String toString() {
        return sourceName + "." + fnName + "(" + StableUtils.join(arguments, ", ") + ")";
    }
}
