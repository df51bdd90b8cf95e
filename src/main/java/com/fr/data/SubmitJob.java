package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A job run when a filled report (or a record of it) is submitted.
 */
public interface SubmitJob extends XMLable {

    /**
     * Runs the job; the calculator knows the submitted values.
     */
    void doJob(Calculator calculator) throws Exception;
}
