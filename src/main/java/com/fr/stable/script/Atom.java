package com.fr.stable.script;

import com.fr.stable.Primitive;

/**
 * A part of a formula whose value the namespaces give: a cell range, a data set call...
 * The atom itself is handed to them; none answering gives Primitive.NULL.
 */
public abstract class Atom extends Expression {

    public Object eval(CalculatorProvider calculator) {
        Object value = calculator.resolveVariable(this);
        return value == null ? Primitive.NULL : value;
    }
}
