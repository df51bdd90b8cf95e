package com.fr.stable.script;

import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A parsed formula or a part of it.
 */
public abstract class Expression {

    public abstract Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * Adds this expression, then the expressions it is made of, in the order written.
     */
    public void traverse(List parts) {
        parts.add(this);
    }

    /**
     * Adds the cells and ranges of other sheets (SheetIntervalLiteral) that the expression holds.
     */
    public void trav4HuntSIL(List list) {
        List parts = new ArrayList();
        traverse(parts);
        for (Iterator it = parts.iterator(); it.hasNext(); ) {
            Object part = it.next();
            if (part instanceof SheetIntervalLiteral) {
                list.add(part);
            }
        }
    }
}
