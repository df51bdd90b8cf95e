package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.general.Inter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart data with the labels its categories and series are shown by (once presents have made them), and the
 * cutting of the categories and series past a count, whose values may be kept as one total named "Other".
 */
public abstract class TopChartData implements ChartData {

    protected List categoryPresentList;
    protected List seriesPresentList;

    public abstract Object getCategoryOriginalLabel(int i);

    /**
     * @return the label the category is shown by: its present's text, else its label
     */
    public Object getCategoryPresentLabel(int i) {
        if (categoryPresentList != null && i >= 0 && i < categoryPresentList.size()) {
            return categoryPresentList.get(i);
        }
        return getCategoryOriginalLabel(i);
    }

    protected void clearCate() {
        categoryPresentList = new ArrayList();
    }

    protected void addCategoryPresent(String label) {
        categoryPresentList.add(label);
    }

    protected void clearSeries() {
        seriesPresentList = new ArrayList();
    }

    protected void addSeriesPresent(String label) {
        seriesPresentList.add(label);
    }

    /**
     * Cuts the values ([series][category] lists) past discardSeries series and discardCate categories (-1
     * cuts none); where total is asked, the cut values are kept as one more series or category of their sums.
     */
    protected void dealDiscardOther2DValue(int discardCate, int discardSeries, boolean discardTotalCate,
                                           boolean discardTotalSeries, List data) {
        if (discardSeries >= 0 && data.size() > discardSeries) {
            List rest = data.subList(discardSeries, data.size());
            List total = new ArrayList();
            for (int i = 0; i < rest.size(); i++) {
                List row = (List) rest.get(i);
                for (int j = 0; j < row.size(); j++) {
                    if (j < total.size()) {
                        total.set(j, add(total.get(j), row.get(j)));
                    } else {
                        total.add(add(null, row.get(j)));
                    }
                }
            }
            rest.clear();
            if (discardTotalSeries) {
                data.add(total);
            }
        }
        for (int i = 0; discardCate >= 0 && i < data.size(); i++) {
            List row = (List) data.get(i);
            if (row.size() > discardCate) {
                List rest = row.subList(discardCate, row.size());
                Object sum = null;
                for (int j = 0; j < rest.size(); j++) {
                    sum = add(sum, rest.get(j));
                }
                rest.clear();
                if (discardTotalCate) {
                    row.add(sum);
                }
            }
        }
    }

    /**
     * Cuts the labels past discard (-1 cuts none); where the total is kept, a label stands for it: "Other"
     * where it is named, else an empty one.
     */
    protected void dealDiscardOtherList(int discard, boolean discardTotal, List labels, boolean nameTotal) {
        if (discard >= 0 && labels.size() > discard) {
            labels.subList(discard, labels.size()).clear();
            if (discardTotal) {
                labels.add(nameTotal ? Inter.getLocText("Other") : "");
            }
        }
    }

    private static Object add(Object sum, Object value) {
        Number number = Utils.objectToNumber(value, true);
        if (number == null) {
            return sum;
        }
        Number total = Utils.objectToNumber(sum, true);
        return new Double((total == null ? 0 : total.doubleValue()) + number.doubleValue());
    }
}
