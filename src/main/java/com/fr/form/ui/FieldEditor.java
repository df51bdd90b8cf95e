package com.fr.form.ui;

/**
 * A control that edits the value of the field or cell it stands in.
 */
public abstract class FieldEditor extends Widget {

    public boolean isEditor() {
        return true;
    }
}
