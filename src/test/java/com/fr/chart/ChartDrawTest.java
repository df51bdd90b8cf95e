package com.fr.chart;

import com.fr.base.Formula;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartRegister;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Bar3DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.CustomPlot;
import com.fr.chart.chartattr.MeterPlot;
import com.fr.chart.chartattr.PiePlot;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartattr.RadarPlot;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RadarPlotGlyph;
import com.fr.chart.chartglyph.CustomPlotGlyph;
import com.fr.data.condition.CommonCondition;
import com.fr.report.module.EngineModule;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plots drawn with data: where each kind draws differently.
 */
public class ChartDrawTest {

    private static final Object[] CATEGORIES = {"South", "North"};

    @BeforeClass
    public static void register() {
        ChartRegister.register();
        StableFactory.registerLocaleFile(EngineModule.LOCALE_FILE);
    }

    private static PlotGlyph draw(Plot plot, Object[] series, Object[][] values) {
        ChartGlyph glyph = (ChartGlyph) new Chart(plot).createGlyph(new NormalChartData(CATEGORIES, series, values));
        assertTrue(!ChartViewTest.isBlank((BufferedImage) glyph.toImage(400, 300, 96)));
        return glyph.getPlotGlyph();
    }

    @Test
    public void pieSectorsStartAtTwelveAndTakeTheirShareOfTheTurn() {
        PiePlot plot = new PiePlot();
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrContents("${VALUE} ${CATEGORY}"));
        PlotGlyph pie = draw(plot, new Object[]{"a", "b", "c"}, new Object[][]{{"1"}, {"-3"}, {null}});
        // a pie's labels leave out the category
        assertEquals("1 ", pie.getSeries(0).getDataPoint(0).getDataLabel().getText());
        Arc2D first = (Arc2D) pie.getSeries(0).getDataPoint(0).getShape();
        Arc2D second = (Arc2D) pie.getSeries(1).getDataPoint(0).getShape();
        assertEquals(90, first.getAngleStart(), 1E-9);
        assertEquals(90, first.getAngleExtent(), 1E-9);
        assertEquals(180, second.getAngleStart(), 1E-9);
        assertEquals(270, second.getAngleExtent(), 1E-9);
        assertEquals(null, pie.getSeries(2).getDataPoint(0).getShape());
    }

    @Test
    public void pieIsLaidOutWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            PlotGlyph pie = draw(new PiePlot(), new Object[]{"a", "b"}, new Object[][]{{"1"}, {"3"}});
            assertEquals(90, ((Arc2D) pie.getSeries(0).getDataPoint(0).getShape()).getAngleExtent(), 1E-9);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void threeDimensionalBarsAreAsHighAsTheirValues() {
        PlotGlyph bars = draw(new Bar3DPlot(), new Object[]{"a"}, new Object[][]{{"10", "40"}});
        Rectangle2D low = bars.getSeries(0).getDataPoint(0).getShape().getBounds2D();
        Rectangle2D high = bars.getSeries(0).getDataPoint(1).getShape().getBounds2D();
        assertEquals(4, high.getHeight() / low.getHeight(), 0.01);
        assertEquals(low.getMaxY(), high.getMaxY(), 0.01);
    }

    @Test
    public void radarPointsLieOnTheirSpokesAtTheirValue() {
        RadarPlotGlyph radar = (RadarPlotGlyph) draw(new RadarPlot(), new Object[]{"a"}, new Object[][]{{"100", "50"}});
        Point2D origin = radar.getRadarAxisGlyph().getOrigin();
        Point2D top = radar.getRadarAxisGlyph().getPointInBounds(0, 100);
        Point2D bottom = radar.getRadarAxisGlyph().getPointInBounds(1, 50);
        assertEquals(origin.getX(), top.getX(), 1E-9);
        assertEquals(origin.getY() - top.getY(), 2 * (bottom.getY() - origin.getY()), 1E-6);
    }

    @Test
    public void radarSeriesOfSkippedNullsLeavesTheOtherSeriesDrawn() {
        RadarPlot plot = new RadarPlot();
        plot.setNullValueBreak(false);
        PlotGlyph radar = draw(plot, new Object[]{"a", "b"}, new Object[][]{{"100", "50"}, {null, null}});
        assertTrue(radar.getSeries(0).getDataPoint(0).getShape() != null);
    }

    @Test
    public void comboSeriesOnTheRightAreMeasuredOnTheSecondAxis() {
        CustomPlot plot = new CustomPlot();
        CustomAttr line = new CustomAttr(2);
        line.setCondition(new CommonCondition(null, "==", "1"));
        line.addDataSeriesCondition(new AttrAxisPosition("RIGHT"));
        plot.getConditionCollection().addConditionAttr(line);
        CustomPlotGlyph combo = (CustomPlotGlyph) draw(plot, new Object[]{"amount", "quantity"}, new Object[][]{{"5000", "8000"}, {"20", "80"}});
        assertEquals(80, combo.getSecondAxisGlyph().getMaxValue(), 1E-9);
        Rectangle2D bar = combo.getSeries(0).getDataPoint(1).getShape().getBounds2D();
        Rectangle2D point = combo.getSeries(1).getDataPoint(1).getShape().getBounds2D();
        assertEquals(bar.getMinY(), point.getMinY(), 1E-6);
        assertEquals(bar.getCenterX(), point.getCenterX(), 1E-6);
    }

    @Test
    public void dataSheetKeepsItsNameColumnLeftOfTheBarsAndNamesOnOneLine() {
        Bar2DPlot plot = new Bar2DPlot();
        plot.getDataSheet().setVisible(true);
        ChartGlyph glyph = (ChartGlyph) new Chart(plot).createGlyph(new NormalChartData(CATEGORIES,
                new Object[]{"Amount in total"}, new Object[][]{{"10", "40"}}));
        glyph.toImage(400, 300, 96);
        DataSheetGlyph sheet = glyph.getDataSheetGlyph();
        assertTrue(sheet.getBeginX() >= sheet.getBounds().getX() + sheet.getPrefferedSize(glyph, 96).getWidth());
        // one series row and one category row, each with its padding
        assertEquals(2 * sheet.getHeight() + 4 * 4, sheet.getBounds().getHeight(), 1E-6);
    }

    @Test
    public void meterShowsItsValueInTheColourOfItsBand() {
        ChartGlyph glyph = (ChartGlyph) new Chart(new MeterPlot()).createGlyph(new NormalChartData(new Object[]{"x"}, new Object[]{"a"},
                new Object[][]{{"70"}}));
        BufferedImage image = (BufferedImage) glyph.toImage(300, 300, 96);
        assertTrue(ChartViewTest.barHeights(image, new Color(248, 203, 127).getRGB()).size() > 0);
        assertTrue(ChartViewTest.barHeights(image, new Color(118, 218, 145).getRGB()).isEmpty());
    }

    @Test
    public void emptyDataDrawsAnEmptyChart() {
        Chart chart = new Chart(new Bar3DPlot());
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        definition.setCategoryName(new Formula("=$none"));
        definition.add(new SeriesDefinition("amount", new Formula("=$none")));
        chart.setFilterDefinition(definition);
        ChartCollection collection = new ChartCollection();
        collection.addChart(chart);
        BufferedImage image = collection.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 200, 100)
                .toFloatImage(200, 100, 96);
        // the plot's walls, axis and legend, no bars
        assertTrue(!ChartViewTest.isBlank(image));
    }
}
