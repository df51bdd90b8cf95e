package com.fr.report.cell;

/**
 * The creator of a sheet whose cells come from its execution only.
 */
public class UnSupportCellCaseCreator implements CellElementCaseCreator {

    private static final UnSupportCellCaseCreator INSTANCE = new UnSupportCellCaseCreator();

    private UnSupportCellCaseCreator() {
    }

    public static UnSupportCellCaseCreator getInstance() {
        return INSTANCE;
    }
}
