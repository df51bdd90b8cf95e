package com.fr.log;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.OutputStream;
import java.util.Map;

/**
 * Runs the exports and prints of the server and writes what they did into the log, keeping a record of each where
 * the log configuration asks for it.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Exports the report of the session and logs the export with its time.
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out, ReportRepositoryDeal repo,
                                          DeclareRecordType recordType) throws Exception {
        long start = System.currentTimeMillis();
        exporter.export(out, repo);
        ReportSessionIDInfor sid = (ReportSessionIDInfor) repo.getSessionIDInfor();
        FRContext.getLogger().info("export " + recordType.getTypeString() + " " + sid.getBookPath() + " "
                + (System.currentTimeMillis() - start) + "ms");
        if (ConfigManager.getInstance().getLogConfig().isRecordExp()) {
            FRContext.getLogger().record(recordType.getTypeString(), sid.getBookPath(), sid.getParameterMap4Execute4Consisent(),
                    sid.getRemoteAddress(), (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Logs a print of a report.
     */
    public static void recordPrintInfo(String bookPath, Map parameters, DeclareRecordType recordType,
                                       ReportSessionIDInfor sid, String sql) {
        FRContext.getLogger().info("print " + recordType.getTypeString() + " " + bookPath + " " + parameters);
        if (ConfigManager.getInstance().getLogConfig().isRecordPrt()) {
            FRContext.getLogger().record(recordType.getTypeString(), bookPath, parameters, sid.getRemoteAddress(), null);
        }
    }
}
