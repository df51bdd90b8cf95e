package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.script.Calculator;

/**
 * The data an execution reads while it runs: the executer working in this thread, and the data sets it
 * reads from.
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * The key under which a calculator holds the data models the execution has read, by data set name.
     */
    public static final String CUR_LIVE_RS = "__cur_live_rs__";

    private static final ThreadLocal<SheetExecuter> EXECUTERS = new ThreadLocal<SheetExecuter>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Marks the executer as the one working in this thread.
     */
    public static void put(SheetExecuter executer) {
        EXECUTERS.set(executer);
    }

    /**
     * @return the data set of that name, as the executer working in this thread sees it
     */
    public static TableData getCurrentTableData(String name) {
        SheetExecuter executer = EXECUTERS.get();
        TableDataSource source = executer == null ? null
                : (TableDataSource) executer.getCalculator().getAttribute(TableDataSource.class);
        return getSourceTableData(source, name);
    }

    /**
     * @return the calculator of the executer working in this thread, a new one when there is none
     */
    public static Calculator getCurrentCalculator() {
        SheetExecuter executer = EXECUTERS.get();
        return executer == null ? Calculator.createCalculator() : executer.getCalculator();
    }

    /**
     * @return the data set of that name: the workbook's, else the server's
     */
    public static TableData getSourceTableData(TableDataSource source, String name) {
        TableData tableData = source == null ? null : source.getTableData(name);
        return tableData == null ? DatasourceManager.getInstance().getTableData(name) : tableData;
    }
}
