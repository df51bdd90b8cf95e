package com.fr.form.ui;

import java.util.Map;

/**
 * A control whose values depend on other controls.
 */
public interface WidgetDependProvider {

    /**
     * @return the names of the controls it depends on, by the names its formulas use
     */
    Map getDependenceMap();
}
