package com.fr.stable.js;

/**
 * A value that is the value of the control of the name.
 */
public class WidgetName {

    private final String name;

    public WidgetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
