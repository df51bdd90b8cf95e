/*
 * Lays out and paints a radar chart plot. A RadarAxisGlyph supplies the grid, the interval
 * background and the position of each value, and each data series becomes one closed polygon with
 * a square marker and a label at every point. layoutAxisGlyph must run before
 * layoutDataSeriesGlyph, because point positions come from the axis it initialises. Drawing paints
 * the grid and background first, then the axis, then delegates to PlotGlyph.draw.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.IteratorChain;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *雷达图Plot
 */
public class RadarPlotGlyph extends PlotGlyph {

	private static final long serialVersionUID = 2762582684044348340L;
	
	/**
	 * Half the side of each point's square marker, so markers are 10 by 10.
	 */
	private static final double MARKER_SIZE = 5;
	
	/**
	 * 雷达图轴
	 */
	private RadarAxisGlyph radarAxisGlyph;
	
	private boolean isFilled = false;	// 是否填充颜色
	
	/**保存雷达图的细分区间颜色*/
	private Color intervalColor = null;
	
	/**
	 * Height reserved for value labels; layoutAxisGlyph splits it evenly above and below the axis
	 * area.
	 */
	private static final double PREHEI = 20.0;//数值标签所占的高度
	
	/**
	 * 遍历孩子
	 */
	public Iterator selectableChildren() {
	   // The axis, when present, is offered before the inherited selectable children.
	   List children = new ArrayList();
	   
	   if (radarAxisGlyph != null) {
		   children.add(radarAxisGlyph);
		}
	
	   return new IteratorChain(new Iterator[]{children.iterator(), super.selectableChildren()});
	}    

	/**
	 * 绘制,带缩放系数
	 * @param g 画笔
	 * @param zoom 缩放系数
	 */
	public void draw(Graphics g, int zoom) {
		drawInfo(g);
		
		Graphics2D g2d = (Graphics2D)g;
		// The axis draws in plot-local coordinates, so the origin moves to the plot's corner and
		// is moved back before PlotGlyph.draw, which gets the caller's coordinates.
		g2d.translate(this.getBounds().getX(), this.getBounds().getY());        
		/*绘制轴*/
		if (radarAxisGlyph != null) {
			radarAxisGlyph.draw(g2d, zoom);
		}
		g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
		super.draw(g2d, zoom);
	}
	
	/**
	 * 绘画radar的网格线和底层背景
	 */
	public void drawInfo(Graphics g) {
		// The interval background is painted only when an interval colour is set, and only after
		// the grid.
		this.paint(g);
		Graphics2D g2d = (Graphics2D)g;
		g2d.translate(this.getBounds().getX(), this.getBounds().getY());        
		/*绘制网格线*/
		if (radarAxisGlyph != null) {
			radarAxisGlyph.drawAxisGrid(g2d);
			if (intervalColor != null) {
				radarAxisGlyph.paintRadarBackground(g2d, intervalColor);// 设置区间背景颜色
			}
		}
		g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
	}
	

	/**
	 * 设置轴
	 * @param radarAxisGlyph 轴
	 */	
	public void setRadarAxisGlyph(RadarAxisGlyph radarAxisGlyph) {
		this.radarAxisGlyph = radarAxisGlyph;
	}
	
	/**
	 * 返回轴
	 * @return 轴
	 */
	public RadarAxisGlyph getRadarAxisGlyph() {
		return radarAxisGlyph;
	}
	
	/**
	 * 设置是否填充颜色
	 * 
	 * @param isFilled 是否填充
	 */
	public void setFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}

	/**
	 * 返回是否填充颜色
	 */
	public boolean isFilled() {
		return isFilled;
	}
	
	public void setIntervalColor(Color color) {
		this.intervalColor = color;
	}
	
	public String getPlotGlyphType() {
		return "RadarPlotGlyph";
	}
	
	/**
	 * 不显示轴线则仍然要预留出一定的空间
	 * @param id 布局标识
	 */
	public void layoutAxisGlyph(int id) {
    	// Assumes an axis has been set, since there is no null check. With bounds (0, 0, 400,
    	// 300), the axis gets (0, 0, 400, 280) and the plot becomes (0, 10, 400, 280), leaving 10
    	// pixels above and below for labels.
    	Rectangle2D ab = this.getBounds(); //现在选中的plot大小
    	double dH = PREHEI; //数值标签所占的高度
    	radarAxisGlyph.dealPlotBoundsWithAxisLabel(ab, id);
    	
    	Rectangle2D.Double axisBounds = new Rectangle2D.Double(0, 0, ab.getWidth(), ab.getHeight() - dH);
    	radarAxisGlyph.init(axisBounds);
    	radarAxisGlyph.calculateAxisLengthUnit();
        this.setBounds(new Rectangle2D.Double(ab.getX(), ab.getY() + dH / 2, ab.getWidth(), ab.getHeight() - dH));
	}
	
	/**
	 * 绘图区域中画数据点图
	 */
	public void layoutDataSeriesGlyph(int layoutId) {
        // Each point's position comes from the axis using the point's index within the series and
        // its value.
        for (int i = 0; i < this.getSeriesSize(); i++) {
        	/*绘制显示series*/
        	DataSeries series = this.getSeries(i);
	        java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
	        
	        for (int j = 0; j < series.getDataPointCount(); j++) {
	        	/*绘制出这个Series中的DataPoint*/
	        	DataPoint point = series.getDataPoint(j);
	        	double value = point.getValue();
	        	
	        	/*计算出位置X、Y*/
	        	Point2D p = this.getRadarAxisGlyph().getPointInBounds(j, value);
	        	
	            // A null value is dropped when isNullValueBreak is false, so the polygon joins its
	            // neighbours; otherwise the point is placed at the axis origin.
	            if (point.isValueIsNull()) {
	            	if (!isNullValueBreak()){
	            		continue;
	            	}
	            	p = this.getRadarAxisGlyph().getOrigin();
	            }

	            recalLabelPath(path, p, point, j, layoutId);
	        }
        	// Closing the path joins the last point back to the first, forming the polygon.
        	if (path.getCurrentPoint() != null) {
        		path.closePath();//封闭当前子路径
        	}
	        dealFolderLine(path, series);
        }
          //标签重叠排序规则
        this.dealLabelBoundsInOrder();
	}

	private void recalLabelPath(java.awt.geom.GeneralPath path, Point2D p, DataPoint point, int index, int layoutId){
        // 跳过空值后路径可能还没有起点
        if (index == 0 || path.getCurrentPoint() == null) {
            path.moveTo((float) p.getX(), (float) p.getY());//设置一条新的子路径的起始点
        } else {
            path.lineTo((float) p.getX(), (float) p.getY());//将一个点添加到路径中 
        }
        
        // Every drawn point, including one placed at the origin, gets a new marker square of side
        // 2*MARKER_SIZE centred on it, styled by the plot's conditions and series colours.
        MarkerGlyph markerGlyph = new MarkerGlyph();
        point.setDrawImpl(markerGlyph);
        Rectangle2D.Double shape = new Rectangle2D.Double(p.getX() - MARKER_SIZE, p.getY() - MARKER_SIZE, MARKER_SIZE * 2, MARKER_SIZE * 2);
        markerGlyph.setShape(shape);
        markerGlyph.dealCondition4Line(this.getConditionCollection(), point, createColors4Series()); 
        
        this.dealDataPointLabel(point, layoutId);
    }
	
	/**
	 * The line style is resolved through the condition collection before the fill is built, so a
	 * filled shape takes the condition-adjusted series colour and alpha; setDrawImpl is then
	 * called again with the ShapeGlyph.
	 */
	private void dealFolderLine(java.awt.geom.GeneralPath path, DataSeries series){
		FoldLine folderLine = new FoldLine(path);
        series.setDrawImpl(folderLine);
        LineStyleInfo lsi = folderLine.getLineStyleInfo();
        this.getConditionCollection().changeStyleConditionWithInfo(lsi, series, createColors4Series());
        if (this.isFilled()) {// 如果填充的话
        	ShapeGlyph sg = new ShapeGlyph(path);
        	sg.setBackground(ColorBackground.getInstance(lsi.getAttrLineColor().getSeriesColor()));
        	sg.setAlpha(lsi.getSeriesAttrAlpha().getAlpha());
        	series.setDrawImpl(sg);
        }
	}
	
    

	/**
	 * 由position获取数据标签的位置
	 * @return 数据标签的位置
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D size, Rectangle2D bounds, int position) {
        return getDataPointLabelBoundsWithPosition4Line(size, bounds, position);
    }

	/**
	 * clone图形
	 * @return 克隆的对象
	 * @exception CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// The axis is cloned so laying out the copy does not move the original's axis;
		// intervalColor stays the same immutable Color instance.
		RadarPlotGlyph radarPlotGlyph = (RadarPlotGlyph)super.clone();
		if (this.radarAxisGlyph != null){
			radarPlotGlyph.radarAxisGlyph = (RadarAxisGlyph)radarAxisGlyph.clone();
		}
		return radarPlotGlyph;
	}
	
	/**
     * 返回JSON对象
     * @return JSONObject，JSON对象
     * @exception JSONException，JSON异常
     */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		// intervalColor is written as a CSS colour string, and only when set.
		JSONObject jo = super.toJSONObject(repo);
		if(this.radarAxisGlyph != null){
			jo.put("radarAxisGlyph", radarAxisGlyph.toJSONObject(repo));
		}
		jo.put("isFilled", this.isFilled);
		if(this.intervalColor != null){
			jo.put("intervalColor", StableUtils.javaColorToCSSColor(this.intervalColor));
		}

		return jo;
	}
	

    /**
     * 判断是否相等
	 * @param o 比较对象
     * @return 相等返回true
     */
	public boolean equals(Object o) {
		return (o instanceof RadarPlotGlyph) 
        && super.equals(o) 
        && ComparatorUtils.equals(((RadarPlotGlyph) o).radarAxisGlyph, this.radarAxisGlyph)
        && ComparatorUtils.equals(((RadarPlotGlyph) o).intervalColor, this.intervalColor)
        && (((RadarPlotGlyph) o).isFilled == this.isFilled);
	}
}
