package com.fr.report.web.button.write;

import com.fr.form.ui.ToolBarButton;

/**
 * Makes again the change last taken back.
 */
public class Redo extends ToolBarButton {

    public Redo() {
        super("redo", "Redo");
    }
}
