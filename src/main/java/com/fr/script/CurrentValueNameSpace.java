package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Answers $$$, the current value, with a given value.
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private final Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        return "$$$".equals(name) ? value : null;
    }
}
