package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Lets a calculator resolve what another calculator resolves.
 */
public class CalculatorNameSpace extends AbstractNameSpace {

    private final Calculator calculator;

    public CalculatorNameSpace(Calculator calculator) {
        this.calculator = calculator;
    }

    public Object getVariable(Object name, CalculatorProvider provider) {
        return calculator == provider ? null : calculator.resolveVariable(name);
    }
}
