package com.fr.report.core.execute;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * The namespace of verifier formulas while a written sheet is checked; they read the cells of the record
 * through the engine's namespace, and no further names.
 */
public class VerifierNameSpace extends AbstractNameSpace {

    private static final VerifierNameSpace INSTANCE = new VerifierNameSpace();

    private VerifierNameSpace() {
    }

    public static VerifierNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object name, CalculatorProvider provider) {
        return null;
    }
}
