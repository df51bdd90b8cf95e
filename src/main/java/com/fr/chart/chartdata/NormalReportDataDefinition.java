/*
 * Evaluates a report chart's category formula, up to two extra category-level formulas and each
 * series' name and value formulas against a Calculator, then builds a NormalData table with one
 * row per distinct series name and one column per category slot. createChartData drives the work.
 * It turns every result into string lists and asks array2D4List to lay out each series as a grid;
 * array2D4List first calls expendDataToMakeTable to stretch names and categories to the value
 * count. The rows are then merged across series. The series list and extra-level list are the
 * state that XML reading and writing, formula rewriting, equals and clone also carry.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.NormalData;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ListSet;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 是一种报表的系列数据定义
 */
public class NormalReportDataDefinition extends ReportDataDefinition implements BaseNormalReportDefinition {

    private static final long serialVersionUID = 3751980558296506586L;

    public final static String XML_TAG = "NormalReportDataDefinition";

    /**
     * 系列数组
     */
    private ArrayList seriesList = new ArrayList();

    // 图表报表增加系列到超过两级别分类
    private ArrayList moreCateLabels = new ArrayList();

    public NormalReportDataDefinition() {
    }

    /**
     * 添加Series对象
     *
     * @param o Series对象
     */
    public void add(Object o) {
        seriesList.add(o);
    }

    /**
     * 获取相应系列的数据
     *
     * @param idx 序号
     * @return 对象
     */
    public Object get(int idx) {
        return seriesList.get(idx);
    }

    /**
     * 得到系列大小
     *
     * @return 系列大小
     */
    public int size() {
        return seriesList.size();
    }

    /**
     * 添加给出系列集合.
     *
     * @param c 系列集合
     */
    public void addAll(Collection c) {
        seriesList.addAll(c);
    }

    //获取moreCateLabels的数量
    @Override
    public int getMoreCateSize() {
        return moreCateLabels.size();
    }

    // 增加到moreCateLabels
    public void addMoreCate(Object obj) {
        moreCateLabels.add(obj);
    }

    //获取更多级别中指定序号的公式对象, 不存在时返回null
    public Object getMoreCateWithIndex(int i) {
        // Out-of-range indices yield null, which calculateChartDataDefinition turns into an empty
        // FArray, so a missing level simply leaves its label list empty.
        return i < moreCateLabels.size() ? moreCateLabels.get(i) : null;
    }

    public void clearMoreCate() {
        moreCateLabels.clear();
    }

    @Override
    public ChartData createChartData(Calculator calculator) {
        // list gets one row of string values per distinct series name and seriesNameList the
        // matching names, added together so index n of one pairs with index n of the other.
        ArrayList list = new ArrayList();
        ArrayList seriesNameList = new ArrayList();
        // cLabelList and cLabelList2 both start as the category values. array2D4List clears
        // cLabelList and refills it with the column labels, and expendDataToMakeTable may stretch
        // cLabelList2 in place. Both lists live outside the series loop, so changes carry from one
        // series to the next and cLabelList ends up describing the last series' columns.
        ArrayList cLabelList = new ArrayList();
        ArrayList cLabelList2 = new ArrayList();
        ArrayList cLabelList3 = new ArrayList();
        ArrayList cLabelList4 = new ArrayList();

        // currentCategory为分类公式对应的值, moreCateLabels的前两级分别作为二级、三级分类
        FArray currentCategory = calculateChartDataDefinition(this.getCategoryName(), calculator);
        dealFArrayInList(cLabelList, currentCategory);
        dealFArrayInList(cLabelList2, currentCategory);
        dealFArrayInList(cLabelList3, calculateChartDataDefinition(getMoreCateWithIndex(0), calculator));
        FArray secondCategory = calculateChartDataDefinition(getMoreCateWithIndex(1), calculator);
        dealFArrayInList(cLabelList4, secondCategory);

        // 二级、三级分类去重
        if (!cLabelList3.isEmpty()) {
            // Both extra levels pass through a ListSet, so repeated labels such as p,p,q collapse
            // before their counts are used to size the table columns.
            ListSet cateSet = new ListSet();
            for (Object cate : cLabelList3) {
                cateSet.add(cate);
            }
            cLabelList3 = new ArrayList(cateSet);
        }
        if (!cLabelList4.isEmpty()) {
            ListSet cateSet = new ListSet();
            for (Object cate : cLabelList4) {
                cateSet.add(cate);
            }
            cLabelList4 = new ArrayList(cateSet);
        }

        int size = this.size();

        // 增加对于多个系列的支持
        for (int i = 0; i < size; i++) {
            // Each entry is cast to BaseSeriesDefinition, so every object added through add or
            // addAll must implement it.
            BaseSeriesDefinition definition = ((BaseSeriesDefinition) this.get(i));

            FArray seriesNameArray = calculateChartDataDefinition(definition.getSeriesName(), calculator);
            ArrayList rowNamesList = new ArrayList();
            dealFArrayInList(rowNamesList, seriesNameArray);

            FArray seriesValueArray = calculateChartDataDefinition(definition.getValue(), calculator);
            ArrayList value2DList = new ArrayList();
            dealFArrayInList(value2DList, seriesValueArray);

            // Rows of the returned grid are this series' distinct names and columns are category
            // slots; cLabelList is rewritten with those column labels.
            Object[][] table = array2D4List(cLabelList2, rowNamesList, value2DList,
                    cLabelList, cLabelList3, cLabelList4, calculator);

            int rowCount = table.length;
            // An empty table gives zero columns, so a new name still gets a row, just an empty
            // one.
            int colCount = rowCount == 0 ? 0 : table[0].length;

            //下面几行是一样的, 生成一次就行. 之后判断下大小即可
            for (int j = 0; j < rowNamesList.size(); j++) {
                // A name already produced by an earlier series is skipped, so the first series
                // that uses a name supplies its values.
                if (seriesNameList.indexOf(rowNamesList.get(j)) == -1) {
                    //采取行列转置的做法
                    ArrayList rowArray = new ArrayList();
                    seriesNameList.add(rowNamesList.get(j));
                    list.add(rowArray);
                    // The table holds this series' distinct names in the order they come, so the name's
                    // row is its place among them. Example: names a,b from the first series, then a
                    // second series of names c,d: c is row 0 and d row 1 of that series' table.
                    ListSet tableNames = new ListSet();
                    tableNames.addAll(rowNamesList);
                    int row = new ArrayList(tableNames).indexOf(rowNamesList.get(j));
                    for (int k = 0; k < colCount; k++) {
                        String valuesTem = Utils.objectToString(table[row][k]);
                        rowArray.add(valuesTem);
                    }
                }
            }
        }

        // values.length equals the number of series names, because list and seriesNameList always
        // grow together.
        Object[][] values = BaseUtils.list2Array2D(list);

        Object[] columnNames = seriesNameList.toArray(new Object[values.length]);

        Object[] lineNames = new Object[0];
        if (values.length > 0) {
            // 分类数不能超过数据列数
            while (cLabelList.size() > values[0].length) {
                // Example: five category labels and three value columns in the first row leave
                // only the first three labels.
                cLabelList.remove(cLabelList.size() - 1);
            }

            lineNames = cLabelList.toArray(new Object[values[0].length]);
        } else {
            // With no rows at all, the category labels are dropped as well.
            cLabelList.clear();
        }


        // The factory may return null; every later use of data checks for it, so this method can
        // return null.
        NormalData data = (NormalData) StableFactory.createNewObject("NormalData");
        if (data != null) {
            data.initsData(lineNames, columnNames, values);
            if (!cLabelList3.isEmpty()) {
                data.setSecondCates(cLabelList3.toArray(new Object[cLabelList3.size()]));

                // A third level is attached only when a second level exists, the same condition
                // array2D4List uses when sizing columns.
                if (!cLabelList4.isEmpty()) {
                    data.setThirdCates(cLabelList4.toArray(new Object[cLabelList4.size()]));
                }
            }
        }

        // When no series produced rows, or the data reports no category labels, the content
        // becomes one empty label, one empty name and one empty cell, so callers receive a
        // one-cell dataset instead of an empty one.
        if (data != null && (values.length == 0 || data.getCategoryLabelCount() == 0)) {
            data.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
        }

        return data;
    }

    /**
     * 根据分类、系列名和系列值生成二维表, 行对应系列, 列对应分类.
     * valueFArrayList会被清空并填入表格各列对应的分类.
     */
    private Object[][] array2D4List(ArrayList cLabelList2, ArrayList rowNamesList, ArrayList value2DList,
                                    ArrayList valueFArrayList, ArrayList cLabelList3, ArrayList cLabelList4,
                                    Calculator calculator) {
        // valueFArrayList is the caller's cLabelList; clearing it first means it ends up holding
        // exactly this table's column labels.
        valueFArrayList.clear();
        List rowNameList1 = new ArrayList();
        ListSet rowListSet1 = new ListSet();
        List rowNameList2 = new ArrayList();
        ListSet rowListSet2 = new ListSet();

        // valuesSize fixes how many cells are placed; value i is paired with category
        // cLabelList2[i] and name rowNamesList[i] once expendDataToMakeTable has aligned the
        // lists.
        int valuesSize = value2DList.size();
        expendDataToMakeTable(cLabelList2, rowNamesList, value2DList, calculator);
        for (int i = 0; i < valuesSize; i++) {
            String rowNameTem1 = Utils.objectToString(cLabelList2.get(i));
            rowNameList1.add(rowNameTem1);
            rowListSet1.add(rowNameTem1);

            // When fewer names than values remain after expansion, the first name is used for the
            // extra values.
            String rowNameTem2 = Utils.objectToString(rowNamesList.get(0));
            if (i < rowNamesList.size()) {
                rowNameTem2 = Utils.objectToString(rowNamesList.get(i));
            }
            rowNameList2.add(rowNameTem2);
            rowListSet2.add(rowNameTem2);
        }

        List rowTableList = new ArrayList(rowListSet2);
        if (cLabelList3.isEmpty()) {
            valueFArrayList.addAll(rowListSet1);
        } else {
            // With extra levels the column count is distinct categories × second-level labels ×
            // third-level labels (or 1), filled by cycling the categories. Example: categories x,y
            // with second level p,q and no third give 2 × 2 × 1 = 4 columns labelled x,y,x,y.
            int i = rowListSet1.size() * cLabelList3.size() * (cLabelList4.isEmpty() ? 1 : cLabelList4.size());
            for (int j = 0; j < i; j++) {
                valueFArrayList.add(rowListSet1.get(j % rowListSet1.size()));
            }
        }

        Object[][] table = new Object[rowTableList.size()][valueFArrayList.size()];
        if (cLabelList3.isEmpty()) {
            for (int i = 0; i < valuesSize; i++) {
                int j = rowTableList.indexOf(rowNameList2.get(i));
                // Without extra levels each value lands at its name's row and its category's
                // column; a repeated name and category pair overwrites the earlier cell.
                int k = valueFArrayList.indexOf(rowNameList1.get(i));
                if (j >= 0 && k >= 0) {
                    table[j][k] = Utils.objectToString(value2DList.get(i));
                }
            }
        } else {
            for (int i = 0; i < valuesSize; i++) {
                int j = rowTableList.indexOf(rowNameList2.get(i));
                // With extra levels the column comes from the value's position alone: value i
                // fills column i mod the column count, and its category label is not consulted.
                int k = i % valueFArrayList.size();
                if (j >= 0 && k >= 0) {
                    table[j][k] = Utils.objectToString(value2DList.get(i));
                }
            }
        }
        return table;
    }

    /**
     * Reshapes the category list (listArray) and name list (rowList) in place so both can be
     * indexed by value position; values itself is never changed.
     */
    private void expendDataToMakeTable(ArrayList listArray, ArrayList rowList, ArrayList values, Calculator calculator) {
        // More categories than values: duplicates are collapsed through a ListSet, and the size
        // checks below then see the shortened list.
        if (listArray.size() > values.size()) {
            ListSet newListArray = new ListSet();
            for (Object string : listArray) {
                newListArray.add(string);
            }
            listArray.clear();
            listArray.addAll(newListArray);
        }
        // Both lists shorter than the values: they are rebuilt from copies of the originals as a
        // full cross product whose length is the value count.
        if (listArray.size() < values.size() && rowList.size() < values.size()) {
            ArrayList listArrayTem = (ArrayList) listArray.clone();
            ArrayList rowListTem = (ArrayList) rowList.clone();
            listArray.clear();
            rowList.clear();
            //分类系列总数小于数据总格数时,直接取分类填充成表格,或直接取系列填充表格,这里有一个判断,排行和非排行
            FArray cslPRankValues = this.calculateChartDataDefinition(this.getCategoryName()+ "Dir", calculator);
            int isRank=0;
            // The lookup above evaluates the category object's string form with Dir appended. A
            // present first element is parsed as an int and any nonzero result selects the rank
            // layout; a missing element keeps 0.
            if(cslPRankValues.length() > 0 && cslPRankValues.elementAt(0)!=null){
                isRank= Utils.objectToNumber(cslPRankValues.elementAt(0), false).intValue();
            }
            // Normal layout is name-major. Example: names a,b, categories x,y,z and six values
            // give names a,a,a,b,b,b and categories x,y,z,x,y,z.
            if(isRank==0){ // 普通
                int j = values.size() / (rowListTem.size());
                int size =(rowListTem.size());
                for (int i = 0; i < size; i++) {
                    String rowNameTem = Utils.objectToString(rowListTem.get(i));
                    for (int k = 0; k < j; k++) {
                        rowList.add(rowNameTem);
                    }
                }
                j = values.size() / (listArrayTem.size());

                for (int i = 0; i < j; i++) {
                    int size1 = listArrayTem.size();
                    for (int k = 0; k < size1; k++) {
                        listArray.add(listArrayTem.get(k));
                    }
                }
            }else{ //排行
                // Rank layout is category-major. With the same inputs categories become
                // x,x,y,y,z,z and names a,b,a,b,a,b.
                int j = values.size() / (listArrayTem.size());
                int size =(listArrayTem.size());
                for (int i = 0; i < size; i++) {
                    String rowNameTem = Utils.objectToString(listArrayTem.get(i));
                    for (int k = 0; k < j; k++) {
                        listArray.add(rowNameTem);
                    }
                }
                j = values.size() / (rowListTem.size());
                for (int i = 0; i < j; i++) {
                    int size1 = rowListTem.size();
                    for (int k = 0; k < size1; k++) {
                        rowList.add(rowListTem.get(k));
                    }
                }
            }
        } else if (listArray.size() == values.size() && rowList.size() == 1) {
            // One name and as many categories as values: the name is repeated once per category.
            String rowNameTem = Utils.objectToString(rowList.get(0));
            rowList.clear();
            int size =(listArray.size());
            for (int i = 0; i < size; i++) {
                rowList.add(rowNameTem);
            }
        } else if (rowList.size() == values.size() && listArray.size() == 1) {
            // One category and as many names as values: the category is repeated once per name.
            String listNameTem = Utils.objectToString(listArray.get(0));
            listArray.clear();
            int size =(rowList.size());
            for (int i = 0; i < size; i++) {
                listArray.add(listNameTem);
            }
        }
    }

    // --------------------XML处理 Start --------------------

    public void readXML(XMLableReader reader) {
        // The parent's read runs first for every child node, and the tags handled here are then
        // matched by name rather than by position.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Series")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("SeriesDefinition".equals(reader.getTagName())) {
                                // Only SeriesDefinition children are kept; any other child inside
                                // Series is ignored.
                                add(reader.readXMLObject(new SeriesDefinition()));
                            }
                        }
                    }
                });
            } else if (ComparatorUtils.equals("ReportMoreCate", tagName)) { // 增加到ReportMoreCate
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if (ComparatorUtils.equals("O", reader.getTagName())) {
                                // Each O child becomes one extra category level, in document
                                // order.
                                NormalReportDataDefinition.this.addMoreCate(GeneralXMLTools.readObject(reader));
                            }
                        }

                    }
                });
            } else {
                readLegacyXML(reader, tagName);
            }
        }
    }

    // Legacy XML读取
    private void readLegacyXML(XMLableReader reader, String tagName) {
        String formula;
        // A bare SeriesDefinition tag carries its name and value as attributes, which are
        // converted into formula strings; a missing attribute leaves that part unset.
        if (ComparatorUtils.equals(tagName, "SeriesDefinition")) {
            SeriesDefinition seriesDefinition = new SeriesDefinition();

            //给系列名进行赋值
            if ((formula = reader.getAttrAsString("name", null)) != null) {
                seriesDefinition.setSeriesName(ChartUtils.string2FormulaStr(formula));
            }

            //给系列值进行赋值.
            if ((formula = reader.getAttrAsString("value", null)) != null) {
                seriesDefinition.setValue(ChartUtils.string2FormulaStr(formula));
            }
            seriesList.add(seriesDefinition);

            // 兼容旧数据
        } else if (ComparatorUtils.equals(tagName, "SeriesList")) {
            // The SeriesList form holds SeriesEntry children, which go into the same series list.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "SeriesEntry".equals(reader.getTagName())) {
                        add(reader.readXMLObject(new SeriesEntry()));
                    }
                }
            });
        }
    }


    /**
     * Writes Series, then ReportMoreCate, then the parent's content, all inside one element named
     * by XML_TAG; each block is left out when its list is empty, and every series entry is cast to
     * SeriesDefinition.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        if (!seriesList.isEmpty()) {
            writer.startTAG("Series");
            for (int i = 0; i < size(); i++) {
                ((SeriesDefinition) get(i)).writeXML(writer);
            }
            writer.end();
        }

        if (!moreCateLabels.isEmpty()) {
            writer.startTAG("ReportMoreCate");
            for (int i = 0, size = moreCateLabels.size(); i < size; i++) {
                GeneralXMLTools.writeObject(writer, moreCateLabels.get(i));
            }
            writer.end();
        }

        super.writeXML(writer);

        writer.end();
    }

    /*修改公式中的内容。*/
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // The parent rewrites the category first; then each series name, series value and extra
        // level goes through the same mod, covering every formula this definition evaluates.
        super.modDefinitionFormulaString(mod);
        if (!seriesList.isEmpty()) {
            for (int i = 0, size = seriesList.size(); i < size; i++) {
                SeriesDefinition seriesDef = (SeriesDefinition) seriesList.get(i);
                mod.mod_object(seriesDef.getSeriesName());
                mod.mod_object(seriesDef.getValue());
            }
        }

        if (!moreCateLabels.isEmpty()) {
            for (int i = 0, size = moreCateLabels.size(); i < size; i++) {
                mod.mod_object(moreCateLabels.get(i));
            }
        }
    }

    // --------------------XML处理 End --------------------

    /**
     * 判定是否相等.
     *
     * @param obj 判定等式右边的对象
     * @return 两个对象是否相等
     */
    public boolean equals(Object obj) {
        // Equality covers both lists here plus everything the parent compares.
        return (obj instanceof NormalReportDataDefinition)
                && ComparatorUtils.equals(((NormalReportDataDefinition) obj).seriesList, seriesList)
                && ComparatorUtils.equals(((NormalReportDataDefinition) obj).moreCateLabels, moreCateLabels)
                && super.equals(obj);
    }

    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        NormalReportDataDefinition rpdd = (NormalReportDataDefinition) super.clone();
        // ArrayList.clone is shallow: the copy owns its lists, so adding or removing entries
        // leaves the original alone, but the series objects and formulas inside are shared.
        rpdd.seriesList = (ArrayList) this.seriesList.clone();
        rpdd.moreCateLabels = (ArrayList) this.moreCateLabels.clone();
        return rpdd;
    }
}
