package com.fr.report.write;

import com.fr.write.DMLConfigJob;

/**
 * The submitter of a sheet that writes its records to a database through the DML configuration of the sheet.
 * Written as {@code <Submiter class=".." dsName=".."><DMLConfig class="..">..</DMLConfig></Submiter>}.
 */
public class BuiltInSQLSubmiter extends DMLConfigJob {
}
