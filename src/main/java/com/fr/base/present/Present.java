package com.fr.base.present;

import com.fr.script.Calculator;

/**
 * How a cell shows its value: the value it shows for the value it holds.
 */
public interface Present {

    Object present(Object value, Calculator calculator);
}
