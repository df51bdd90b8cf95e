package com.fr.report.web.button.write;

import com.fr.form.ui.ToolBarButton;

/**
 * Brings the filled report back to the values it was packed with.
 */
public class Clear extends ToolBarButton {

    public Clear() {
        super("clear", "Clear");
    }
}
