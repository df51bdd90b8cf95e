package com.fr.chart;

import com.fr.base.Formula;
import com.fr.chart.base.ChartRegister;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Chart data made from the formulas of report definitions and from data sets.
 */
public class ChartDataTest {

    @BeforeClass
    public static void register() {
        ChartRegister.register();
    }

    private static Calculator calculator(Object[][] parameters) {
        Calculator calculator = Calculator.createCalculator();
        for (int i = 0; i < parameters.length; i++) {
            calculator.set((String) parameters[i][0], new FArray((Object[]) parameters[i][1]));
        }
        return calculator;
    }

    private static NormalChartData data(Object category, Object[][] series, Calculator calculator) {
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        definition.setCategoryName(category);
        for (int i = 0; i < series.length; i++) {
            definition.add(new SeriesDefinition(series[i][0], series[i][1]));
        }
        return (NormalChartData) definition.calculateChartDataWithFormCalculator(calculator);
    }

    @Test
    public void eachSeriesTakesItsValuesAtTheCategories() {
        Calculator calculator = calculator(new Object[][]{{"region", new Object[]{"South", "North"}},
                {"amount", new Object[]{"10", "20"}}, {"qty", new Object[]{"3", "4"}}});
        NormalChartData data = data(new Formula("$region"), new Object[][]{{"Amount", "=$amount"}, {"Quantity", new Formula("$qty")}},
                calculator);
        assertArrayEquals(new Object[]{"South", "North"}, data.getCategory_array());
        assertArrayEquals(new Object[]{"Amount", "Quantity"}, data.getSeries_array());
        assertEquals(20, data.getValueAt(0, 1).doubleValue(), 0);
        assertEquals(3, data.getValueAt(1, 0).doubleValue(), 0);
    }

    @Test
    public void seriesNamedByAFormulaEachGetTheirRow() {
        Calculator calculator = calculator(new Object[][]{{"region", new Object[]{"South", "North", "South", "North"}},
                {"year", new Object[]{"2023", "2023", "2024", "2024"}}, {"amount", new Object[]{"1", "2", "3", "4"}},
                {"product", new Object[]{"Pen", "Pen", "Ink", "Ink"}}, {"qty", new Object[]{"5", "6", "7", "8"}}});
        NormalChartData data = data(new Formula("$region"), new Object[][]{{new Formula("$year"), new Formula("$amount")},
                {new Formula("$product"), new Formula("$qty")}}, calculator);
        assertEquals(Arrays.asList("2023", "2024", "Pen", "Ink"), Arrays.asList(data.getSeries_array()));
        assertEquals(4, data.getValueAt(1, 1).doubleValue(), 0);
        assertEquals(7, data.getValueAt(3, 0).doubleValue(), 0);
    }

    @Test
    public void namesAndCategoriesFewerThanTheValuesCrossEachOther() {
        Calculator calculator = calculator(new Object[][]{{"region", new Object[]{"South", "North", "East"}},
                {"year", new Object[]{"2023", "2024"}}, {"amount", new Object[]{"1", "2", "3", "4", "5", "6"}}});
        NormalChartData data = data(new Formula("$region"), new Object[][]{{new Formula("$year"), new Formula("$amount")}}, calculator);
        assertEquals(3, data.getCategoryLabelCount());
        assertEquals(6, data.getValueAt(1, 2).doubleValue(), 0);
        // a category formula that gives no rank setting when Dir is appended
        assertEquals(3, data(new Formula("($region)"), new Object[][]{{new Formula("$year"), new Formula("$amount")}}, calculator)
                .getCategoryLabelCount());
    }

    @Test
    public void hugeDataAveragesEachBucketAloneAndReadsShortRowsAsMissing() {
        Object[] categories = new Object[2000];
        Object[] values = new Object[2000];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = "c" + i;
            values[i] = String.valueOf(i);
        }
        values[0] = null;
        NormalChartData data = new NormalChartData(categories, new Object[]{"a", "b"}, new Object[][]{values, {"1"}});
        data.dealHugeData();
        assertEquals(1000, data.getCategoryLabelCount());
        assertEquals(null, data.getValueAt(0, 0));
        assertEquals(2.5, data.getValueAt(0, 1).doubleValue(), 0);
        assertEquals(null, data.getValueAt(1, 1));
    }

    private static EmbeddedTableData areaSales() {
        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("AREA", String.class);
        table.addColumn("SALES", Double.class);
        table.addRow(Arrays.asList(new Object[]{"Hubei", new Double(12)}));
        table.addRow(Arrays.asList(new Object[]{"Hunan", "n/a"}));
        return table;
    }

    private static Calculator areaSalesParameters() {
        return calculator(new Object[][]{{"area", new Object[]{"Hubei", "Hunan"}}, {"sales", new Object[]{"12", "7"}}});
    }

    @Test
    public void mapAreasTakeTheValuesOfTheirRows() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("MapSingleLayerTableDefinition").startTAG("AreaName").attr("areaName", "AREA").end();
        writer.startTAG("DefinitionList");
        new SeriesDefinition("Sales", "SALES").writeXML(writer);
        writer.end().end();
        writer.flush();
        MapSingleLayerTableDefinition definition = (MapSingleLayerTableDefinition) XMLableReader.createXMLableReader(
                new ByteArrayInputStream(out.toByteArray())).readXMLObject(new MapSingleLayerTableDefinition());
        definition.setTableData(areaSales());
        MapChartData data = (MapChartData) definition.calculateChartData(Calculator.createCalculator());
        assertArrayEquals(new Object[]{"Hubei", "Hunan"}, data.getAreaNames());
        assertEquals(12, data.getAreaValue("Hubei").getTitleValue(0).getValue(), 0);
        assertEquals(0, data.getAreaValue("Hunan").getTitleValue(0).getValue(), 0);
    }

    /**
     * @return the definition read from its element holding a lone SeriesDefinition, as older templates write it
     */
    private static Object readLoneSeries(XMLReadable definition, String tag, String name, String value) throws Exception {
        String xml = "<" + tag + "><SeriesDefinition><SeriesName>" + name + "</SeriesName><SeriesValue>" + value
                + "</SeriesValue></SeriesDefinition></" + tag + ">";
        return XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readXMLObject(definition);
    }

    @Test
    public void aLoneSeriesOfAnOlderTemplateNamesTheAreas() throws Exception {
        MapSingleLayerTableDefinition table = (MapSingleLayerTableDefinition) readLoneSeries(new MapSingleLayerTableDefinition(),
                "MapSingleLayerTableDefinition", "<O>AREA</O>", "<O>SALES</O>");
        table.setTableData(areaSales());
        assertEquals(12, ((MapChartData) table.calculateChartData(Calculator.createCalculator())).getAreaValue("Hubei")
                .getTitleValue(0).getValue(), 0);
        MapSingleLayerReportDefinition report = (MapSingleLayerReportDefinition) readLoneSeries(new MapSingleLayerReportDefinition(),
                "MapSingleLayerReportDefinition", "<O t=\"Formula\">=$area</O>", "<O t=\"Formula\">=$sales</O>");
        assertEquals(7, ((MapChartData) report.calculateChartDataWithFormCalculator(areaSalesParameters())).getAreaValue("Hunan")
                .getTitleValue(0).getValue(), 0);
    }
}
