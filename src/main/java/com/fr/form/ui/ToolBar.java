package com.fr.form.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of widgets, in their order.
 */
public class ToolBar {

    private final List<Widget> widgets = new ArrayList<Widget>();

    public int getWidgetSize() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }
}
