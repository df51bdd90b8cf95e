package com.fr.form;

import com.fr.form.ui.ElementCaseEditor;

/**
 * A form (.frm) as its executers see it: the element cases among its widgets.
 */
public interface FormProvider {

    /**
     * @return the widgets of the form that hold an element case, in the order of the form
     */
    ElementCaseEditor[] getElementCases();
}
