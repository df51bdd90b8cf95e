package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A parsed formula or a part of it.
 */
public abstract class Expression {

    public abstract Object eval(CalculatorProvider calculator) throws UtilEvalError;
}
