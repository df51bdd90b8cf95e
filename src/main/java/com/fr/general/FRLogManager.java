package com.fr.general;

/**
 * What the log records of an execution, an export or a print gather while they run.
 */
public class FRLogManager {

    private FRLogManager() {
    }

    /**
     * @return the SQL declared for the record of the request: the server keeps no records
     * ({@link FRLogger#isRecordOK()}), so none is gathered
     */
    public static String getDeclareSQLContent() {
        return null;
    }
}
