package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * @return the parameters the ${..} places of the text name (a place holding a formula, the $names it uses), with
     * no values; each once when distinct
     */
    public static Parameter[] analyze4Parameters(String text, boolean distinct) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        List<String> names = new ArrayList<String>();
        Matcher matcher = Pattern.compile("\\$\\{([^}]*)\\}").matcher(text == null ? "" : text);
        while (matcher.find()) {
            String place = matcher.group(1).trim();
            String[] used = place.matches("[\\w.]+") ? new String[]{place} : BaseScriptUtils.getDependenceByFormula(place);
            for (int i = 0; i < used.length; i++) {
                if (!distinct || !names.contains(used[i])) {
                    names.add(used[i]);
                    parameters.add(new Parameter(used[i], null));
                }
            }
        }
        return parameters.toArray(new Parameter[parameters.size()]);
    }
}
