package com.fr.report.web.button.write;

import com.fr.form.ui.ToolBarButton;

/**
 * Deletes the record of the selected cell.
 */
public class DeleteColumnRow extends ToolBarButton {

    public DeleteColumnRow() {
        super("deletecolumnrow", "Delete_Record");
    }
}
