package com.fr.general;

import com.fr.base.Formula;
import com.fr.script.Calculator;

import java.util.List;

/**
 * General helpers.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * @return the object's text, empty for null
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Adds a formula to the sequence in which the formulas of a report element are evaluated; null adds nothing.
     */
    public static void dealBuidExecuteSequence(Formula formula, List sequence, Calculator calculator) {
        if (formula != null) {
            sequence.add(formula);
        }
    }
}
