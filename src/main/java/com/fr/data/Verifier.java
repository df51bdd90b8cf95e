package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A check of a filled report before it is submitted. Its type tells the result: 0 passed, 1 failed, 2 could not
 * be checked; its message and cells are shown when it does not pass.
 */
public interface Verifier extends XMLable {

    String getMessage();

    /**
     * @return the places of the cells the check read
     */
    String[] getColumnRows();

    int getType();

    /**
     * Checks the report of the calculator's DMLReport attribute, adding the verifiers of what fails to the list of
     * its Verifier attribute.
     */
    void execute(Calculator calculator) throws Exception;
}
