package com.fr.general.data;

import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A filter on the rows of a data set, or on single values. Its XML is read and written by DataCoreXmlUtils,
 * which records its class.
 */
public interface Condition extends XMLable, Cloneable {

    /**
     * @param rows the rows to filter, null for all the rows of the data
     * @param column the column that the condition tests where it names none itself
     * @return the rows that pass, in their order
     */
    int[] evalTableData(DataModel model, int[] rows, int column, Calculator calculator);

    /**
     * @return whether the value passes
     */
    boolean eval(Object value, Calculator calculator);

    /**
     * @return the names of the parameters the condition uses
     */
    String[] dependence(CalculatorProvider calculator);

    Object clone() throws CloneNotSupportedException;
}
