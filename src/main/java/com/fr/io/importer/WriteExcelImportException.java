package com.fr.io.importer;

import com.fr.write.WriteException;

/**
 * An uploaded Excel file whose records can not be matched to the filled report.
 */
public class WriteExcelImportException extends WriteException {

    public WriteExcelImportException(String message) {
        super(message);
    }
}
