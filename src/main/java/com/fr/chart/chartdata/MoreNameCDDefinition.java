package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chart data of a data set with one series for each of several columns: each series sums up its column for
 * each category.
 */
public class MoreNameCDDefinition extends NormalTableDataDefinition {

    public static final String XML_TAG = "MoreNameCDDefinition";

    private List summaryColumns = new ArrayList();

    public ChartSummaryColumn[] getChartSummaryColumn() {
        return (ChartSummaryColumn[]) summaryColumns.toArray(new ChartSummaryColumn[summaryColumns.size()]);
    }

    public ChartData createChartData(DataModel model) {
        try {
            NormalChartData data = null;
            Object[] categories = new Object[0];
            Object[] series = new Object[summaryColumns.size()];
            Object[][] values = new Object[summaryColumns.size()][];
            for (int i = 0; i < series.length; i++) {
                ChartSummaryColumn column = (ChartSummaryColumn) summaryColumns.get(i);
                Object[] names = new Object[model.getRowCount()];
                Arrays.fill(names, column.getName());
                data = createData(model, names, column.getName(), column.getFunction());
                categories = data.getCategory_array();
                series[i] = column.getName();
                values[i] = data.getSeriesCount() == 0 ? new Object[0] : data.getSeries_value_2D()[0];
            }
            return new NormalChartData(categories, series, values);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            setCategoryName(reader.getAttrAsString("categoryName", ""));
        } else if ("ChartSummaryColumn".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (!reader.isChildNode()) {
                        summaryColumns.add(new ChartSummaryColumn(reader.getAttrAsString("name", ""), readFunction(reader)));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("categoryName", getCategoryName());
        for (int i = 0; i < summaryColumns.size(); i++) {
            ChartSummaryColumn column = (ChartSummaryColumn) summaryColumns.get(i);
            writer.startTAG("ChartSummaryColumn").attr("name", column.getName())
                    .attr("function", column.getFunction() == null ? null : column.getFunction().getClass().getName()).end();
        }
        super.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MoreNameCDDefinition cloned = (MoreNameCDDefinition) super.clone();
        cloned.summaryColumns = new ArrayList(summaryColumns);
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof MoreNameCDDefinition && sameColumns(((MoreNameCDDefinition) o).summaryColumns, summaryColumns)
                && super.equals(o);
    }

    private static boolean sameColumns(List a, List b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            ChartSummaryColumn x = (ChartSummaryColumn) a.get(i);
            ChartSummaryColumn y = (ChartSummaryColumn) b.get(i);
            if (!ComparatorUtils.equals(x.getName(), y.getName())) {
                return false;
            }
            Object fx = x.getFunction();
            Object fy = y.getFunction();
            if (fx == null ? fy != null : (fy == null || fx.getClass() != fy.getClass())) {
                return false;
            }
        }
        return true;
    }
}
