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

    /**
     * Declares that a filled report of the template is shown with the parameters; no record is gathered.
     */
    public static void declareWebWriteStart(String bookPath, java.util.Map parameters, DeclareRecordType type) {
    }

    public static void declareWebWriteEnd() {
    }

    /**
     * Names the session whose records are gathered; none is gathered.
     */
    public static void setSession(Object sessionIDInfor) {
    }

    /**
     * @return the exception to throw for one met while a record was gathered: itself, as none is
     */
    public static Exception createLogPackedException(Exception e) {
        return e;
    }
}
