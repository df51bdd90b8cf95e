package com.fr.base;

import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers parameters by name, in any case (a formula writes them $name, see Calculator).
 * A value that is a formula is evaluated when asked for.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map parameters = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    private ParameterMapNameSpace() {
    }

    public static ParameterMapNameSpace create(Map map) {
        ParameterMapNameSpace nameSpace = new ParameterMapNameSpace();
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() != null) {
                    nameSpace.parameters.put(entry.getKey().toString(), entry.getValue());
                }
            }
        }
        return nameSpace;
    }

    public static ParameterMapNameSpace create(ParameterProvider[] providers) {
        ParameterMapNameSpace nameSpace = new ParameterMapNameSpace();
        for (int i = 0; providers != null && i < providers.length; i++) {
            if (providers[i] != null && providers[i].getName() != null) {
                nameSpace.parameters.put(providers[i].getName(), providers[i].getValue());
            }
        }
        return nameSpace;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (!(name instanceof String)) {
            return null;
        }
        Object value = parameters.get(name);
        if (value instanceof FormulaProvider) {
            try {
                return calculator.evalValue(((FormulaProvider) value).getContent());
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return value;
    }
}
