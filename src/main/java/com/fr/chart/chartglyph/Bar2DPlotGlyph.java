/*
 * Lays out and styles a flat bar plot. For each series it builds one rectangle per non-null data
 * point, drops bars that leave the plot area, applies condition colours and an optional style, and
 * places labels. It also collects one point per bar for a trend line. Layout runs series by series
 * through dealShape4Bar and dealShape4DataSeries, and overlapping labels are then resolved once
 * for the whole plot. Styles that need the whole stacked column read every series' shape at a
 * category, so they are only filled in once the lower series have been laid out.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * 简单柱形图
 */
public class Bar2DPlotGlyph extends BarPlotGlyph{

    /**
     * 系列化ID
     */
    private static final long serialVersionUID = -5822126857464796926L;

    /**
     * Pixel gap between a label and the bar edge it is attached to. Only positions 5 and 6 in both
     * label-placement methods use it.
     */
    private static final double LABEL_BAR_GAP = 3.0;


    /**
     * Keeps bars and styles from painting outside the plot bounds. If the bounds are not yet set,
     * the clip is left as it was.
     */
    protected void resetClip(Graphics2D g2d) {
        if (getBounds() != null) {
            g2d.setClip(getBounds());
        }
    }

    /**
     * Each series is scaled by its own value axis from getSeriesAxisGlyph, and the position
     * argument is only passed on to label placement.
     */
    public void layoutDataSeriesGlyph(int position){
        int seriesSize = getSeriesSize();
        for (int i=0;i<seriesSize;i++){
            dealShape4Bar(getSeries(i),this,new BarDataWithAxisGlyph(getxAxisGlyph(),getSeriesAxisGlyph(i),getSeriesSize(),i),position);
        }
        // Runs after every series is laid out, so label overlap is checked across the whole plot
        // rather than per series.
        dealLabelBoundsInOrder();
        /**
         * 高亮风格下需要设置一下totalRect,才能画出高亮效果
         */
        if(plotStyle == 2){
            // Total rectangles are set only here, after the loop above. Each one unions the shapes
            // of every series at a category, and later series have no shapes until their own pass.
            int size = getSeriesSize();
            for(int i = 0; i < size; i++){
                DataSeries ds = getSeries(i);
                int count = ds.getDataPointCount();
                for(int j = 0; j < count; j++) {
                    DataPoint dp = ds.getDataPoint(j);
                    // Points skipped as null or out of bounds never receive a style, so they are
                    // left alone.
                    if(dp.getDataPointStyle() != null) {
                        dp.getDataPointStyle().setTotalRect(getTotalRectWhenStacked(dp.getCategoryIndex()));
                    }
                }
            }
        }
    }

    /**
     * Counts the non-null points only to size the trend-line coordinate arrays.
     * dealShape4DataSeries skips the same null points, so both loops agree on which points may
     * take a slot.
     */
    public void dealShape4Bar(DataSeries dataSeries,CategoryPlotGlyph caPlotGlyph,BarDataWithAxisGlyph dataWithAxisGlyph,int position){
        int count = 0;
        int seriesCount = dataSeries.getDataPointCount();
        for (int i=0; i<seriesCount; i++) {
            DataPoint dataPoint = dataSeries.getDataPoint(i);
            if (!dataPoint.isValueIsNull()) {
                count ++;
            }
        }

        dealShape4DataSeries(dataSeries,caPlotGlyph,dataWithAxisGlyph,count,position);
    }

    /**
     * Treats the shape as relative to the plot's own top-left corner. A shape is outside when it
     * starts left of or above zero, or ends more than one pixel past the plot width or height.
     * Example: in a 400-wide plot, a bar at x 350 with width 51 ends at 401 and is kept, while
     * width 52 ends at 402 and is dropped.
     */
    private boolean _isOutPlotBounds(Rectangle2D shapeBounds) {
        // 形状超出绘图区域(允许1像素误差)时视为越界
        Rectangle2D bounds = getBounds();
        double x1 = shapeBounds.getX();
        double x2 = x1 + shapeBounds.getWidth();
        double y1 = shapeBounds.getY();
        double y2 = y1 + shapeBounds.getHeight();
        return x1 < 0 || x2 > bounds.getWidth() + 1 || y1 < 0 || y2 > bounds.getHeight() + 1;
    }

    /**
     * 将每一系列图形高亮效果达到正确
     *
     * @param seriesList
     */
    public void setTotalRectForStackedBar(ArrayList<DataSeries> seriesList) {
        //系列个数
        int seriesCount = seriesList.size();
        // Same pass as the highlight step in layoutDataSeriesGlyph, but each total unions shapes
        // from the given list rather than from the plot's own series.
        for (int i = 0; i < seriesCount; i++) {
            DataSeries dataSeries = seriesList.get(i);
            //分类标签个数
            int categoryCount = dataSeries.getDataPointCount();
            //当前系列中的数据点
            for (int j = 0; j < categoryCount; j++) {
                //系列里面的每一个数据点
                DataPoint dataPoint = dataSeries.getDataPoint(j);
                // Points without a style get no total rectangle.
                if (dataPoint.getDataPointStyle() != null) {
                    dataPoint.getDataPointStyle().setTotalRect(getTotalRectWhenStacked(dataPoint.getCategoryIndex(), seriesList));
                }
            }
        }
    }


    /**
     * Every non-null point gets a ShapeGlyph as its draw implementation, even when its bar is
     * dropped later. Only kept bars receive colours, a style, a label and a trend-line slot. Slots
     * are filled in order through index, so kept bars occupy the front of the two arrays.
     */
    private void dealShape4DataSeries(DataSeries dataSeries, CategoryPlotGlyph caPlotGlyph, BarDataWithAxisGlyph dataWithAxisGlyph, int count,int position) {
        double []XValueArray = new double[count];
        double []YValueArray = new double[count];
        int index=0;
        int seriesCount = dataSeries.getDataPointCount();
        for (int p = 0; p < seriesCount; p++) {
            DataPoint dataPoint = dataSeries.getDataPoint(p);
            if(!dataPoint.isValueIsNull()){
                ShapeGlyph dataGlyph = new ShapeGlyph();
                dataPoint.setDrawImpl(dataGlyph);
                //要确保不越界
                Rectangle2D barShape = getBarShape(dataSeries,caPlotGlyph,p,dataWithAxisGlyph);
                // A dropped bar gets a null shape and skips every step in the else branch.
                if(_isOutPlotBounds(barShape)){
                    dataGlyph.setShape(null);
                }else {
                    dataGlyph.setShape(barShape);
                    // With a single series, category colours are applied through
                    // dealConditionWithSeriesColor after the series-colour pass. With several
                    // series, each one uses only its series colour.
                    if(getSeriesSize() == 1){
                        //如果只有一个系列，才需要使用分类颜色填充以及带分类填充的条件属性
                        dataGlyph.dealCondition(getConditionCollection(),dataPoint,createColors4Series());
                        dataGlyph.dealConditionWithSeriesColor(getConditionCollection(),dataPoint,createColors4Cate());
                    }else {
                        dataGlyph.dealCondition(getConditionCollection(),dataPoint,createColors4Series());
                    }
                    // Only the sign of this value is used; calculateFittingData uses it to choose
                    // which bar edge becomes the trend-line point.
                    double value = getDataPointPercentValue(dataSeries.getSeriesIndex(),p);
                    calculateFittingData(value,XValueArray,YValueArray,index++,barShape);
                    //将高亮页面效果添加进来
                    addChartStyle4DataPoint(plotStyle,dataPoint,dataGlyph,barShape);
                    dealDataPointLabel(dataPoint,position);
                }


            }
        }
        
        // 计算趋势线
        if(!isStacked() && !isHorizontal){
        	// Fitting runs only for unstacked vertical bars. Each x is a bar centre and each y is
        	// one of the bar's horizontal edges.
        	trendLineFitting(XValueArray,YValueArray,dataSeries);
        }
    }
    
    /**
     * Records the bar's centre x and one horizontal edge. It takes the top edge when the value is
     * positive on a normal axis, or not positive on a reversed axis, and the bottom edge
     * otherwise. Example: bar (10,40,20,60) with value 5 on a normal axis gives (20,40), and value
     * -5 gives (20,100). Zero counts as not positive.
     */
    private void calculateFittingData(double value,double []XValueArray,double []YValueArray,int index,Shape shape){
    	Rectangle2D plotBounds = (Rectangle2D)shape;
    	boolean isRight = value > 0;
        if ((isRight == !getyAxisGlyph().hasAxisReversed())) {
        	XValueArray[index] = plotBounds.getCenterX();
    	    YValueArray[index] = plotBounds.getY();
    	    
    	} else {
    		XValueArray[index] = plotBounds.getCenterX();
    	    YValueArray[index] = plotBounds.getY() + plotBounds.getHeight();
    	    
    	}
    }

    /**
     * Only bars filled with a plain colour are styled, because every style is built from that
     * colour. plotStyle 1 picks the 3D classes, 2 the highlight, 4 the top-down shade and 5 the
     * transparent style, each split by stacking and orientation.
     */
    private void addChartStyle4DataPoint(int plotStyle, DataPoint dataPoint, ShapeGlyph dataGlyph, Rectangle2D tempRect) {
        if (dataGlyph.getBackground() instanceof ColorBackground) {
            Color color = ((ColorBackground) dataGlyph.getBackground()).getColor();
            ChartStyle chartStyle = null;
            boolean yAxisReversed = getyAxisGlyph().hasAxisReversed();
            if(plotStyle == 1){
                if(isStacked()){
                    chartStyle =  new StackedBar3DStyle(color,tempRect, isHorizontal,true, yAxisReversed);
                }else {
                    if(isHorizontal){
                        chartStyle = new BarHorizontal3DStyle(color,tempRect,true, yAxisReversed);
                    }else{
                        chartStyle = new BarVertical3DStyle(color,tempRect,true, yAxisReversed);
                    }
                }
            }else if(plotStyle == 2){
                if(isStacked()){
                    // In a stacked highlight, only the last series is flagged as top and only
                    // series 0 as first drawn; middle segments get neither flag.
                    chartStyle = new StackedBarHighLightStyle(color,tempRect,isHorizontal,true, yAxisReversed);
                    //要么是最上面一块，要么是最下面一块
                    if(dataPoint.getSeriesIndex() == getSeriesSize() -1){
                        ((StackedBarHighLightStyle)chartStyle).setIsTop(true);
                    }else if(dataPoint.getSeriesIndex() == 0){
                        ((StackedBarHighLightStyle)chartStyle).setFirstDraw(true);
                    }
                }else{
                    if(isHorizontal){
                        chartStyle = new BarHorizontalHighLightStyle(color,tempRect,true, yAxisReversed);
                    }else{
                        chartStyle = new BarHighLightStyle(color,tempRect,true, yAxisReversed);
                    }
                }
            }else if(plotStyle == 4){
                if(isStacked()){
                    chartStyle = new StackedBarTopDownShadeStyle(color,tempRect,isHorizontal,false, yAxisReversed);
                    //最上面一块需要整体区域
                    if(dataPoint.getSeriesIndex() == getSeriesSize() -1){
                        // Only the top segment takes the whole column's rectangle. This works
                        // during layout because the last series is laid out last, so every lower
                        // segment already has its shape.
                        chartStyle.setTotalRect(getTotalRectWhenStacked(dataPoint.getCategoryIndex()));
                    }
                }else{
                    chartStyle = new BarTopDownShadeStyle(color,tempRect,isHorizontal,true, yAxisReversed);
                }
            }else if(plotStyle == 5){
                if(isStacked()){
                    chartStyle = new StackedBarTransparentChartStyle(color,tempRect,isHorizontal,true, yAxisReversed);
                    //最上面一块需要整体区域
                    if(dataPoint.getSeriesIndex() == getSeriesSize() -1){
                        // As with the shade style, only the last series' segment gets the whole
                        // column's rectangle.
                        chartStyle.setTotalRect(getTotalRectWhenStacked(dataPoint.getCategoryIndex()));
                    }
                }else {
                    chartStyle = new BarTransparentChartStyle(color,tempRect,isHorizontal,true, yAxisReversed);
                }
            }
            // chartStyle is still null when plotStyle matches none of the branches, so the point
            // keeps whatever style it had.
            if(chartStyle != null) {
                dataPoint.setDataPointStyle(chartStyle);
            }
        }
    }

    /**
     * Unions the bars of every series at one category into the rectangle of the whole stacked
     * column. The origin is the smallest x and y, lengths add up along the value direction, and
     * the cross size comes from the last non-null shape. Example (vertical): shapes (10,50,20,30)
     * and (10,20,20,30) give (10,20,20,60). Returns null when either total stays zero, for
     * instance when every shape is null.
     */
    private Rectangle2D getTotalRectWhenStacked(int categoryIndex) {
        double ox = Double.MAX_VALUE;
        double oy = Double.MAX_VALUE;
        double totalHeight = 0;
        double totalWidth = 0;
        //系列个数
        int seriesCount = getSeriesSize();
        for (int i = 0; i < seriesCount; i++) {
            DataSeries dataSeries = getSeries(i);
            int newIndex = categoryIndex;
            DataPoint dataPoint = dataSeries.getDataPoint(newIndex);
            // Each stored shape must be a Rectangle2D.Double, or this cast throws
            // ClassCastException.
            Rectangle2D.Double shape = (Rectangle2D.Double) dataPoint.getShape();
            //当前系列中的分类点
            if (shape != null) {
                ox = Math.min(ox, shape.getX());
                oy = Math.min(oy, shape.getY());
                if (isHorizontal) {
                    totalWidth = totalWidth + shape.getWidth();
                    totalHeight = shape.getHeight();
                } else {
                    totalWidth = shape.getWidth();
                    totalHeight = totalHeight + shape.getHeight();
                }
            }
        }
        if (totalHeight == 0 || totalWidth == 0) {
            return null;
        } else {
            return new Rectangle2D.Double(ox, oy, totalWidth, totalHeight);
        }
    }

    /**
     * Same union as the one-argument version, but over the given list instead of the plot's own
     * series.
     */
    private Rectangle2D getTotalRectWhenStacked(int categoryIndex, ArrayList<DataSeries> seriesList) {
        double ox = Double.MAX_VALUE;
        double oy = Double.MAX_VALUE;
        double totalHeight = 0;
        double totalWidth = 0;
        //系列个数
        int seriesCount = seriesList.size();
        for (int i = 0; i < seriesCount; i++) {
            DataSeries dataSeries = seriesList.get(i);
            int newIndex = categoryIndex;
            DataPoint dataPoint = dataSeries.getDataPoint(newIndex);
            Rectangle2D.Double shape = (Rectangle2D.Double) dataPoint.getShape();
            //当前系列中的分类点
            if (shape != null) {
                ox = Math.min(ox, shape.getX());
                oy = Math.min(oy, shape.getY());
                if (isHorizontal) {
                    totalWidth = totalWidth + shape.getWidth();
                    totalHeight = shape.getHeight();
                } else {
                    totalWidth = shape.getWidth();
                    totalHeight = totalHeight + shape.getHeight();
                }
            }
        }
        if (totalHeight == 0 || totalWidth == 0) {
            return null;
        } else {
            return new Rectangle2D.Double(ox, oy, totalWidth, totalHeight);
        }
    }

    /**
     * baseLineX is the pixel x of the value zero. The reversal flag appears both in the side test
     * and in the XOR, so the chosen edge depends only on where the bar lies: left of the zero line
     * it uses the left edge, otherwise the right edge. Position 5 sits inside that edge, 6 outside
     * it with the gap, and any other value is centred.
     */
    protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D objectBounds, Rectangle2D shapeBounds, int position) {
        double x = 0;
        double baseLineX = getyAxisGlyph().getPoint2D(0).getX();
        boolean isReverseAxis = getyAxisGlyph().hasAxisReversed();
        boolean negativeCondition = isReverseAxis ? shapeBounds.getMaxX() > baseLineX : shapeBounds.getMinX() < baseLineX;
        if (negativeCondition ^ isReverseAxis) {
            switch (position) {
                // 内侧靠底
                case 5:
                    x = shapeBounds.getX() + LABEL_BAR_GAP;
                    break;
                // 外侧靠底
                case 6:
                    x = (shapeBounds.getX() - objectBounds.getWidth()) - LABEL_BAR_GAP;
                    break;
                default:
                    x = shapeBounds.getX() + (shapeBounds.getWidth() - objectBounds.getWidth()) / 2;
                    break;
            }
        } else {
            // Example: a bar at x 100 with width 50 and a label 20 wide gives x 127 for position
            // 5, 153 for position 6 and 115 centred.
            switch (position) {
                case 5:
                    x = shapeBounds.getX() + shapeBounds.getWidth() - objectBounds.getWidth() - LABEL_BAR_GAP;
                    break;
                case 6:
                    x = shapeBounds.getX() + shapeBounds.getWidth() + LABEL_BAR_GAP;
                    break;
                default:
                    x = shapeBounds.getX() + (shapeBounds.getWidth() - objectBounds.getWidth()) / 2;
                    break;
            }
        }
        //垂直到底不固定, 都放在中间即可
        double y = shapeBounds.getY() + (shapeBounds.getHeight() - objectBounds.getHeight()) / 2;
        return new Rectangle2D.Double(x, y, objectBounds.getWidth(), objectBounds.getHeight());
    }

    /**
     * baseLineY is the pixel y of the value zero. As in the horizontal case, reversal cancels out:
     * a bar above the zero line uses its top edge, and a bar below it uses its bottom edge.
     * Position 5 sits inside that edge, 6 outside it with the gap, and the label is always centred
     * horizontally.
     */
    protected Rectangle2D getLabelBoundsInVertical(Dimension2D objectBounds, Rectangle2D shapeBounds, int position) {
        double y = 0;
        double baseLineY = getyAxisGlyph().getPoint2D(0).getY();
        boolean isReverseAxis = getyAxisGlyph().hasAxisReversed();
        boolean negativeCondition = isReverseAxis ? shapeBounds.getMinY() < baseLineY : shapeBounds.getMaxY() > baseLineY;
        if (negativeCondition ^ isReverseAxis) {
            switch (position) {
                // 内侧靠底
                case 5:
                    y = shapeBounds.getY() + shapeBounds.getHeight() - LABEL_BAR_GAP - objectBounds.getHeight();
                    break;
                // 外侧靠底
                case 6:
                    y = shapeBounds.getY() + shapeBounds.getHeight() + LABEL_BAR_GAP;
                    break;
                default:
                    y = shapeBounds.getY() + (shapeBounds.getHeight() - objectBounds.getHeight()) / 2;
                    break;
            }
        } else {
            // Example: a bar at y 40 with height 60 and a label 12 high gives y 43 for position 5,
            // 25 for position 6 and 64 centred.
            switch (position) {
                case 5:
                    y = shapeBounds.getY() + LABEL_BAR_GAP;
                    break;
                case 6:
                    y = (shapeBounds.getY() - objectBounds.getHeight()) - LABEL_BAR_GAP;
                    break;
                default:
                    y = shapeBounds.getY() + (shapeBounds.getHeight() - objectBounds.getHeight()) / 2;
                    break;
            }
        }
        //水平方向都放在中间即可
        double x = shapeBounds.getX() + (shapeBounds.getWidth() - objectBounds.getWidth()) / 2;
        return new Rectangle2D.Double(x, y, objectBounds.getWidth(), objectBounds.getHeight());
    }

    /**
     * Adds only the type check; every compared value comes from the superclass.
     */
    public boolean equals(Object obj) {
        return (obj instanceof Bar2DPlotGlyph) && super.equals(obj);
    }

    /**
     * Helper method to create a JSONObject of Data group
     *
     * @param repository
     * @return JSONObject
     * @throws com.fr.json.JSONException
     */
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        // Adds no keys of its own, so the output equals the superclass JSON.
        JSONObject jo = super.toJSONObject(repository);

        return jo;
    }

    public String getPlotGlyphType() {
        return "Bar2DPlotGlyph";
    }
}
