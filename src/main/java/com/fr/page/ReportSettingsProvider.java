package com.fr.page;

import com.fr.general.Background;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;

/**
 * The settings of a report: its paper, header and footer heights, background and how cells shrink to fit.
 */
public interface ReportSettingsProvider {

    PaperSettingProvider getPaperSetting();

    /**
     * @return 0 none, 1 row heights grow to the content, 2 column widths grow to the content
     */
    int getShrinkToFitMode();

    Background getBackground();

    UNIT getHeaderHeight();

    void setHeaderHeight(UNIT headerHeight);

    UNIT getFooterHeight();

    void setFooterHeight(UNIT footerHeight);

    /**
     * @param pageOrder 0 the pages go down first, then across; 1 across first, then down
     */
    void setPageOrder(int pageOrder);

    /**
     * @return the cell the page of the filled report is frozen at, null for none
     */
    ColumnRow getWriteFrozenColumnRow();
}
