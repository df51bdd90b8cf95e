package com.fr.report.web.button.write;

import com.fr.form.ui.ToolBarButton;

/**
 * Takes back the last change of the filled report.
 */
public class Undo extends ToolBarButton {

    public Undo() {
        super("undo", "Undo");
    }
}
