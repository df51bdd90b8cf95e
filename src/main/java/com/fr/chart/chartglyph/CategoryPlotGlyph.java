/*
 * Base for rectangular plots with a category axis and a value axis: it keeps the stacked flag,
 * lines up the data sheet's column grid with the axis, and lays out the 3D background cube. For 3D
 * plots the calls run in order. First, resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph
 * shrinks the bounds by the projected depth and creates the Cubic that both axes share. Then
 * layoutAxisGlyph4ThreeD fits the axes into the bounds and resizes the cube, and draw3DInfo paints
 * it. Stacking helpers sum earlier series at one category, turning values into shares when the
 * value axis is in percentage mode.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 带分类轴和值轴的矩形绘图区的基类, 包含3维背景盒子的布局和绘制
 */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {

	private static final long serialVersionUID = 4363652839224475272L;
	/**
	 * Depth used instead of the computed one whenever isNeedDefaultDeep returns true.
	 */
	private static final int ZP = 100;
	/**
	 * Base depth as a fraction of plot height, e.g. height 400 gives 40.
	 */
	private static final double SCALE = 0.1;
	private boolean isStacked = false; //是否堆积
	protected Cubic threeDBase = null;//3维图形的背景

	public boolean isStacked() {
		return this.isStacked;
	}

	public void setStacked(boolean isStacked) {
		this.isStacked = isStacked;
	}

	//计算Glyph的宽和高
	public void doLayout(DataSheetGlyph datasheet) {
		// Positions 1 and 3 put the category axis on top or bottom.
		int position = this.getxAxisGlyph().getPosition();
		//绘图区
		Rectangle2D cr = this.getBounds();

//计算datasheet
		if (position == 3 || position == 1) {
			datasheet.setBeginX(this.getxAxisGlyph().getBounds().getX() + this.getBounds().getX());
			// Each data-sheet column gets an equal share of the x axis width, e.g. 600 / 12 = 50;
			// with no categories the double division gives an infinite width rather than an error.
			datasheet.setUnitLength(this.getxAxisGlyph().getBounds().getWidth() / this.getCategoryCount());
			double x = cr.getX();
			double y = cr.getY();
			// The plot width is cut back so the plot ends where the axis ends.
			double width = datasheet.getBeginX() + this.getxAxisGlyph().getAxisLength() - cr.getX();//datasheet起始点加上轴长, 减去绘图区起点
			double height = cr.getHeight();
			cr.setRect(x, y, width, height);
		} else {
            //分类轴在左侧或右侧
			datasheet.setBeginX(this.getyAxisGlyph().getBounds().getX() + this.getBounds().getX());
			// Here the columns split the space from the sheet start to the plot's right edge.
			datasheet.setUnitLength((this.getBounds().getX() + this.getBounds().getWidth() - datasheet.getBeginX()) / this.getCategoryCount());
			double x = cr.getX();
			double y = cr.getY();
			double width = datasheet.getBeginX() + this.getyAxisGlyph().getAxisLength() - cr.getX();
			double height = cr.getHeight();
			cr.setRect(x, y, width, height);
		}

		this.setBounds(cr);

		// The sheet uses the x axis cross and arrow values as its own range ends.
		datasheet.setCrossValue(this.getxAxisGlyph().getCrossValue());
		datasheet.setArrowValue(this.getxAxisGlyph().getArrowValue());
	}

	public DataSheetGlyph createDataSheetGlyph(DataSheet ds, LegendItem[] legendItems) {
		return createSheetGlyphAndNotShowAxisGlyph(ds, legendItems);
	}

	//按3维深度和投影重新计算绘图区, 并创建3维背景
	protected void resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph() {
		// Only for plots that are also Plot3DGlyph; any other subclass fails this cast with
		// ClassCastException.
		Plot3DGlyph p3g = (Plot3DGlyph)this;

		Rectangle2D bounds = this.getBounds();
		int deepBase = (int)(SCALE * bounds.getHeight());
		p3g.set3DDeepBase(deepBase);
		int deepWithProjection = this.get3DDeep(p3g);
		double width = bounds.getWidth();
		double height = bounds.getHeight();
		// The projected depth adds extra width and height. The bottom edge stays fixed, so y moves
		// down by height − newHeight and the width loses the extra x projection.
		double newHeight = p3g.getProjection().projecteeRY(width, height, deepWithProjection);
		double newWidth = p3g.getProjection().projecteeRX(width, height, deepWithProjection) - width;

		bounds.setFrame(bounds.getX(), bounds.getY() + height - newHeight, width - newWidth, newHeight);
		this.setBounds(bounds);

		// The cube starts at the origin and is then moved to the bounds corner. Both axes hold
		// this same Cubic, so later layout changes to it reach them too.
		this.threeDBase = new Cubic(0,0,this.getBounds().getWidth(),this.getBounds().getHeight());
		threeDBase.setDeep(deepWithProjection);
		threeDBase.setProjection(p3g.getProjection());
		//将图形所带样式背景等信息(底线的颜色等)传入threeDBase(Cubic类)
		threeDBase.setGeneralInfo(this.getGeneralInfo());
		//设置threeDBase的左上角位置
		threeDBase.setCubicPosition(bounds.getX(), bounds.getY());

		this.getxAxisGlyph().setCubic(this.threeDBase);
		this.getyAxisGlyph().setCubic(this.threeDBase);
	}

	protected void layoutAxisGlyph4ThreeD(AxisGlyph axis1, AxisGlyph axis2, int preXLabelWidth) {
		Rectangle2D bounds = this.getBounds();
		Rectangle2D plotBounds = this.getBounds();
		this.initAxisGlyphBoundsAndZeroBounds(axis1, bounds);
		this.initAxisGlyphBoundsAndZeroBounds(axis2, bounds);
		// The cube is sized after the axis1 bounds and axis2 title are taken out, but before the
		// axis2 labels and alert lines shrink the plot further.
		this.dealPlotBoundsWithAxisGlyph(axis1, plotBounds, preXLabelWidth);
		if (axis2 != null) {
			//计算Y轴标题所占的区域
			axis2.dealPlotBoundsWithAxisTitle(plotBounds, preXLabelWidth);
		}

		threeDBase.setCubicWidthHeight(plotBounds.getWidth(), plotBounds.getHeight());
		threeDBase.setCubicPosition(plotBounds.getX(), plotBounds.getY());

		if(axis2 != null){
			//计算轴label具体位置
			axis2.dealPlotBoundsWithLabel(plotBounds, preXLabelWidth);
			//计算Y轴的报警值
			((ValueAxisGlyph)axis2).dealPlotBoundsWithAlert(plotBounds, preXLabelWidth);
		}

		//图形绘图区第0个点被画的x偏移
		boolean isHorizontal = this instanceof  Bar3DPlotGlyph ? ((Bar3DPlotGlyph) this).isHorizontal : false;
		dealPlotBoundsBefore(plotBounds, isHorizontal);
		calculateAxisGlyphAttr(axis1, plotBounds);
		calculateAxisGlyphAttr(axis2, plotBounds);
		dealPlotBoundsAfter(plotBounds, isHorizontal);
		this.setBounds(plotBounds);
	}

	/**
	 * Together with dealPlotBoundsAfter, this shrinks the area while axis attributes are computed
	 * and then restores it. Example: gapWidth 5, x 100, width 400 becomes x 110, width 390, then x
	 * 105, width 400, a net shift of one gap.
	 */
	private void dealPlotBoundsBefore(Rectangle2D bounds, boolean isHorizontal){
		double gapHeight = this.threeDBase.getGapHeight();
		double gapWidth = this.threeDBase.getGapWidth();

		if(isHorizontal){
			bounds.setRect(bounds.getX(), bounds.getY() + gapHeight*2, bounds.getWidth(), bounds.getHeight() - gapHeight*2);
		}else{
			bounds.setRect(bounds.getX() + gapWidth*2, bounds.getY(), bounds.getWidth() - gapWidth*2, bounds.getHeight());
		}
	}

	private void dealPlotBoundsAfter(Rectangle2D bounds, boolean isHorizontal){
		double gapHeight = this.threeDBase.getGapHeight();
		double gapWidth = this.threeDBase.getGapWidth();

		if(isHorizontal){
			bounds.setRect(bounds.getX(), bounds.getY() -gapHeight, bounds.getWidth(), bounds.getHeight() + gapHeight*2);
		}else{
			bounds.setRect(bounds.getX() - gapWidth, bounds.getY(), bounds.getWidth() + gapWidth*2, bounds.getHeight());
		}
	}


	private int get3DDeep(Plot3DGlyph p3g) {
		int deep = p3g.getDeep();
		// -1 means no set depth, so one is projected from the base depth; the default-depth check
		// below overrides both.
		if (deep == -1) {
			deep = p3g.getProjection().projecteeDeep(p3g.getDeepBase());
		}

		if (this.isNeedDefaultDeep()) {
			deep = ZP;
		}
		return deep;
	}

	/**
	 *
	 * 画出轴.
	 *
	 */
	protected void drawAxisGlyph4ThreeD(AxisGlyph axis, Graphics g, int axisLabelRotation) {
		if (axis != null) {
			axis.draw4ThreeD(g, axisLabelRotation);
		}
	}

	//绘制3维背景
	public void draw3DInfo(Graphics g, int preXLabelWidth) {
		// Nothing is drawn until the 3D reset has created the cube.
		if (this.threeDBase != null) {
			this.paint(g);
			this.threeDBase.draw3DBase(g, preXLabelWidth);
		}
	}

	/**
	 * 获取绘图区背景框.
	 *
	 * @return 返回绘图区背景框.
	 */
	public Shape getOutline4Fill() {
		// 3D plots fill only the cube face to the right of the y axis. Example: cube width 500 and
		// y axis width 60 give a fill 440 wide, starting 60 past the base point.
		if (this instanceof Plot3DGlyph) {
			Point2D po = this.threeDBase.getBasePoint();
			double xWidth1 = this.getyAxisGlyph().getBounds().getWidth();
			double xWidth2 = this.threeDBase.getWidth() - xWidth1;
			double height = this.threeDBase.getHeight();

			return new Rectangle2D.Double(po.getX() + xWidth1,
					po.getY(),
					xWidth2,
					height);
		}
		return super.getOutline4Fill();
	}

	public double getPreSum4Line(int begin, int index) {
		return this.getPreSum4Area(begin, index);
	}
	
	/**
	 * Adds up the series before begin (indexes begin−1 down to 0) at category index; begin 0 gives
	 * 0.
	 */
	public double getPreSum4Area(int begin, int index) {
		double result = 0;
		for (int i = begin - 1; i >= 0; i--) {
			result += this.getDataPointPercentValue(this.getSeries(i), index);
		}
		return result;
	}
	
	/**
	 * Positive and negative values are summed separately, so bars stack up and down from zero on
	 * their own sides.
	 */
	public double getPreSum4Bar(int begin, int index, boolean isNegative) {
		double positiveResult = 0;
		double negativeResult = 0;
		for (int i = begin - 1; i >= 0; i--) {
			double preValue = this.getDataPointPercentValue(this.getSeries(i), index);
			if (preValue > 0) {
				positiveResult += preValue;
			} else {
				negativeResult += preValue;
			}
		}
		return isNegative ? negativeResult : positiveResult;
	}

	public double getDataPointPercentValue(int seriesIndex, int index) {
		return this.getDataPointPercentValue(this.getSeries(seriesIndex), index);
	}

	/**
	 * In percentage mode the value is divided by the sum of absolute values over all series at
	 * that index. Example: 30, −10 and 60 give sum 100, so 30 becomes 0.3. An all-zero column
	 * gives 0 instead of dividing by zero.
	 */
	private double getDataPointPercentValue(DataSeries ds, int index) {
		double value = ds.getDataPoint(index).getValue();
		if (!this.getyAxisGlyph().isPercentage()) {
			return value;
		}
		double sum = 0;
		for (int i = 0; i < this.getSeriesSize(); i++) {
			sum += Math.abs(this.getSeries(i).getDataPoint(index).getValue());
		}
		if (sum == 0) {
			return 0;
		}
		return value / sum;
	}

	/**
	 * Off by default, so the projected or set depth is used.
	 */
	public boolean isNeedDefaultDeep() {
		return false;
	}
	
	public boolean equals(Object obj) {

		if (!(obj instanceof CategoryPlotGlyph) || !super.equals(obj)) {
			return false;
		}

		CategoryPlotGlyph g = (CategoryPlotGlyph)obj;

		// Beyond the superclass checks, only the stacked flag is compared.
		return g.isStacked()==this.isStacked;
	}

	@Override
	public JSONObject toJSONObject(Repository reposi) throws JSONException {
		JSONObject jo = super.toJSONObject(reposi);
		// The stacked flag is always written, even when false.
		jo.put("isStacked", this.isStacked);

		return jo;
	}
}
