package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Chart data of a data set whose rows each hold a category, a series and a value: the series are the values
 * of one column (or, without one, the single series of the value column), each cell the values of its series
 * and category summed up by the function.
 */
public class OneValueCDDefinition extends NormalTableDataDefinition {

    public static final String XML_TAG = "OneValueCDDefinition";

    private String seriesColumnName = "";
    private String valueColumnName = "";
    private DataFunction function;

    public OneValueCDDefinition() {
    }

    public OneValueCDDefinition(TableData tableData, String seriesColumnName, String categoryName, String valueColumnName,
                                DataFunction function) {
        setTableData(tableData);
        this.seriesColumnName = seriesColumnName;
        setCategoryName(categoryName);
        this.valueColumnName = valueColumnName;
        this.function = function;
    }

    public String getSeriesColumnName() {
        return seriesColumnName;
    }

    public void setSeriesColumnName(String seriesColumnName) {
        this.seriesColumnName = seriesColumnName;
    }

    public ChartData createChartData(DataModel model) {
        try {
            int seriesColumn = StringUtils.isEmpty(seriesColumnName) ? -1 : DataCoreUtils.getColumnIndexByName(model, seriesColumnName);
            Object[] seriesNames = new Object[model.getRowCount()];
            for (int row = 0; row < seriesNames.length; row++) {
                seriesNames[row] = seriesColumn < 0 ? valueColumnName : model.getValueAt(row, seriesColumn);
            }
            return createData(model, seriesNames, valueColumnName, function);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            setCategoryName(reader.getAttrAsString("categoryName", ""));
            seriesColumnName = reader.getAttrAsString("seriesName", "");
            valueColumnName = reader.getAttrAsString("valueName", "");
            function = readFunction(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("categoryName", getCategoryName()).attr("seriesName", seriesColumnName)
                .attr("valueName", valueColumnName).attr("function", function == null ? null : function.getClass().getName());
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof OneValueCDDefinition && ComparatorUtils.equals(((OneValueCDDefinition) o).seriesColumnName, seriesColumnName)
                && ComparatorUtils.equals(((OneValueCDDefinition) o).valueColumnName, valueColumnName) && super.equals(o);
    }
}
