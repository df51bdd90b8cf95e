package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A definition of chart data read from a data set: the subclasses make the data from the rows the data set
 * gives.
 */
public abstract class TableDataDefinition extends TopDefinition {

    private TableData tableData;

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * @return the chart data of the rows of the data model
     */
    public abstract ChartData createChartData(DataModel dataModel);

    /**
     * @return the chart data of the data set run with the calculator's parameters, its categories and series
     * shown by the presents; null when there is no data set
     */
    public ChartData calculateChartData(Calculator calculator) {
        if (tableData == null) {
            return null;
        }
        DataModel model = tableData.createDataModel(calculator);
        try {
            return createTopChartData(createChartData(model), calculator);
        } finally {
            try {
                model.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            tableData = DataCoreXmlUtils.readXMLTableData(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (tableData != null) {
            DataCoreXmlUtils.writeXMLTableData(writer, tableData);
        }
        super.writeXML(writer);
    }

    public boolean equals(Object o) {
        return o instanceof TableDataDefinition && ComparatorUtils.equals(((TableDataDefinition) o).tableData, tableData)
                && super.equals(o);
    }
}
