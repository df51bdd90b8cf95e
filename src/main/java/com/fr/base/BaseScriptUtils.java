package com.fr.base;

import com.fr.parser.FormulaParser;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What formulas depend on.
 */
public class BaseScriptUtils {

    private BaseScriptUtils() {
    }

    /**
     * @return the names of the parameters ($name) that the formula uses, each once; none when it can't be read
     */
    public static String[] getDependenceByFormula(String formula) {
        List names = new ArrayList();
        try {
            Expression expression = FormulaParser.parse(formula);
            List parts = new ArrayList();
            if (expression != null) {
                expression.traverse(parts);
            }
            for (Iterator it = parts.iterator(); it.hasNext(); ) {
                Object part = it.next();
                if (part instanceof FormulaParser.Name && ((FormulaParser.Name) part).isParameter()
                        && !names.contains(((FormulaParser.Name) part).getName())) {
                    names.add(((FormulaParser.Name) part).getName());
                }
            }
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * @return the names of the parameters
     */
    public static String[] getDependenceByParameter(ParameterProvider[] parameters) {
        String[] names = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            names[i] = parameters[i].getName();
        }
        return names;
    }
}
