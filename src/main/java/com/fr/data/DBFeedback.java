package com.fr.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a submit wrote to a database: the values of each record, by column name.
 */
public class DBFeedback {

    private final List records = new ArrayList();

    public void addFeedbackMap(Map record) {
        records.add(record);
    }

    /**
     * Adds what another submit wrote.
     */
    public void addFeedback(DBFeedback feedback) {
        if (feedback != null) {
            records.addAll(feedback.records);
        }
    }
}
