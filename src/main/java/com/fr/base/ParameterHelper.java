package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

/**
 * Parameters in texts.
 */
public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * @return the text with its ${formula} places filled, the parameters known by name
     */
    public static String analyze4Templatee(String text, ParameterProvider[] parameters) {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        return TemplateUtils.renderTpl(calculator, text);
    }
}
