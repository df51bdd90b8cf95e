package com.fr.page;

import com.fr.stable.ColumnRow;

/**
 * The page attributes of a report: the rows repeated as header and footer on every page, and the frozen cell.
 */
public interface ReportPageAttrProvider {

    int getRepeatHeaderRowFrom();

    int getRepeatHeaderRowTo();

    int getRepeatFooterRowFrom();

    int getRepeatFooterRowTo();

    ColumnRow getFreezeColumnRow();
}
