package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A cell that may hold a control.
 */
public interface WidgetAttrElem {

    Widget getWidget();
}
