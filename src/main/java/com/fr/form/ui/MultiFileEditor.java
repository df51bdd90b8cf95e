package com.fr.form.ui;

/**
 * A control that uploads files.
 */
public abstract class MultiFileEditor extends Widget {

    public boolean isEditor() {
        return true;
    }
}
