package com.fr.web.form.platform;

import com.fr.general.data.DataModel;

/**
 * The rows of a data set that a form writes into: the values it sets are kept when it stores them.
 */
public interface FormSubmitJob extends DataModel {

    /**
     * Sets the value, given as the form sent it, into the row and column.
     */
    void setValueAt(int rowIndex, int columnIndex, Object value);

    /**
     * Keeps the values set.
     */
    void store() throws Exception;
}
