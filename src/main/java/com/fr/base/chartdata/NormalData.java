package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.script.Calculator;

/**
 * The data of the usual charts: category labels, series names and a value for each series and category;
 * categories may be grouped under second and third level labels.
 */
public interface NormalData extends ChartData {

    void initsData(Object[] categoryArray, Object[] seriesArray, Object[][] values);

    void setSecondCates(Object[] secondCates);

    void setThirdCates(Object[] thirdCates);

    int getCategoryLabelCount();

    /**
     * Shows the categories and the series by the presents; a null present leaves them as they are.
     */
    void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator);
}
