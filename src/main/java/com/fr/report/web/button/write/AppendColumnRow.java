package com.fr.report.web.button.write;

import com.fr.form.ui.ToolBarButton;

/**
 * Appends a copy of the record of the selected cell.
 */
public class AppendColumnRow extends ToolBarButton {

    public AppendColumnRow() {
        super("appendcolumnrow", "Append_Record");
    }
}
