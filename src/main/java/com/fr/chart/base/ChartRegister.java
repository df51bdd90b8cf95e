package com.fr.chart.base;

import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.stable.bridge.StableFactory;

/**
 * Registers the chart classes under the names the code that can't name them asks for: the chart collection
 * of a cell ("CC"), the chart data and the definitions the report code builds, the charts of each kind.
 */
public class ChartRegister {

    private ChartRegister() {
    }

    public static void register() {
        StableFactory.registerXMLDescription("CC", new ChartCollection());
        StableFactory.registerXMLDescription("BaseNormalReportDefinition", new NormalReportDataDefinition());
        StableFactory.registerObDescription("BaseSeriesDefinition", SeriesDefinition.class);
        StableFactory.registerObDescription("BaseChartGetter", ChartGetter.class);
        StableFactory.registerObDescription("NormalData", NormalChartData.class);
        StableFactory.registerObDescription("MapData", MapChartData.class);
        StableFactory.registerObDescription("BaseMapAreaValue", MapAreaValue.class);
        StableFactory.registerObDescription("BaseMapTitleValue", MapTitleValue.class);
    }
}
