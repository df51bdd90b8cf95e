/*
 * Serves as the base for report-backed chart data. It holds the category formula, evaluates
 * formula-like objects against a Calculator into FArray results, turns those into string lists and
 * fills map data from area and title definitions. Subclasses implement createChartData. Callers
 * use calculateChartDataWithFormCalculator, which clones the definition, builds the data and then
 * applies the inherited top processing. XML reading, writing, cloning, equality and formula
 * rewriting each extend the parent's handling with the category object.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.BaseMapTitleValue;
import com.fr.base.chartdata.BaseReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.MapData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public abstract class ReportDataDefinition extends TopDefinition implements BaseReportDefinition {

	private static final long serialVersionUID = -7944306985328284088L;

	public final static String XML_TAG = "ReportDataDefinition";

    /**
     *用于分类公式
     */
    private Object categoryName = null;

    /**
     * 存放分类名String, 数组参数不管你能赋值为Formula还是赋值为String(Formula的字符串形式)
     * @param catStr 字符串形式分类名
     */
    public void setCategoryName(Object catStr){
        this.categoryName = catStr;
    }

    /**
     * 获取类别名
     * @return 分类名,Formula或String
     */
    public Object getCategoryName(){
        return this.categoryName;
    }

    /**
     * 复杂定义的完整元素
     *
     * @param calculatorProvider
     * @return 如果没有需要被取代的元素, 返回空.
     */
    public String[] dependence(CalculatorProvider calculatorProvider) {
        // No cell names are reported, so the result is always an empty array.
        return new String[0];
    }

    /**
     * 需要替换所有的公式.
     *
     * @param mod 定义替换
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // Only the category object is passed to the mod; subclasses add their own formulas after
        // calling this.
        mod.mod_object(categoryName);
    }

    public void readXML(XMLableReader reader) {
        // The parent reads first. A Category child then holds the category as an O element, while
        // the older CategoryDefinition tag, also accepted spelled CategoryDefintion, holds it in a
        // value attribute.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "Category")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && ComparatorUtils.equals("O", reader.getTagName())) {
                            categoryName = GeneralXMLTools.readObject(reader);
                        }

                    }
                });
            } else if (ComparatorUtils.equals(tagName, "CategoryDefinition") || ComparatorUtils.equals(tagName, "CategoryDefintion")) {
                String formula;

                //兼容旧版本的类别定义
                if ((formula = reader.getAttrAsString("value", null)) != null) {
                    this.setCategoryName(ChartUtils.string2FormulaStr(formula));
                }
            }
        }
    }

    /**
     * 返回计算后的图表数据
     *
     * @return 图表数据 如果确定返回是正确的数据, 返回值报错的话, 就只进行异常检查.
     */
    public abstract ChartData createChartData(Calculator c);

    /**
     * A String not starting with = becomes a one-element array of itself. A string such as
     * =SUM(A1) becomes a Formula of SUM(A1) and is evaluated, and a Formula is evaluated directly.
     * Null or any other type yields an empty array, and a single non-array result is wrapped as
     * one element.
     */
    protected FArray calculateChartDataDefinition(Object o, Calculator c) {
        // 以"="开头的字符串按公式计算, 其余字符串直接作为值
        Formula formula = null;
        if(o instanceof String){
            String expr = (String) o;
            if (!expr.startsWith("=")){
                return new FArray(new Object[]{o});
            }
            String exprString = expr.substring(1);
            formula = new Formula(exprString.toString());
        }else if(o instanceof Formula){
            formula = (Formula)o;
        }else{
            return new FArray(); //别的就不懂了, 返回一个空的
        }

        Object toRet;
        try{
            toRet = c.eval(formula.getContent());
        }catch (UtilEvalError err){
            // Evaluation errors are logged and treated as an empty result, so one failing formula
            // empties its list rather than aborting the chart.
            toRet = new FArray();
            FRContext.getLogger().error(err.getMessage(), err);
        }

        //把所有的参数都转化成FArray
        if (toRet instanceof FArray) {
            return (FArray) toRet;
        } else {
            //把求得的值的结果转化成FArray
            return new FArray(new Object[]{toRet});
        }
    }

    /**
     * Appends and never clears: each element is added as its string form after whatever the list
     * already holds.
     */
    protected void dealFArrayInList(ArrayList list, FArray values){
        FArray catFArray = values;
        for(int i = 0, len = catFArray.length(); i < len; i++){
            list.add(Utils.objectToString(catFArray.elementAt(i)));
        }
    }

    /**
     * Adds one series' values as a nested list, so the outer list gains one entry per series.
     */
    protected void dealValue2DList(FArray seriesValueArray, ArrayList valueFArrayList){
        ArrayList value2DList = new ArrayList();
        dealFArrayInList(value2DList, seriesValueArray);
        valueFArrayList.add(value2DList);
    }

    /**
     * Pairs area i with value i of every title. Example: areas A,B, title T1 with values 1,2 and
     * title T2 with value 3 give A: T1=1, T2=3 and B: T1=2 only, since T2 has no second value.
     * Title names are used as stored, not evaluated. Areas with empty keys are skipped, and an
     * area is added even when no title contributes.
     */
    protected void dealDefinition4Map(BaseMapSingleReportDefinition mapSingleReportDefinition, MapData mapData, Calculator calculator){
        ArrayList mapKeyNamesList = getAreaNameWithDefinition(mapSingleReportDefinition, calculator);

        int titleSize = mapSingleReportDefinition.getTitleValueSize();
        ArrayList valueFArrayList = new ArrayList();
        ArrayList rowNamesList = new ArrayList();
        BaseSeriesDefinition definition;
        FArray seriesValueArray;
        for(int i = 0; i < titleSize; i++){
            definition = mapSingleReportDefinition.getTitleValueWithIndex(i);
            rowNamesList.add(definition.getSeriesName());

            seriesValueArray = calculateChartDataDefinition(definition.getValue(), calculator);
            ArrayList value2DList = new ArrayList();
            dealFArrayInList(value2DList, seriesValueArray);
            valueFArrayList.add(value2DList);
        }

        for(int i = 0, len = mapKeyNamesList.size(); i < len; i++){
            Object mapKey = mapKeyNamesList.get(i);
            if(mapKey != null && StringUtils.isNotEmpty(mapKey.toString())){
                BaseMapAreaValue baseMapAreaValue = (BaseMapAreaValue) StableFactory.createNewObject("BaseMapAreaValue");
                mapData.addMapData(mapKey, baseMapAreaValue);
                for(int j = 0, jLen = Math.min(rowNamesList.size(), valueFArrayList.size()); j < jLen; j++){
                    Object title = rowNamesList.get(j);
                    ArrayList values = (ArrayList) valueFArrayList.get(j);
                    if(i < values.size()){
                        Object value = values.get(i);
                        if(title != null && StringUtils.isNotEmpty(title.toString())){
                            Number numberValue = Utils.objectToNumber(value, false);
                            BaseMapTitleValue mapTitleValue = (BaseMapTitleValue) StableFactory.createNewObject("BaseMapTitleValue");
                            mapTitleValue.setTitle(title.toString());
                            mapTitleValue.setValue(numberValue.doubleValue());
                            baseMapAreaValue.addTitleValue(mapTitleValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null definition yields an empty list, so no areas are added.
     */
    private ArrayList getAreaNameWithDefinition(BaseMapSingleReportDefinition definition, Calculator c){
        ArrayList toRet = new ArrayList();
        if(definition != null){
            dealFArrayInList(toRet, calculateChartDataDefinition(definition.getCategoryName(), c));
        }
        return toRet;
    }

    /**
     * Evaluation runs on a clone, not on this instance. If createChartData throws, null is
     * returned. If createTopChartData throws, the data from createChartData is returned without
     * top processing. Either way the error is logged, not rethrown.
     */
    public ChartData calculateChartDataWithFormCalculator(Calculator c){
        ChartData chartData = null;

        try{
            //就算抛弹也不能让整个都崩溃了. 好歹能显示出来东西
            ReportDataDefinition definition = (ReportDataDefinition) clone();

            if (definition != null) {
                chartData = definition.createChartData(c);
            }

            if (chartData != null) {
                //top定义再处理一次.
                chartData = definition.createTopChartData(chartData, c);
            }

        } catch (Exception e) {
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
        }

        return chartData;
    }

    public void writeXML(XMLPrintWriter writer) {
        // The Category block is written only when a category is set; a null category writes
        // nothing and so stays null when read back.
        if (getCategoryName() != null) {
            writer.startTAG("Category");
            GeneralXMLTools.writeObject(writer, getCategoryName());
            writer.end();
        }

        super.writeXML(writer);
    }

    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        ReportDataDefinition rpdd = (ReportDataDefinition) super.clone();
        // A category implementing FCloneable is copied, so the clone can change its formula
        // independently; any other category object is shared by reference.
        if (this.categoryName instanceof FCloneable) {
            rpdd.categoryName = ((FCloneable) this.categoryName).clone();
        } else {
            rpdd.setCategoryName(this.getCategoryName());
        }
        return rpdd;
    }

    /**
     * 判定是否相等.
     * @param obj 被判定的对象
     * @return 两个对象是否相等
     */
    public boolean equals(Object obj) {
        // Equality requires the same category plus whatever the parent compares.
        return (obj instanceof ReportDataDefinition)
                && ComparatorUtils.equals(((ReportDataDefinition)obj).categoryName, this.categoryName)
                && super.equals(obj);
    }
}
