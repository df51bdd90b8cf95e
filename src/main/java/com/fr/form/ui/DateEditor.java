package com.fr.form.ui;

/**
 * A control that edits a date.
 */
public abstract class DateEditor extends Widget {

    public boolean isEditor() {
        return true;
    }
}
