package com.fr.script;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the names and formulas of templates and reports.
 * The variables saved for the current thread (the request being served) are seen by every calculator.
 */
public class Calculator {

    private static final ThreadLocal<Map> savedVariables = new ThreadLocal<Map>() {
        protected Map initialValue() {
            return new HashMap();
        }
    };

    protected Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public static void setThreadSavedParameter(String name, Object value) {
        savedVariables.get().put(name, value);
    }

    public static Object getSavedVariables() {
        return savedVariables.get();
    }

    /**
     * Forgets the variables saved for the current thread.
     */
    public static void clearThreadSavedParameters() {
        savedVariables.get().clear();
    }

    /**
     * @return the value of the name, null when nothing defines it
     */
    public Object resolveVariable(Object name) {
        return savedVariables.get().get(name);
    }
}
