package com.fr.stable.script;

import com.fr.stable.FormulaProvider;

/**
 * What the calculators share.
 */
public class CalculatorProviderContext {

    /**
     * A formula (a cell's value) stands for its result; any other value for itself.
     */
    private static final ValueConverter VALUE_CONVERTER = new ValueConverter() {
        public Object result2Value(Object result) {
            return result instanceof FormulaProvider ? ((FormulaProvider) result).getResult() : result;
        }
    };

    private CalculatorProviderContext() {
    }

    public static ValueConverter getValueConverter() {
        return VALUE_CONVERTER;
    }
}
