/*
 * Abstract base for chart plots. It holds the settings every plot kind shares (legend, data sheet,
 * condition-driven series styles, tooltip, hyperlinks, fill style, null-break, drag and refresh
 * options) and turns NormalChartData into series and data points on a PlotGlyph. A subclass
 * supplies createPlotGlyph. install4PlotGlyph then fills that glyph through addSeries2PlotGlyph
 * and addSeriesByIndex, which also compute per-category percentages and data labels, and copies
 * this plot's settings onto it. Legend and data sheet glyphs are built afterwards from the filled
 * glyph, with one legend item per trend line after the series items. readXML, writeXML, clone and
 * equals cover the same fields, and readXML also converts older tag and attribute layouts.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPointLabelInfo;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 报表的图表的基类,这个类只包含重复用的部分, 不应该把什么东西都放到这个类里面来.
 */
public abstract class Plot extends GeneralInfo implements BasePlot {
	private static final long serialVersionUID = 6362269816037714449L;

	public static final String XML_TAG = "Plot";

	/**
	 * String keys accepted by getAxis(String); any other string yields null.
	 */
	public static final String X_AXIS = "xAxis";
	public static final String Y_AXIS = "yAxis";
	public static final String SECOND_AXIS = "secondAxis";
	/**
	 * Integer keys for getAxis(int); any other value, including 0, selects the x axis.
	 */
	private static final int Y_INT_AXIS = 1;
	private static final int SECOND_INT_AXIS = 2;
	
	/**
	 * Scale applied to a marker's default size in line legend icons, e.g. a marker of size 10 is
	 * drawn at 8.
	 */
	protected static final double MARKERSIZE = 0.8;

	/**
	 * 图例
	 */
	private Legend legend = new Legend();

	/**
	 * 圖表屬性的集合
	 */
	private ConditionCollection conditionCollection;

	/**
	 * 图表的超级链接列表
	 */
	private NameJavaScriptGroup hotHyperLink;

	/**
	 * 图表的tip样式
	 */
	private AttrContents hotTooltipStyle = getDefaultTooltipStyle();

	/**
	 * 自动刷新时间间隔
	 */
	private int autoRefreshPerSecond = 0;

	/**
	 * ATT展示数据系列图线是否能拖拽
	 */
	private boolean seriesDragEnable = true;

	/**
	 * 当出现空数据时是否断线
	 */
	private boolean isNullValueBreak = true;

	/**
	 * 画布的背景
	 */
	private AttrFillStyle plotFillStyle = new AttrFillStyle();

	/**
	 * 图表的样式
	 */
	private int plotStyle = 0;

	/**
	 * 数据表
	 */
	private DataSheet dataSheet = new DataSheet();

	public Plot() {
		// Starts with an empty collection, so the style lookups below find a collection until a
		// setter or readXML replaces it.
		conditionCollection = new ConditionCollection();

		// 默认无边框颜色和边框样式
        this.setBorderColor(null);
        this.setBorderStyle(0);
	}

	public void setLegend(Legend legend1) {
		this.legend = legend1;
	}

	/**
	 * May be null after resetNullLegendAttr, in which case createLegendGlyph returns null and
	 * writeXML skips the legend.
	 */
	public Legend getLegend() {
		return legend;
	}

	public DataSheet getDataSheet() {
		return dataSheet;
	}

	public void setHotHyperLink(NameJavaScriptGroup hotHyperLink1) {
		this.hotHyperLink = hotHyperLink1;
	}

	public NameJavaScriptGroup getHotHyperLink() {
		return hotHyperLink;
	}

	/**
	 * 图表的样式
	 *
	 * @param plotStyle1 图表的样式
	 */
	public void setPlotStyle(int plotStyle1) {
		this.plotStyle = plotStyle1;
	}

	/**
	 * 返回图表的样式
	 *
	 * @return 图表的样式
	 */
	public int getPlotStyle() {
		// Besides the setter, readXML sets this to 2 for several legacy markers: a colored shadow,
		// an OuterLight reporting isNoOuterLight, or the isHighChart attribute.
		return plotStyle;
	}

	/**
	 * 图表画布的背景
	 *
	 * @param plotFillStyle1 图表画布的背景
	 */
	public void setPlotFillStyle(AttrFillStyle plotFillStyle1) {
		// readXML may also set this from an AttrFillStyle found in the default attributes of a
		// legacy ConditionCollection.
		this.plotFillStyle = plotFillStyle1;
	}

	/**
	 * 返回图表画布的背景
	 *
	 * @return 图表画布的背景
	 */
	public AttrFillStyle getPlotFillStyle() {
		return plotFillStyle;
	}

	/**
	 * Starts as the default tooltip built by getDefaultTooltipStyle; readXML may replace it or
	 * fall back to that default for old-format labels.
	 */
	public void setHotTooltipStyle(AttrContents hotTooltipStyle1) {
		this.hotTooltipStyle = hotTooltipStyle1;
	}

	public AttrContents getHotTooltipStyle() {
		return this.hotTooltipStyle;
	}

	/**
	 * No-op in the base class, and isInteractiveAxisTooltip always reports false here.
	 */
	public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
	}

	public boolean isInteractiveAxisTooltip() {
		return false;
	}

	/**
	 * 是否是断点
	 *
	 * @param isNullValueBreak1 true断线
	 */
	public void setNullValueBreak(boolean isNullValueBreak1) {
		// Defaults to true; install4PlotGlyph passes it to the glyph, and readXML treats a missing
		// attribute as true.
		this.isNullValueBreak = isNullValueBreak1;
	}

	public boolean isNullValueBreak() {
		return this.isNullValueBreak;
	}

	/**
	 * 设置圖表屬性的集合
	 *
	 * @param conditionCollection1 圖表屬性的集合
	 */
	public void setConditionCollection(ConditionCollection conditionCollection1) {
		// Every legend icon, trend line, label and axis-position lookup in this class goes through
		// this collection, and most of them dereference it without a null check.
		this.conditionCollection = conditionCollection1;
	}

	/**
	 * 返回圖表屬性的集合
	 *
	 * @return 圖表屬性的集合
	 */
	public ConditionCollection getConditionCollection() {
		return this.conditionCollection;
	}

	/**
	 * 返回图表类型名称, 即类的简单名称
	 */
	public String getPlotType() {
		// Uses the runtime class, so each concrete plot reports its own simple name.
		return getClass().getSimpleName();
	}

	/**
	 * 创建图表容器
	 *
	 * @return 图表容器
	 */
	public abstract PlotGlyph createPlotGlyph(ChartData chartData);

    /**
     * 判断此图表是否支持添加趋势线
     * @return 是则返回true，否则返回false
     */
    public boolean isSupportTrendLine() {
        // Capability flags are overridden by concrete plots; the base answers describe a plot
        // without trend lines, axis tips or axis reversal.
        return false;
    }

    /**
     * 判断此图表是否支持坐标轴提示线
     * @return 是则返回true，否则返回flase
     */
    public boolean isSupportAxisTip() {
        return false;
    }  
    
    public boolean isSupportAxisReverse() {
    	return false;
    }
    
    public boolean needAnalysisLinePane() {
        // The base getyAxis returns null and isSupportTrendLine returns false, so this is true
        // only when a subclass overrides one of them.
        return isSupportTrendLine() || getyAxis() instanceof ValueAxis;
    }
    
    
    /**
     * 交互属性面板中是否支持提示
     * @return 是否支持
     */
    public boolean isSupportTooltipInInteractivePane() {
        return true;
    }

    /**
     * 是否支持网格背景
     * @return 是否支持网格背景
     */
    public boolean isSupportIntervalBackground() {
    	return false;
    }

    public boolean isOnlyIntervalBackground() {
    	return false;
    }
    /**
     * 是否支持边框
     * @return 是否支持边框
     */
    public boolean isSupportBorder() {
        return false;
    }
    /**
     * 安装图表容器
     *
     * @param plotGlyph1 图表容器
     * @param chartData  数据集
     */
	public void install4PlotGlyph(PlotGlyph plotGlyph1, ChartData chartData) {
		// Series must be added before the loop below, which walks the glyph's series to set the
		// drag flag.
		addSeries2PlotGlyph(plotGlyph1, chartData);
		// The series and the glyph get the drag flag only when the subclass supports dragging;
		// otherwise setSeriesDragEnable is not called on them.
		for (int i = 0, count = plotGlyph1.getSeriesSize(); i < count; i++) {
			DataSeries series = plotGlyph1.getSeries(i);
			if (isSupportSeriesDrag()) {
				series.setSeriesDragEnable(seriesDragEnable);
			}
		}
		if (isSupportSeriesDrag()) {
			plotGlyph1.setSeriesDragEnable(seriesDragEnable);
		}
		// Hands this plot and its own condition, hyperlink, tooltip and fill objects to the glyph,
		// together with the simple flags.
		plotGlyph1.setGeneralInfo(this);
		plotGlyph1.setConditionCollection(getConditionCollection());
		plotGlyph1.setHotHyperLink(hotHyperLink);
		plotGlyph1.setHotTooltipStyle(hotTooltipStyle);
		plotGlyph1.setIsNullValueBreak(isNullValueBreak);
		plotGlyph1.setAutoRefreshPerSecond(autoRefreshPerSecond);
		plotGlyph1.setPlotFillStyle(plotFillStyle);
		plotGlyph1.setPlotStyle(plotStyle);

	}

	/**
	 * 创建图例
	 *
	 * @param plotGlyph 图表容器
	 * @return 图例布局
	 */
	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
		LegendGlyph mlg = null;
		// Returns null when the legend was cleared; otherwise the legend lays out the items built
		// from the filled glyph.
		if (legend != null) {
			mlg = legend.createLegendGlyph(createLegendItems(plotGlyph));
		}
		return mlg;
	}

	/**
	 * 创建数据表
	 *
	 * @param plotGlyph 图表容器
	 * @return 数据表容器
	 */
	public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph) {
		// With no data sheet there is no glyph; otherwise the sheet gets the same item list as the
		// legend, trend lines included.
		if (dataSheet == null) {
			return null;
		}
		LegendItem[] legendItems = createLegendItems(plotGlyph);
		return dataSheet.createDataSheetGlyph(plotGlyph, legendItems);
	}

	public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
		// A null glyph gives an empty array rather than a failure.
		if (plotGlyph == null) {
			return new LegendItem[0];
		}
		return createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
	}

	/**
	 * 创建图例项
	 *
	 * @return 图例项数组
	 */
	public LegendItem[] createLegendItems(PlotGlyph plotGlyph, int seriesSize) {
		// The array holds the series items first, then the trend lines. E.g. 3 series and 2 trend
		// lines on series 0 give 5 slots: 0 to 2 for the series and 3 to 4 for the trend lines.
		LegendItem[] legendItems = new LegendItem[seriesSize + getTrendLineNumber(plotGlyph)];
		// Colors are computed once and shared by all series icons; c always equals i in the loop.
		Color[] seriesColors = plotGlyph.createColors4Series();
		for (int i = 0, c = 0; i < plotGlyph.getSeriesSize(); i++, c++) {
			legendItems[c] = new LegendItem(plotGlyph.getSeries(i).getSeriesName());
			// getLegendMarkerIcon is the overridable hook; the base builds the icon from the
			// AttrBackground and AttrAlpha conditions.
			legendItems[c].setLineMarkerIcon(getLegendMarkerIcon(plotGlyph.getSeries(i), seriesColors));
		}
		// 在系列图例项之后追加趋势线的图例项
		addTrendLine2LegendItem(plotGlyph, legendItems);
		return legendItems;
	}

	private AttrContents getDefaultTooltipStyle() {
		// The default tooltip shows only the value, with numbers formatted to at most two
		// decimals, e.g. 3.14159 shows as 3.14, and percentages formatted the same way with a
		// percent sign.
		AttrContents tooltipStyle = new AttrContents("${VALUE}");
		tooltipStyle.setFormat(new CoreDecimalFormat(new DecimalFormat("#.##"),"#.##"));
		tooltipStyle.setPercentFormat(new CoreDecimalFormat(new DecimalFormat("#.##%"),"#.##%"));
		return tooltipStyle;
	}

	/**
	 * 判断是否为旧版本的提示格式.
	 */
	private boolean isUseOldTip(String oldTip) {
		// Empty tips and tips with ${PERCENT} or ${ADDRESS} anywhere
		// count as new. Any other tip is old when it lacks ${SERIES} or ${CATEGORY}, or contains
		// ${SERIES}${BR}${CATEGORY}:${VALUE}. E.g. "${VALUE}" alone is old, while
		// "${SERIES}-${CATEGORY}" is not.
		if (isNewToolTip(oldTip)) {
			return false;
		}

		return oldTip.indexOf("${SERIES}") < 0 || oldTip.indexOf("${CATEGORY}") < 0 || oldTip.indexOf("${SERIES}${BR}${CATEGORY}:${VALUE}") >= 0;
	}

	private boolean isNewToolTip(String oldTip) {
		return StringUtils.isEmpty(oldTip) || oldTip.indexOf("${PERCENT}") >= 0 || oldTip.indexOf("${ADDRESS}") != -1;
	}

	/**
	 * 获得趋势线的数量
	 *
	 * @return 趋势线的数量
	 */
	private int getTrendLineNumber(PlotGlyph plotGlyph) {
		// Adds up trendLine.size() over every series whose lookup returns an AttrTrendLine; series
		// without one add nothing.
		int length = 0;
		for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
			AttrTrendLine trendLine = getSeriesTrendLine(plotGlyph, i);
			if (trendLine == null) {
				continue;
			}
			for (int j = 0; j < trendLine.size(); j++) {
				length++;
			}
		}
		return length;
	}

	private AttrTrendLine getSeriesTrendLine(PlotGlyph plotGlyph, int i) {
		// Looks up through getSeriesIndexConditionCollection, so a subclass with one collection
		// per series gets that series' trend lines; an empty color array is passed.
		return (AttrTrendLine) getSeriesIndexConditionCollection(i).getDataSeriesCondition(AttrTrendLine.class, plotGlyph.getSeries(i), new Color[0]);

	}

	/**
	 * 将趋势线添加至图例项中
	 *
	 * @param legendItems 图例项
	 */
	private void addTrendLine2LegendItem(PlotGlyph plotGlyph, LegendItem[] legendItems) {
		// Items start right after the series items. The lookup must match getTrendLineNumber
		// exactly, or the array sized in createLegendItems would be overrun or left with null
		// slots.
		int index = plotGlyph.getSeriesSize();
		for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
			AttrTrendLine trendLine = (AttrTrendLine) getSeriesIndexConditionCollection(i).getDataSeriesCondition(AttrTrendLine.class, plotGlyph.getSeries(i), new Color[0]);
			if (trendLine == null) {
				continue;
			}
			for (int j = 0; j < trendLine.size(); j++, index++) {
				ConditionTrendLine conditionTrendLine = trendLine.get(j);
				legendItems[index] = new LegendItem(conditionTrendLine.getLine().getTrendLineName());
				LineStyleInfo l = conditionTrendLine.getLine().getLineStyleInfo();
				// Each trend line icon is a ColorBackground of the line's series color with a
				// NullMarker.
				legendItems[index].setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(l.getAttrLineColor().getSeriesColor()), 1, new NullMarker()));
			}
		}
	}

	/**
	 * 处理公式
	 *
	 * @param calculator 计算器
	 */
	public void dealFormula(Calculator calculator) {
		// Only the condition collection takes part in formula evaluation; a null collection is
		// skipped.
		if (conditionCollection != null) {
			conditionCollection.dealFormula(calculator);
		}
	}

	public void buidExecuteSequenceList(List sequenceList, Calculator cal) {
		if (conditionCollection != null) {
			conditionCollection.buidExecuteSequenceList(sequenceList, cal);
		}
	}

	/**
	 * 修改公式
	 */
	public void modFormulaString(MOD_COLUMN_ROW colRow) {
		// Formula references in both the conditions and the hyperlinks are adjusted; either may be
		// null.
		if (conditionCollection != null) {
			conditionCollection.modFormulaString(colRow);
		}
		if (hotHyperLink != null) {
			hotHyperLink.modFormulaString(colRow);
		}
	}

	protected void dealCondition(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] seriesColors) {
		// The results are dereferenced directly, so the collection must return an instance for
		// AttrBackground and for AttrAlpha.
		AttrBackground background = (AttrBackground) getConditionCollection().getDataSeriesCondition(AttrBackground.class, dataSeries, seriesColors);
		lineMarkerIcon.setBackground(background.getSeriesBackground());
		AttrAlpha alpha = (AttrAlpha) getConditionCollection().getDataSeriesCondition(AttrAlpha.class, dataSeries, seriesColors);
		lineMarkerIcon.setAlpha(alpha.getAlpha());
	}

	protected void dealColorCondition(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] seriesColors) {
		// Same as dealCondition, but the fill is a plain color taken from AttrColor's series color
		// rather than from AttrBackground.
		AttrColor color = (AttrColor) getConditionCollection().getDataSeriesCondition(AttrColor.class, dataSeries, seriesColors);
		lineMarkerIcon.setBackground(ColorBackground.getInstance(color.getSeriesColor()));
		AttrAlpha alpha = (AttrAlpha) getConditionCollection().getDataSeriesCondition(AttrAlpha.class, dataSeries, seriesColors);
		lineMarkerIcon.setAlpha(alpha.getAlpha());
	}

	private void dealMarkerStyle(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] seriesColors) {
		// Builds a line legend icon from the color, the line style and a marker of the condition's
		// type. The marker is shrunk by MARKERSIZE and filled with the same series color.
		AttrColor color = (AttrColor) getConditionCollection().getDataSeriesCondition(AttrColor.class, dataSeries, seriesColors);
		lineMarkerIcon.setBackground(ColorBackground.getInstance(color.getSeriesColor()));
		AttrLineStyle attrLineStyle = (AttrLineStyle) getConditionCollection().getDataSeriesCondition(AttrLineStyle.class, dataSeries, seriesColors);
		lineMarkerIcon.setLineStyle(attrLineStyle.getLineStyle());
		AttrMarkerType markType = (AttrMarkerType) getConditionCollection().getDataSeriesCondition(AttrMarkerType.class, dataSeries, seriesColors);
		Marker marker = MarkerFactory.createMarker(markType.getMarkerType());
		marker.setSize(marker.getSize() * Plot.MARKERSIZE);
		marker.setBackground(ColorBackground.getInstance(color.getSeriesColor()));
		lineMarkerIcon.setMarker(marker);
	}

	protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] seriesColors) {

		LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();
		dealCondition(lineMarkerIcon, dataSeries, seriesColors);
		return lineMarkerIcon;
	}

	protected LineMarkerIcon getLegendMarkerIcon4Line(DataSeries dataSeries, Color[] seriesColors) {

		LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();
		// dealLineCondition runs last and sets the background again from the same AttrColor, then
		// adds the alpha that dealMarkerStyle does not set.
		dealMarkerStyle(lineMarkerIcon, dataSeries, seriesColors);
		dealLineCondition(lineMarkerIcon, dataSeries, seriesColors);
		return lineMarkerIcon;
	}

	protected void dealLineCondition(LineMarkerIcon lineMarkerIcon, DataSeries dataSeries, Color[] seriesColors) {
		AttrColor color = (AttrColor) getConditionCollection().getDataSeriesCondition(AttrColor.class, dataSeries, seriesColors);
		lineMarkerIcon.setBackground(ColorBackground.getInstance(color.getSeriesColor()));
		AttrAlpha alpha = (AttrAlpha) getConditionCollection().getDataSeriesCondition(AttrAlpha.class, dataSeries, seriesColors);
		lineMarkerIcon.setAlpha(alpha.getAlpha());
	}

	/**
	 * 图表容器添加数据
	 *
	 * @param plotGlyph 图表处理容器
	 * @param data      数据
	 */
	protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
		// The cast only accepts NormalChartData; every series from 0 up to its series count is
		// added.
		NormalChartData categoryData = (NormalChartData) data;
		addSeriesByIndex(0, categoryData.getSeriesCount(), plotGlyph, data);
	}
	
	public ChartData createNullChartData() {
		// Placeholder data with one empty category, one empty series and a single empty cell.
		return new NormalChartData(new Object[] { "" }, new Object[] { "" }, new Object[][] {
				{ "" } });
	}

	/**
	 * 创建一个数据点
	 *
	 * @return 数据点
	 */
	protected DataPoint createDataPoint() {
		return new DataPoint();
	}

	/**
	 * 创建一个数据系列
	 *
	 * @param seriesIndex 数据系列索引
	 * @return 数据系列
	 */
	protected DataSeries createDataSeries(int seriesIndex) {
		return new DataSeries(seriesIndex);
	}

	/**
	 * 根据索引添加数据系列
	 *
	 * @param start     起始数据系列索引
	 * @param end       结束数据系列索引(不含)
	 * @param plotGlyph 图表容器
	 * @param data      数据
	 */
	protected void addSeriesByIndex(int start, int end, PlotGlyph plotGlyph, ChartData data) {
		NormalChartData categoryData = (NormalChartData) data;
		// Null data adds no series, but createDataPointLabel still runs for the series the glyph
		// already has.
		int seriesCount = categoryData == null ? 0 : categoryData.getSeriesCount();
		// Stops at end or at the data's series count, whichever comes first.
		for (int seriesIndex = start; seriesIndex < end && seriesIndex < seriesCount; seriesIndex++) {
			// Series and point indices are relative to start, while values and labels come from
			// the absolute seriesIndex. E.g. with start 2, data series 2 becomes series 0 of the
			// glyph.
			DataSeries dataSeries = createDataSeries(seriesIndex - start);
			dataSeries.setSeriesName(Utils.objectToString(categoryData.getSeriesPresentLabel(seriesIndex)));
			plotGlyph.addSeries(dataSeries);
			for (int op = 0; op < categoryData.getCategoryLabelCount(); op++) {
				DataPoint dataPoint = createDataPoint();
				dataPoint.setCategoryIndex(op);
				dataPoint.setSeriesIndex(seriesIndex - start);
				double value = 0;
				// 取得数据表中的相应值，如果值为null，那么等于0
				if (seriesIndex < categoryData.getSeriesCount() && op < categoryData.getCategoryLabelCount()) {
					Number n = categoryData.getValueAt(seriesIndex, op);
					value = n != null ? n.doubleValue() : 0;
					if (n == null) {
						dataPoint.setValueIsNull(true);
					}
					dataPoint.setValue(value);
				}
				if (op < categoryData.getCategoryLabelCount()) {
					dataPoint.setCategoryName(Utils.objectToString(categoryData.getCategoryPresentLabel(op)));
					dataPoint.setCategoryOriginalName(Utils.objectToString(categoryData.getCategoryOriginalLabel(op)));
				}
				if (seriesIndex < categoryData.getSeriesCount()) {
					dataPoint.setSeriesName(Utils.objectToString(categoryData.getSeriesPresentLabel(seriesIndex)));
					dataPoint.setSeriesOriginalName(Utils.objectToString(categoryData.getSeriesOriginalLabel(seriesIndex)));
				}
				// Adds second and third level category names when the data has them.
				addMoreCate2DataPoint(dataPoint, categoryData);
				dataSeries.addDataPoint(dataPoint);
			}
		}
		createDataPointLabel(plotGlyph);
	}

	private void addMoreCate2DataPoint(DataPoint dataPoint, NormalChartData categoryData) {
		// Without second-level labels nothing is set, even if third-level labels exist.
		Object[] secondCategories = categoryData.getSecondCates();
		if (secondCategories == null || secondCategories.length == 0) {
			return;
		} else {
			int catIndex = dataPoint.getCategoryIndex();
			int catLabelCount = categoryData.getCategoryLabelCount();
			int secondLength = Math.max(1, secondCategories == null ? 1 : secondCategories.length);
			Object[] thirdCategories = categoryData.getThirdCates();
			int thirdLength = Math.max(1, thirdCategories == null ? 1 : thirdCategories.length);
			// The flat category list is split evenly into thirdLength blocks, and each block into
			// secondLength groups. E.g. 12 categories with 2 third-level and 3 second-level labels
			// give secondLabelCount 6 and innerLength 2, so index 7 maps to thirdIndex 1 and
			// secondCatesIndex (7 - 6) / 2 = 0.
			int secondLabelCount = catLabelCount / thirdLength;
			int innerLength = secondLabelCount / secondLength;
			int thirdIndex = catIndex / secondLabelCount;
			int secondCatesIndex = (catIndex - thirdIndex * secondLabelCount) / innerLength;
			if (secondCategories != null && secondCategories.length > 0 && secondCatesIndex < secondCategories.length
					&& secondCategories[secondCatesIndex] != null) {
				dataPoint.setSecondCate(Utils.objectToString(secondCategories[secondCatesIndex]));
			}
			if (thirdCategories != null && thirdCategories.length > 0 && thirdIndex < thirdLength && thirdCategories[thirdIndex] != null) {
				dataPoint.setThirdCate(Utils.objectToString(thirdCategories[thirdIndex]));
			}
		}
	}

	/**
	 * 创建数据点
	 *
	 * @param plotGlyph 图表容器
	 */
	protected void createDataPointLabel(PlotGlyph plotGlyph) {
		// For each category j, each point's percentValue is its share of the sum across all series
		// at j, e.g. values 1 and 3 give 0.25 and 0.75. A zero total leaves percentValue unset.
		// Point counts come from series 0, so every other series needs at least that many points.
		if (plotGlyph.getSeriesSize() > 0) {
			for (int j = 0; j < plotGlyph.getSeries(0).getDataPointCount(); j++) {
				double sliceTotal = 0;
				for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
					sliceTotal += plotGlyph.getSeries(i).getDataPoint(j).getValue();
				}
				for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
					double value = plotGlyph.getSeries(i).getDataPoint(j).getValue();
					if (sliceTotal != 0) {
						plotGlyph.getSeries(i).getDataPoint(j).setPercentValue(value / sliceTotal);
					}
				}
			}
		}
		// Runs after the percentage pass, so labels are built from points whose percentValue is
		// already set.
		createDataLabel4EverySeries(plotGlyph);
	}

	/**
	 * 创建标签
	 *
	 * @param plotGlyph 图表容器
	 */
	protected void createDataLabel4EverySeries(PlotGlyph plotGlyph) {
		int seriesSize = plotGlyph.getSeriesSize();
		for (int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
			DataSeries dataSeries = plotGlyph.getSeries(seriesIndex);
			for (int dataIndex = 0; dataIndex < dataSeries.getDataPointCount(); dataIndex++) {
				DataPoint dataPoint = dataSeries.getDataPoint(dataIndex);
                // Points flagged null in addSeriesByIndex get no label.
                if(!dataPoint.isValueIsNull()){

                    createDataLabel4DataPointWithCondition(dataPoint, getSeriesIndexConditionCollection(seriesIndex));
                }
			}
		}
	}

	/**
	 * Hook for subclasses; the base uses the single collection for every series index.
	 */
	protected ConditionCollection getSeriesIndexConditionCollection(int i) {
		return getConditionCollection();
	}

	/**
	 * 根据条件属性创建数据点的标签
	 *
	 * @param dataPoint           数据点内容
	 * @param conditionCollection 条件属性集合
	 */
	protected void createDataLabel4DataPointWithCondition(DataPoint dataPoint, ConditionCollection conditionCollection) {
		DataPointLabelInfo dataLabelInfo = new DataPointLabelInfo();
		// The label info is filled from the conditions that match this point; the same conditions
		// are then applied to the TextGlyph below.
		conditionCollection.changeStyleConditionWithInfo(dataLabelInfo, dataPoint, new Color[0]);

		//饼图标签去掉${CATEGORY}
		String label = dataLabelInfo.getSeriesLabel();
		// For points of type DataPoint4Pie whose label contains ${CATEGORY}, the series label is
		// replaced by a substring computed from the token's position and length.
		if (ComparatorUtils.equals(dataPoint.getType(), "DataPoint4Pie") && label != null && label.contains("${CATEGORY}")) {
			int ind = label.indexOf("${CATEGORY}");
			int le = "${CATEGORY}".length();
			int mid = 1;
			if (label.length() <= le) {
				mid = 0;
			}

			dataLabelInfo.setSeriesLabel(label.substring(0, ind) + label.substring(
					Math.min(label.length(), ind + le + mid)));
		}

		TextGlyph label4DataPoint = new TextGlyph();
		label4DataPoint.setVisible(true);

		conditionCollection.changeStyleConditionWithInfo(label4DataPoint, dataPoint, new Color[0]);
		String labelText = dataLabelInfo.createLabelText(dataPoint);
		// setDataLabel is called only when the built text is non-empty.
		if (StringUtils.isNotEmpty(labelText)) {
			label4DataPoint.setText(labelText);
			label4DataPoint.setVisible(true);
			label4DataPoint.setTextAttr(dataLabelInfo.getTextAttr());
			dataPoint.setDataLabel(label4DataPoint);
		}
	}

	public DataSeriesCondition exsitMarkerType() {
		// Reads only the default attributes, not the per-condition ones; returns null when there
		// is no default attribute set or it has no AttrMarkerType.
		ConditionAttr conditionAttr = conditionCollection.getDefaultAttr();
		return conditionAttr == null ? null : conditionAttr.getExisted(AttrMarkerType.class);
	}

	public boolean isExsitLineStyle() {
		ConditionAttr conditionAttr = conditionCollection.getDefaultAttr();
		return (conditionAttr != null && conditionAttr.getExisted(AttrLineStyle.class) != null);
	}

	/**
	 * 得到数据系列中最大值
	 *
	 * @param data 数据
	 * @return 最大值
	 */
	public double getMaxValueFromData(ChartData data, String maxAxis) {

		// Covers all series; the cast requires NormalChartData.
		return getMaxValueFromData(data, 0, ((NormalChartData) data).getSeriesCount(), maxAxis);
	}

	/**
	 * 是否使用副坐标轴
	 *
	 * @return 是否使用
	 */
	public boolean isUseSecondAxis() {
		// Requires a non-null default attribute set. A RIGHT position there, or in any condition
		// attribute, turns on the second axis, and the loop stops at the first RIGHT it finds.
		AttrAxisPosition attr = (AttrAxisPosition) getConditionCollection().getDefaultAttr().getExisted(AttrAxisPosition.class);
		boolean useSecond = false;
		if (attr != null) {
			useSecond = ComparatorUtils.equals(attr.getAxisPosition(), "RIGHT");
		}
		ConditionCollection collection = getConditionCollection();
		for (int i = 0, len = collection.getConditionAttrSize(); i < len; i++) {
			attr = (AttrAxisPosition) collection.getConditionAttr(i).getExisted(AttrAxisPosition.class);
			if (attr != null && ComparatorUtils.equals("RIGHT", attr.getAxisPosition())) {
				useSecond = true;
				break;
			}
		}
		return useSecond;
	}

	/**
	 * 得到数据系列中最大值
	 *
	 * @param data  数据
	 * @param start 起始数据系列索引
	 * @param end   结束数据系列索引(不含)
	 * @return 最大值
	 */
	public double getMaxValueFromData(ChartData data, int start, int end, String maxAxis) {
		NormalChartData categoryData = (NormalChartData) data;
		// The maximum starts at 0, so data that is all negative on this axis still yields 0.
		double maxValue = 0;
		for (int op = 0; op < categoryData.getCategoryLabelCount(); op++) {
			for (int op2 = start; op2 < categoryData.getSeriesCount() && op2 < end; op2++) {
				Number n = categoryData.getValueAt(op2, op);
				// Only values of series whose axis position equals maxAxis count, and nulls are
				// skipped; the position is looked up per series index.
				AttrAxisPosition p = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, op2);
				if (n != null && ComparatorUtils.equals(p.getAxisPosition(), maxAxis)) {
					maxValue = (n.doubleValue() > maxValue) ? n.doubleValue() : maxValue;
				}
			}
		}
		// 最大值与最小值相同时, 最大值加10
		double min = getMinValueFromData(categoryData, false, maxAxis);
		if (maxValue == min) {
			return maxValue + 10;
		}

		return maxValue;
	}

	/**
	 * 得到数据系列中最小值
	 *
	 * @param data 数据
	 * @return 最小值
	 */
	public double getMinValueFromData(ChartData data, boolean blankSpaceOK, String minAxis) {
		NormalChartData categoryData = (NormalChartData) data;
		// With blankSpaceOK false the minimum starts at 0, so data that is all positive yields 0.
		// With it true, only values strictly between 0 and 1 count, e.g. 0.5, 2 and 0.2 give 0.2,
		// while 2 and 3 give 1.
		double minValue = 0;
		if (blankSpaceOK) {
			minValue = Double.MAX_VALUE;
		}
		for (int op = 0; op < categoryData.getCategoryLabelCount(); op++) {
			for (int op2 = 0; op2 < categoryData.getSeriesCount(); op2++) {
				Number n = categoryData.getValueAt(op2, op);
				AttrAxisPosition p = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, op2);
				if (n != null && ComparatorUtils.equals(p.getAxisPosition(), minAxis)) {
					if (blankSpaceOK) {
						double value = n.doubleValue();
						if (value < minValue && value > 0 && value < 1) {
							minValue = value;
						}
					} else {
						minValue = (n.doubleValue() < minValue) ? n.doubleValue() : minValue;
					}
				}
			}
		}
		if (minValue == Double.MAX_VALUE) {
			return 1;
		}
		return minValue;
	}

	/**
	 * 比较类名与GUI的是否相同
	 *
	 * @param plot 图表
	 * @return 是否相同
	 */
	public boolean match4GUI(Plot plot) {
		// Compares full runtime class names, so any two instances of the same subclass match
		// whatever their settings.
		if (plot == null) {
			return false;
		}
		return ComparatorUtils.equals(getClass().getName(), plot.getClass().getName());
	}

	/**
	 * 比较图形类型是否相同
	 *
	 * @param plot 图表
	 * @return 是否相同
	 */
	public abstract boolean matchPlotType(Plot plot);

	/**
	 * 把美化属性的配置放掉.
	 *
	 * @param plot 图表属性.
	 */
	public void clearConditionAttrAndRenewLegend(Plot plot) {
		// Conditions are cleared even when plot is null; from plot only the legend is taken, and a
		// new default Legend stands in when plot has none.
		this.getConditionCollection().clearConditionAttr();
		if (plot == null) {
			return;
		}
		//如果存在需要保留的图例属性，则设置为需要保留的图例属性，否则清空.
		if (plot.getLegend() != null) {
			this.setLegend(plot.getLegend());
		} else {
			this.setLegend(new Legend());
		}
	}

	/**
	 * 清空图例.
	 */
	public void resetNullLegendAttr() {
		// After this, createLegendGlyph returns null and writeXML omits the legend.
		this.setLegend(null);
	}

	public boolean isHaveAxis() {
		return true;
	}

	public Axis getAxis(int direction) {
		switch (direction) {
			case Y_INT_AXIS:
				return getyAxis();
			case SECOND_INT_AXIS:
				return getSecondAxis();
			// Covers 0 and every unknown direction.
			default:
				return getxAxis();
		}
	}

	public Axis getAxis(String axiPos) {
		if (ComparatorUtils.equals(X_AXIS, axiPos)) {
			return getxAxis();
		} else if (ComparatorUtils.equals(Y_AXIS, axiPos)) {
			return getyAxis();
		} else if (ComparatorUtils.equals(SECOND_AXIS, axiPos)) {
			return getSecondAxis();
		}else {
			// Unknown names give null, unlike getAxis(int), which falls back to the x axis.
			return null;
		}
	}


	/**
	 * The base plot has no axes: getters return null and setters ignore their argument; plots with
	 * axes override them.
	 */
	public Axis getxAxis() {
		return null;
	}

	public void setxAxis(Axis axis) {

	}

	public Axis getyAxis() {
		return null;
	}

	public void setyAxis(Axis axis) {

	}

	public Axis getSecondAxis() {
		return null;
	}

	public void setSecondAxis(Axis axis) {

	}

	public void setSeriesDragEnable(boolean isDrag) {
		// Stored as given; isSeriesDragEnable and install4PlotGlyph honour it only when
		// isSupportSeriesDrag is true.
		this.seriesDragEnable = isDrag;
	}

	/**
	 * ATT展示数据系列图线是否能拖拽
	 *
	 * @return ATT展示数据系列图线是否能拖拽
	 */
	public boolean isSeriesDragEnable() {
		return seriesDragEnable && isSupportSeriesDrag();
	}

	/**
	 * ATT报警线属性面板
	 *
	 * @return ATT报警线属性面板
	 */
	public String[] getAlertLinePaneTitle() {
		return new String[0];
	}

	/**
	 * Feature flags; concrete plots override the ones that differ from these defaults.
	 */
	public boolean isSupportDataSheet() {
		return false;
	}

	public boolean isSupportMoreCate() {
		return false;
	}

	public boolean isSupportDataSeriesAttr() {
		return true;
	}

	public boolean isSupportDataLabelAttr() {
		return true;
	}

	public boolean isSupportDataSeriesCondition() {
		return true;
	}

	public boolean isSupport3D() {
		return false;
	}

	public boolean isSupportAnimate() {
		return true;
	}

	public boolean isSupportSeriesDrag() {
		return false;
	}

	public boolean isSupportAutoRefresh() {
		return true;
	}

	public boolean is3D() {
		return false;
	}

	/**
	 * 是不是支持分类轴控制 (ZoomAxis)
	 *
	 * @return 是
	 */
	public boolean isSupportZoomCategoryAxis() {
		return false;
	}

	/**
	 * 是否支持分类过滤
	 *
	 * @return 是
	 */
	public boolean isSupportCategoryFilter() {
		return true;
	}

	/**
	 * 是否支持系列过滤
	 *
	 * @return 是
	 */
	public boolean isSupportSeriesFilter() {
		return true;
	}

	public boolean isSupportLeadLine() {
		return false;
	}
	
	public boolean isSupportValuePercent() {
		return true;
	}
	
	/**
	 * 是否支持gis地图地址变量
	 * @return 是否支持
	 */
	public boolean isSupportAddress4Gis() {
		return false;
	}

	public void setAutoRefreshPerSecond(int perSecond) {
		// Copied to the glyph by install4PlotGlyph; 0 is the default both here and when the XML
		// attribute is missing.
		this.autoRefreshPerSecond = perSecond;
	}

	public int getAutoRefreshPerSecond() {
		return autoRefreshPerSecond;
	}

	public abstract ChartData defaultChartData();

	public ChartData defaultSecondMoreCate() {
		// Sample data with two category levels, built from fixed tables in ChartUtils.
		NormalChartData data = new NormalChartData(ChartUtils.MORE_SECOND_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_SECOND_VALUES);
		data.setSecondCates(ChartUtils.SECOND_CATE);
		return data;
	}

	public ChartData defaultThirdMoreCate() {
		// Sample data with three category levels, built from fixed tables in ChartUtils.
		NormalChartData data = new NormalChartData(ChartUtils.MORE_THIRD_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_THIRD_VALUES);
		data.setSecondCates(ChartUtils.THIRD_SECOND_CATE);
		data.setThirdCates(ChartUtils.THIRD_CATE);
		return data;
	}

	/**
	 * 一些情况下不需要交互按钮的
	 *
	 * @return 不存在的交互面板
	 */
	public int[] getInteractivePaneArrayThatNotSurpport() {
		return new int[0];
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Parent attributes are handled first; each child element is then dispatched by its tag
		// name.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// NewSeriesCollection is read as is, while ConditionCollection goes through
			// readerCollection, which moves legacy settings out of the default attributes.
			if ("NewSeriesCollection".equals(tagName)) {
				conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
			} else if ("ConditionCollection".equals(tagName)) {
				readerCollection(reader);
			} else if ("Legend".equals(tagName)) {
				legend = (Legend) reader.readXMLObject(new Legend());
			} else if ("DataSheet".equals(tagName)) {
				dataSheet = (DataSheet) reader.readXMLObject(new DataSheet());
			} else if (isHyperlink(tagName)) {
				hotHyperLink = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
			} else if (tagName.equals("Attr")) {
				readerAttr(reader);
			} else if (tagName.equals("Shadow")) {
				// Shadow and outer light are not kept as objects; they only switch plotStyle to 2.
				Shadow shadow = (Shadow) reader.readXMLObject(new Shadow());
				if (shadow.getShadowColor() != null) {
					plotStyle = 2;
				}
			} else if (tagName.equals("OuterLight")) {
				OuterLight outerLight = (OuterLight) reader.readXMLObject(new OuterLight());
				if (outerLight.isNoOuterLight()) {
					plotStyle = 2;
				}
			} else if (tagName.equals("newHotTooltipStyle") || tagName.equals("HotTooltipStyle")) {
				readHotTipStyle(reader, tagName);
			} else if (tagName.equals("newPlotFillStyle")) {
				// The fill style sits one element deeper, inside newPlotFillStyle, matching what
				// writeXML writes.
				reader.readXMLObject(new XMLReadable() {
					@Override
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							plotFillStyle = (AttrFillStyle) reader.readXMLObject(new AttrFillStyle());
						}
					}
				});
			}
		}
	}

	private boolean isHyperlink(String tagName) {
		return ComparatorUtils.equals("NameJavaScriptGroup", tagName) || ComparatorUtils.equals("NameHyperlinks", tagName) || ComparatorUtils.equals("HyperlinkMap", tagName);
	}

	private void readerCollection(XMLableReader reader) {
		conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
		// A fill style in the default attributes moves to plotFillStyle and is removed from the
		// collection.
		AttrFillStyle fillStyle = (AttrFillStyle) conditionCollection.getDefaultAttr().getExisted(AttrFillStyle.class);
		if (fillStyle != null) {
			this.setPlotFillStyle(fillStyle);
			conditionCollection.getDefaultAttr().remove(fillStyle);
		}
		// Except on RadarPlot, a non-zero alpha in the default attributes is removed.
		if (!(this instanceof RadarPlot)) {
			AttrAlpha alpha = (AttrAlpha) conditionCollection.getDefaultAttr().getExisted(AttrAlpha.class);
			if (alpha != null && alpha.getAlpha() != 0) {
				conditionCollection.getDefaultAttr().remove(alpha);
			}
		}

        AttrBorder style = (AttrBorder) conditionCollection.getDefaultAttr().getExisted(AttrBorder.class);

		// 饼图保留默认属性中的边框
		if (style != null && style.getBorderColor() != null
                && style.getBorderStyle() != 0 && !(this instanceof PiePlot)) {
            conditionCollection.getDefaultAttr().remove(style);
        }
	}

	private void readerAttr(XMLableReader reader) {
		String old = reader.getAttrAsString("hotTooltip", null);
		// An old-format hotTooltip attribute resets the tooltip to the default.
		if (old != null && isUseOldTip(old)) {
			hotTooltipStyle = getDefaultTooltipStyle();
		}
		isNullValueBreak = reader.getAttrAsBoolean("isNullValueBreak", true);
		autoRefreshPerSecond = reader.getAttrAsInt("autoRefreshPerSecond", 0);
		// A missing seriesDragEnable attribute reads as false, while a new plot starts with true.
		seriesDragEnable = reader.getAttrAsBoolean("seriesDragEnable", false);

		plotStyle = reader.getAttrAsInt("plotStyle", 0);
		// isHighChart overrides whatever plotStyle was read.
		if (reader.getAttrAsBoolean("isHighChart", false)) {
			plotStyle = 2;
		}
	}

	private void readHotTipStyle(XMLableReader reader, String tagName) {
		// newHotTooltipStyle replaces the tooltip, falling back to the default when its series
		// label is in the old format.
		if (tagName.equals("newHotTooltipStyle")) {
			reader.readXMLObject(new XMLReadable() {
				@Override
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						AttrContents contents = (AttrContents) reader.readXMLObject(new AttrContents());
						String tip = contents.getSeriesLabel();
						if (isUseOldTip(tip)) {
							contents = getDefaultTooltipStyle();
						}
						hotTooltipStyle = contents;
					}
				}
			});
		} else if (tagName.equals("HotTooltipStyle")) {
			// HotTooltipStyle takes the new contents but keeps the current series label text, so
			// hotTooltipStyle must not be null at this point.
			reader.readXMLObject(new XMLReadable() {
				@Override
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						AttrContents contents = (AttrContents) reader.readXMLObject(new AttrContents());
						contents.setSeriesLabel(hotTooltipStyle.getSeriesLabel());
						hotTooltipStyle = contents;
					}
				}
			});
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The Attr element goes first, then each non-null part; tooltip and fill style are wrapped
		// in the tags readXML expects.
		writer.startTAG("Attr")
				.attr("isNullValueBreak", isNullValueBreak)
				.attr("autoRefreshPerSecond", autoRefreshPerSecond)
				.attr("seriesDragEnable", seriesDragEnable)
				.attr("plotStyle", plotStyle)

				.end();

		if (hotTooltipStyle != null) {
			writer.startTAG("newHotTooltipStyle");
			hotTooltipStyle.writeXML(writer);
			writer.end();
		}

		if (conditionCollection != null) {
			conditionCollection.writeXML(writer);
		}
		if (legend != null) {
			legend.writeXML(writer);
		}
		if (dataSheet != null) {
			dataSheet.writeXML(writer);
		}
		if (hotHyperLink != null) {
			hotHyperLink.writeXML(writer);
		}
		if (plotFillStyle != null) {
			writer.startTAG("newPlotFillStyle");
			plotFillStyle.writeXML(writer);
			writer.end();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// After the inherited clone, the condition collection, legend, hyperlinks, data sheet,
		// tooltip and fill style are each cloned, so the copy shares none of these objects with
		// this plot.
		Plot plot = (Plot) super.clone();
		if (this.getConditionCollection() != null) {
			plot.setConditionCollection((ConditionCollection) this.getConditionCollection().clone());
		}
		if (this.legend != null) {
			plot.legend = (Legend) this.legend.clone();
		}
		if (this.hotHyperLink != null) {
			plot.hotHyperLink = (NameJavaScriptGroup) this.hotHyperLink.clone();
		}
		if (this.dataSheet != null) {
			plot.dataSheet = (DataSheet) this.dataSheet.clone();
		}
		if (this.hotTooltipStyle != null) {
			plot.hotTooltipStyle = (AttrContents) this.hotTooltipStyle.clone();
		}
		if (this.plotFillStyle != null) {
			plot.plotFillStyle = (AttrFillStyle) this.plotFillStyle.clone();
		}
		return plot;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the same runtime class, equal settings field by field and equal inherited state
		// via super.equals.
		return obj instanceof Plot && ComparatorUtils.equals(obj.getClass().getName(), getClass().getName())
				&& ComparatorUtils.equals(((Plot) obj).hotHyperLink, hotHyperLink)
				&& ComparatorUtils.equals(hotTooltipStyle, ((Plot) obj).hotTooltipStyle)
				&& ComparatorUtils.equals(((Plot) obj).getDataSheet(), this.getDataSheet())
				&& ComparatorUtils.equals(((Plot) obj).getLegend(), this.getLegend())
				&& ComparatorUtils.equals(((Plot) obj).conditionCollection, conditionCollection)
				&& this.isNullValueBreak == ((Plot) obj).isNullValueBreak
				&& this.autoRefreshPerSecond == ((Plot) obj).autoRefreshPerSecond
				&& this.seriesDragEnable == ((Plot) obj).seriesDragEnable
				&& ComparatorUtils.equals(plotFillStyle, ((Plot) obj).getPlotFillStyle())
				&& plotStyle == ((Plot) obj).plotStyle
				&& super.equals(obj);
	}

	/**
	 * 是否是仪表盘
	 *
	 * @return 是否是仪表盘
	 */
	public boolean isMeterPlot() {
		return false;
	}

	/**
	 * Text attributes are null in the base, and the matching setters ignore their argument.
	 */
	public TextAttr getValueTextAttr() {
		return null;
	}

	public TextAttr getUnitTextAttr() {
		return null;
	}

	public TextAttr getCategoryNameTextAttr() {
		return null;
	}

	public void setValueTextAttr(TextAttr textAttr) {
	}

	public void setUnitTextAttr(TextAttr textAttr) {
	}

	public void setCategoryNameTextAttr(TextAttr textAttr) {
	}
	
	public void setShowCateName(boolean showCateName) {
		
	}

	public boolean isShowCateName() {
		// The base always reports true and ignores setShowCateName.
		return true;
	}

}
