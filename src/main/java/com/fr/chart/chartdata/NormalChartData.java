/*
 * Chart data for ordinary charts: category labels, series names, and a value matrix indexed as
 * [series][category]. Readers turn a cell into a Number on demand, and an index outside the data
 * gives "" for a label or null for a value. dealDiscard, dealPresent and dealHugeData rewrite the
 * fields in place. dealDiscard drops all-empty series and categories and applies the discard
 * settings. dealPresent builds display labels through Present objects. dealHugeData averages long
 * category runs down to at most about 1000 points. The setters keep the given arrays by reference.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.NormalData;
import com.fr.base.present.Present;
import com.fr.data.util.function.AverageFunction;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *图表数据
 *
 */
public class NormalChartData extends TopChartData implements NormalData {
    public static final String XML_TAG = "ReportChartData";

    private Object[] category_array = null;
    private Object[] series_array = null; //序列名
    /**
     * Each row is one series and may be shorter than the category array; getDataObject checks each
     * row's own length.
     */
    private Object[][] series_value_2D = null;
    /**
     * secondCates and thirdCates are changed only by dealPresent, which overwrites their entries
     * in place.
     */
    private Object[] secondCates = null;
    private Object[] thirdCates = null;

    public NormalChartData() {

    }

    public NormalChartData(Object[] categoryArray, Object[] seriesArray, Object[][] values) {
        initsData(categoryArray, seriesArray, values);
    }

    /**
     * 传入数据的轴标签，序列名和数据结构，构造二维表数
     */
    public void initsData(Object[] categoryArray, Object[] seriesArray, Object[][] values) {
        this.setCategory_array(categoryArray);
        this.setSeries_array(seriesArray);
        this.setSeries_value_2D(values);
    }

    /**
     * 获取类别标签原始名
     */
    public Object getCategoryOriginalLabel(int i) {
        // A null array or an index past its end gives "" rather than an exception.
        if (getCategory_array() != null && getCategory_array().length > i) {
            return getCategory_array()[i];
        }
        return "";
    }

    /**
     * 类标签个数
     */
    public int getCategoryLabelCount() {
        return getCategory_array() == null ? 0 : getCategory_array().length;
    }

    /**
     * 序列个数
     */
    public int getSeriesCount() {
        return getSeries_array() == null ? 0 : getSeries_array().length;
    }

    /**
     * 获取序列显示名
     */
    public Object getSeriesPresentLabel(int i) {
        // The display label comes from the inherited seriesPresentList once dealPresent has filled
        // it; otherwise the raw series name is used.
        if (this.seriesPresentList != null && i < this.seriesPresentList.size() && i >= 0) {
            return this.seriesPresentList.get(i);
        } else {
            return this.getSeriesOriginalLabel(i);
        }
    }

    /**
     * 获取序列原始名
     */
    public Object getSeriesOriginalLabel(int i) {
        if (getSeries_array() == null || getSeries_array().length <= i || i < 0) {
            return "";
        }
        return getSeries_array()[i];
    }

    /**
     * 通过序列号和类号返回数据表的值
     */
    public Number getValueAt(int seriesIndex, int categoryIndex) {
        return this.getDataValue(seriesIndex, categoryIndex);
    }

    /**
     * 设置类名
     */
    public void setCategory_array(Object[] category_array) {
        this.category_array = category_array;
    }

    /**
     * 返回类名
     * @return 返回类名
     */
    public Object[] getCategory_array() {
        return category_array;
    }

    /**
     *设置数据表二级标签
     */
    public void setSecondCates(Object[] secondCates) {
        this.secondCates = secondCates;
    }

    /**
     *返回二级标签
     */
    public Object[] getSecondCates() {
        return this.secondCates;
    }

    /**
     *设置第三级标签
     * @param thirdCates 第三级标签
     */
    public void setThirdCates(Object[] thirdCates) {
        this.thirdCates = thirdCates;
    }

    /**
     * 获取第三级标签
     * @return 第三级标签
     */
    public Object[] getThirdCates() {
        return this.thirdCates;
    }

    /**
     * 设置序列名称
     * @param series_array 序列名称
     */
    public void setSeries_array(Object[] series_array) {
        this.series_array = series_array;
    }

    /**
     * 返回序列名称
     * @return 序列名称
     */
    public Object[] getSeries_array() {
        return series_array;
    }

    /**
     * 设置数据值 二维矩阵
     */
    public void setSeries_value_2D(Object[][] series_value_2D) {
        this.series_value_2D = series_value_2D;
    }

    /**
     * 返回数据值
     */
    public Object[][] getSeries_value_2D() {
        return series_value_2D;
    }

    /**
     * 给定序列， 类数据，返回值
     */
    public Number getDataValue(int seriesIndex, int categoryIndex) {
        Object dataObject = getDataObject(seriesIndex, categoryIndex);
        return dealDataObject2Number(dataObject);
    }

    /**
     * 给定序列， 类数据，返回值
     */
    private Object getDataObject(int seriesIndex, int categoryIndex) {
        Object dataObject = null;

        if (getSeries_value_2D() != null && getSeries_value_2D().length > seriesIndex && seriesIndex >= 0) {
            Object[] vaArray = getSeries_value_2D()[seriesIndex];
            // A row shorter than categoryIndex + 1 reads as a missing cell, which is null.
            if (vaArray.length <= categoryIndex) {
                return null;
            }
            dataObject = vaArray[categoryIndex];
        }
        return dataObject;
    }

    /**
     * 将Object对象转换成数字
     *
     * @return 返回数字
     */
    private Number dealDataObject2Number(Object dataObject) {
        Number d = null;

        if (dataObject instanceof Number) {
            d = (Number) dataObject;
            // Infinite values count as missing and return null, so they are not plotted. NaN is
            // not infinite and is returned as is.
            if (new Double(d.doubleValue()).isInfinite()) {
                return null;
            }
        } else {
            if (dataObject != null) {
                // A non-Number value gets two tries: objectToNumber, then Double.valueOf on its
                // text. For example, the string "3.5" becomes 3.5, and text that fails both tries
                // returns null.
                d = Utils.objectToNumber(dataObject, true);
                if (d == null) {
                    try {
                        d = Double.valueOf(Utils.objectToString(dataObject));
                    } catch (NumberFormatException ex) {
                        //就是非数字,即null
                    }
                }
            }
        }
        return d;
    }

    /**
     * 将指定列或行为空的或者非数字的数过滤掉.
     */
    public void dealDiscard(int discardCate, int discardSeries, boolean discardTotalCate,
                            boolean discardTotalSeries, boolean removeCateNull, boolean removeSeriesNull) {
        // The discardTotal flags alone do nothing: some removal or a discard index other than -1
        // is needed to reach the rewrite.
        if (!removeCateNull && !removeSeriesNull && discardCate == -1 && discardSeries == -1) {
            return;
        }

        // category_array, series_array and series_value_2D must all be non-null here; they are
        // copied into mutable lists so entries can be removed.
        List category_list = new ArrayList(Arrays.asList(category_array));
        List series_list = new ArrayList(Arrays.asList(series_array));

        List data_list = new ArrayList();
        boolean[] categoryIsNull = new boolean[category_list.size()];
        // The flags start true and are ANDed per cell, so a series or category stays marked only
        // if every one of its cells is null or non-numeric. For example, row [null, "a", 2] is not
        // marked because 2 is numeric.
        Arrays.fill(categoryIsNull, true);
        boolean[] seriesIsNull = new boolean[series_list.size()];
        Arrays.fill(seriesIsNull, true);
        for (int i = 0; i < series_value_2D.length; i++) {
            List data = new ArrayList();
            data_list.add(data);
            for (int j = 0; j < series_value_2D[i].length; j++) {
                data.add(series_value_2D[i][j]);
                boolean nullOrNotNumber = false;
                if (Utils.objectToNumber(series_value_2D[i][j], true) == null) {
                    nullOrNotNumber = true;
                }
                // These guards keep a matrix larger than the label arrays from indexing past the
                // flag arrays.
                if (i < seriesIsNull.length) {
                    seriesIsNull[i] &= nullOrNotNumber;
                }
                if (j < categoryIsNull.length) {
                    categoryIsNull[j] &= nullOrNotNumber;
                }
            }
        }
        // Empty rows and columns are removed first, so the discard indexes refer to positions in
        // the already shrunk lists.
        removeNullCateAndNullSeries(removeCateNull, removeSeriesNull, categoryIsNull, seriesIsNull, data_list, series_list, category_list);

        dealDiscardOther2DValue(discardCate, discardSeries, discardTotalCate, discardTotalSeries, data_list);
        dealDiscardOtherList(discardSeries, discardTotalSeries, series_list, true);
        dealDiscardOtherList(discardCate, discardTotalCate, category_list, true);

        for (int i = 0; i < data_list.size(); i++) {
            // Each row is removed and put back as an array at the same index, so row order is
            // kept.
            data_list.add(i, ((List) data_list.remove(i)).toArray());
        }
        this.category_array = category_list.toArray();
        this.series_array = series_list.toArray();
        this.series_value_2D = (Object[][]) data_list.toArray(new Object[data_list.size()][]);

    }

    private void removeNullCateAndNullSeries(boolean removeCateNull, boolean removeSeriesNull, boolean[] categoryIsNull, boolean[] seriesIsNull, List data_list, List series_list, List category_list) {

        if (removeSeriesNull) {
            // The loop runs backwards so that removing index i does not shift the indexes still to
            // be checked. The series name and its data row are removed together to keep them
            // aligned.
            for (int i = seriesIsNull.length - 1; i >= 0; i--) {
                if (seriesIsNull[i]) {
                    series_list.remove(i);
                    data_list.remove(i);
                }
            }
        }

        if (removeCateNull) {
            for (int i = categoryIsNull.length - 1; i >= 0; i--) {
                if (categoryIsNull[i]) {
                    category_list.remove(i);
                    // Column i is removed from every remaining row that has at least i + 1 cells;
                    // shorter rows have no such cell.
                    for (int j = 0; j < data_list.size(); j++) {
                        if (((List) data_list.get(j)).size() > i) {
                            ((List) data_list.get(j)).remove(i);
                        }
                    }
                }
            }
        }
    }


    public void dealPresent(Present cate_present, Present series_present, Calculator cal) {
        //有类别轴
        if (cate_present != null) {
            // The category display list is rebuilt from the raw labels. The second and third level
            // labels have no separate display list, so their raw values are replaced by the
            // presented text.
            clearCate();
            for (int i = 0; i < getCategoryLabelCount(); i++) {
                Object o = getCategoryOriginalLabel(i);
                addCategoryPresent(Utils.objectToString(cate_present.present(o, cal)));
            }

            if (this.secondCates != null) {
                for (int i = 0; i < this.secondCates.length; i++) {
                    this.secondCates[i] = Utils.objectToString(cate_present.present(this.secondCates[i], cal));
                }
            }
            if (this.thirdCates != null) {
                for (int i = 0; i < this.thirdCates.length; i++) {
                    this.thirdCates[i] = Utils.objectToString(cate_present.present(this.thirdCates[i], cal));
                }
            }
        }

        //有序列
        if (series_present != null) {
            // A null Present leaves the matching display list as it was.
            clearSeries();
            for (int i = 0; i < getSeriesCount(); i++) {
                Object o = getSeriesOriginalLabel(i);
                addSeriesPresent(Utils.objectToString(series_present.present(o, cal)));
            }
        }
    }

    /**
     * 针对数据量特别大的数据集处理,此时数据最多保留1000条数据.
     */
    public void dealHugeData() {
        // Data with fewer than 1000 categories is left unchanged.
        if (category_array.length < 1000) {
            return;
        }

        // scale is the bucket size. For example, 2500 categories give ceil(2.5) = 3, which yields
        // 834 buckets.
        int scale = (int) Math.ceil(category_array.length / 1000.0);
        AverageFunction avg = new AverageFunction();

        List cate_list = new ArrayList();
        List data_list = new ArrayList();
        for (int i = 0; i < series_array.length; i++) {
            List data_sub_list = new ArrayList();

            data_list.add(data_sub_list);
            avg.reset();
            boolean flag = false;
            for (int j = 0; j < category_array.length; j++) {
                Object cell = getDataObject(i, j);
                avg.addData(cell);
                if (StableUtils.isNull(cell) || StringUtils.isEmpty(Utils.objectToString(cell))) {
                    // A null or empty cell anywhere in a bucket makes that bucket's value null
                    // instead of an average.
                    flag = true;
                }

                // A bucket closes at every scale-th category or at the last one, so the last
                // bucket can be short. With 2500 categories and scale 3, buckets end at indexes 2,
                // 5, …, 2498, and index 2499 forms a bucket of its own.
                if (j == category_array.length - 1 || (j + 1) % scale == 0) {
                    if (flag) {
                        data_sub_list.add(null);
                    } else {
                        data_sub_list.add(avg.getResult());
                    }
                    avg.reset();

                    flag = false;
                }
            }
        }

        for (int i = 0; i < category_array.length; i++) {
            // The same boundary test keeps the last label of each bucket, so labels stay aligned
            // with the averaged values.
            if (i == category_array.length - 1 || (i + 1) % scale == 0) {
                cate_list.add(category_array[i]);
            }
        }

        for (int i = 0; i < data_list.size(); i++) {
            data_list.add(i, ((List) data_list.remove(i)).toArray());
        }

        this.category_array = cate_list.toArray();
        // series_array is unchanged, and secondCates and thirdCates are not resampled to the new
        // category count.
        this.series_value_2D = (Object[][]) data_list.toArray(new Object[data_list.size()][]);
    }
}
