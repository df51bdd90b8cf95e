package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.ColumnRow;

/**
 * How a cell shows its value: the value it shows for the value it holds.
 */
public interface Present {

    Object present(Object value, Calculator calculator);

    /**
     * @return the names of the parameters the presentation reads
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * @return the value shown for the value of the cell at the place
     */
    Object present(Object value, Calculator calculator, ColumnRow cr);
}
