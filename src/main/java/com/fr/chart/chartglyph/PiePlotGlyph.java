/*
 * Lays out and paints pie charts: each category gets its own pie, in an equal-width slot across
 * the plot bounds, and each series is one sector of it. layoutDataSeriesGlyph drives the layout.
 * For every category, initLabelData first sets the shared radius, maximum label width and quadrant
 * angle lists. dealWithDataSeries then builds each point's arc, style and label bounds from that
 * state, so the two calls must run in that order for the same category. After all categories, the
 * labels are ordered and lead lines are attached, because lead lines need the final label
 * rectangles. draw paints the optional shared 3D base or highlight disc before the superclass
 * paints the points.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 饼图图表区
 */
public class PiePlotGlyph extends PlotGlyph {

	private static final long serialVersionUID = 7862387644048932954L;
	
	/**
	 * Arc2D measures angles counterclockwise from the positive x axis, so a start of 90 puts the
	 * first sector's edge at twelve o'clock.
	 */
	public static final double START_ANGLE = 90;
	/**
	 * Used as a ten-degree unit: multiples 8, 10, 26 and 28 give the 80/100/260/280 lead-line
	 * bands, and 4.5 times it gives the 225 and 315 label-anchor thresholds.
	 */
	private static final double LABEL_ANGLE = 10D;
	/**
	 * A fraction of the plot height for lead-line margins, and of the category width for labels
	 * pushed against a slot edge.
	 */
	private static final double MARGIN_WIDTH = 0.01D;
	private static final double FIRST_QUA = 90D; // 第一象限终点值
	private static final double SECOND_QUA = 180D; //第二象限终点值
	private static final double THRID_QUA = 270D; //第三象限终点值
	private static final double FOUTH_QUA = 360D; //第四象限终点值
	
	private static final double BEST_RAD = 0.9D;  //标签在外侧时饼图尺寸的缩放比例
	private static final double WHEN_MORE_RAD = 0.8D; //有多个分类时再次缩放的比例
	private static final double MOVE_GAP = 0.1; //扇区偏移的比例
	/**
	 * Compared with the inside-label trial factor r, whose steps are 0.5, 0.6, and so on; once r
	 * has reached this value the label is dropped.
	 */
	private static final double NO_BOUNDS = 0.9D; //到达这个距离后 就直接不显示文本了
	
	//扇区绘制半径的缩小比例
	private static final double RADIO_PERCENT = 1.2D;
	//立体底座半径的缩小比例
	private static final double BASE_PERCENT = 1.31D;
	private static final int MAX_SERIES_MODE = 5; //象限内标签数达到该值时改为按列排布
	
	//向外侧移动的比例 : 乘以原来的半径
	protected static final double OUTSIDE_LABEL_RADIUS_COEFFICIENT = 1.3;
	
	
	/**
	 * Created at most once, at the first 3D-styled point, using the radius of that point's
	 * category; draw paints it beneath all sectors.
	 */
	private Arc3DStyleBase arc3DStyleBase;
	private ArcHighLightStyleBase arcHighLightStyle;
	
	/**
	 * Recomputed per category by initLabelData, and read by every shape and label method while
	 * that category is processed.
	 */
	protected transient double radius = 0 ;//饼图半径
	
	/**
	 * Widest label text of the current category; used to centre the column of labels in the
	 * large-series layout.
	 */
	private transient double maxLabelWidth = 0d;  //最大label的宽度
	//四个象限内各扇区中线的角度，用于外侧标签的排布
	private transient List leftUp = new ArrayList();
	/**
	 * Mid-angles are filed by range: leftUp holds [90,180], leftDown (180,270], rightDown
	 * (270,360] and rightUp the rest, which after the mod is [0,90). A placed label overwrites its
	 * entry with Double.MAX_VALUE, so an equal angle looked up later finds the next unplaced
	 * entry.
	 */
	private transient List rightUp = new ArrayList();
	private transient List leftDown = new ArrayList();
	private transient List rightDown = new ArrayList();
	
	/**
	 * Sums the shares of all earlier series, so the result can exceed 360; callers reduce it with
	 * % 360 where needed. Example: shares 0.25, 0.5 and 0.25 give starts 90, 180 and 360. Each
	 * getPercent call re-totals the category, so the cost grows with the square of the series
	 * count.
	 */
	protected double getSeriesStartAngle(int categoryIndex, int seriesIndex) { //系列扇区的起始角度
		double angleValue  = START_ANGLE;
		double percent = 0D;

		for (int i = 0; i < seriesIndex; i++) {
			percent = getPercent(i, categoryIndex);
			angleValue += percent * 360D;
		}
		
		return angleValue;
	}

	/**
	 * 扇区中线的角度
	 * @param startAngle 扇区起始角度
	 * @param seriesIndex
	 * @param categoryIndex
	 * @return 起始角度加上扇区角度的一半
	 */
	protected double getHalfAngle(double startAngle, int seriesIndex, int categoryIndex) {
		// Example: start 90 and share 0.25 give 90 + 90/2 = 135, the upper-left direction.
		return startAngle + getPercent(seriesIndex, categoryIndex) * 360D / 2;
	}
	
	protected double getTotalValue(int categoryIndex) {
		double totalValue = 0D;
		double value = 0D;

		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			// Absolute values are summed, so a negative value takes up sector space by its
			// magnitude.
			value = Math.abs(((DataPoint4Pie) this.getSeries(i).getDataPoint(categoryIndex)).getValue());
			totalValue += value;
		}

		return totalValue;
	}

	protected double getPercent(int seriesIndex, int categoryIndex) {
		double totalValue = getTotalValue(categoryIndex);
		
		//总值不大于0时百分比为0
		if(totalValue <= 0.0d) {
			return 0d;
		}
		
		return Math.abs(((DataPoint4Pie) this.getSeries(seriesIndex).getDataPoint(categoryIndex)).getValue())/ totalValue;
	}

	/**
	 * 清除四个象限的角度集合
	 */
	private void clearList() {
		// Called at the start of each category, so the lists only ever describe one pie.
		leftUp.clear();
		leftDown.clear();
		rightUp.clear();
		rightDown.clear();
	}

	/**
	 * 把四个象限分别升序排序
	 */
	private void sortList() {
		// Ascending order makes the list index equal to the label's stacking position in
		// dealOutsideLabelBoundsWithLargeSeriesSize.
		Collections.sort(leftUp);
		Collections.sort(leftDown);
		Collections.sort(rightDown);
		Collections.sort(rightUp);
	}

	@Override
	public void layoutAxisGlyph(int textSize) {

	}

	protected void initLabelData(int categoryIndex, int textSize) {
		// Half of the pie dimension. For example, a 108-pixel dimension gives a radius of 54.
		radius = getPieDimension(categoryIndex) / 2;
		maxLabelWidth = getMaxLabelWidth(categoryIndex, textSize);
		getSeriesCountWithQuadrant(categoryIndex);

	}
	
	@Override
	public void layoutDataSeriesGlyph(int textSize) {
		// With zero or one series, the border attribute is removed from the default conditions
		// before any sector is styled.
		if (getSeriesSize() <= 1) {
			getConditionCollection().getDefaultAttr().remove(AttrBorder.class);
		}
		// The per-category state is overwritten on each pass, so each category is laid out
		// completely before the next starts.
		for (int i = 0,categoryCount = getCategoryCount(); i < categoryCount; i++) {
			initLabelData(i, textSize);
			dealWithDataSeries(i, textSize);
		}
		dealLabelBoundsInOrder();
		dealLeadLineSeries();
	}

	/**
	 * 仅仅处理DataSeries的Shape以及Bounds
	 * @param i
	 * @param textSize
	 */
	protected void dealWithDataSeries(int i, int textSize) {
		// Collects the rectangles of outside labels placed so far in this category, so later
		// labels can be rotated away from them. A new path is made for each category, so labels of
		// different pies are never tested against each other.
		GeneralPath paths = new GeneralPath();
		
		for (int j = 0, seriesSize = this.getSeriesSize(); j < seriesSize; j++) {
			DataPoint4Pie dataPoint = (DataPoint4Pie) getSeries(j).getDataPoint(i);
			// Points whose value is null get no shape, style or label bounds, and
			// dealLeadLineSeries skips them too.
			if (dataPoint.isValueIsNull()) {
				continue;
			}
			
			dataPoint.setDrawImpl(this.calculateShapeGlyph4DifferentSub(dataPoint));
			// getSubType returns 1 in this class, so every drawn point here goes through
			// dealPlotStyle.
			if (getSubType() == 1) {
				this.dealPlotStyle(plotStyle, dataPoint);
			}
			dealLabelBounds(dataPoint, textSize, paths);
		}

	}

	/**
	 * Only acts when the sector's background is a plain ColorBackground. plotStyle 1 shrinks the
	 * sector to radius/1.2 and shifts it outwards along its mid-angle by radius*0.1/3; for radius
	 * 120 that is a radius of 100, a shift of 4, and a base disc of 120/1.31 ≈ 91.6. plotStyle 2
	 * shrinks the sector to the same radius without a shift, over a full-radius highlight disc.
	 * Styles 4 and 5 keep the shape. Any other value sets no style.
	 */
	private void dealPlotStyle(int plotStyle, DataPoint4Pie dataPoint) {
		ShapeGlyph drawImpl = (ShapeGlyph)dataPoint.getDrawImpl();
		Arc2D.Double shape = (Arc2D.Double)dataPoint.getShape();
		if(drawImpl.getBackground() instanceof ColorBackground){
			Color color = ((ColorBackground)drawImpl.getBackground()).getColor();
			ChartStyle arc4style = null;
			if (plotStyle == 1) //立体效果
			{
				int categoryIndex = dataPoint.getCategoryIndex();
				int seriesIndex = dataPoint.getSeriesIndex();
				Point2D centerPoint = getCenterPoint(seriesIndex, categoryIndex);
				if (arc3DStyleBase == null) {
					double radius_cailcylinder = this.radius / BASE_PERCENT;
					arc3DStyleBase = new Arc3DStyleBase(getArcWithRadius(radius_cailcylinder));
				}
				
				arc4style = new ArcPlane3DStyle(color, shape, shape, true);
				
				double move_delta = MOVE_GAP * radius;
				move_delta /= 3;
				double halfAgle = this.getHalfAngle(getSeriesStartAngle(categoryIndex, seriesIndex), seriesIndex, categoryIndex);
				double radius_dataPointStyle = radius  / RADIO_PERCENT;

				//沿扇区中线方向偏移
				shape.setFrame(move_delta *  Math.cos(Math.toRadians(halfAgle)) + centerPoint.getX() - radius_dataPointStyle,
							-move_delta *  Math.sin(Math.toRadians(halfAgle)) + centerPoint.getY()- radius_dataPointStyle,
							radius_dataPointStyle * 2,
							radius_dataPointStyle * 2);
			} else if (plotStyle == 2)//高光效果
			{
				//高光底图只生成一次
				if(arcHighLightStyle == null){
					arcHighLightStyle = new ArcHighLightStyleBase(getArcWithRadius(radius));
				}

				arc4style = new ArcTopDownShadeStyle(color,shape,shape, true);

				int categoryIndex = dataPoint.getCategoryIndex();
				int seriesIndex = dataPoint.getSeriesIndex();
				Point2D centerPoint = getCenterPoint(seriesIndex, categoryIndex);
				double radius_dataPointStyle = radius  / RADIO_PERCENT;
				
				shape.setFrame(centerPoint.getX() - radius_dataPointStyle, centerPoint.getY() - radius_dataPointStyle, 
						radius_dataPointStyle * 2, radius_dataPointStyle *2);
			}else if(plotStyle == 4){  //Top and down block
				arc4style = new ArcTopDownShadeStyle(color,shape,shape, true);
			}else if(plotStyle == 5){  //Just color
				arc4style = new ArcTransparentChartStyle(color, shape, true);
			}
			
			if(arc4style != null){
				dataPoint.setDataPointStyle(arc4style);
			}
		}
	}

	/**
	 * Builds a full 360-degree open arc, always centred on the pie of category 0, in plot-local
	 * coordinates.
	 */
	private Arc2D.Double getArcWithRadius(double cailcylinderRadius) {
		Point2D pt = this.getCenterPoint(0,0);
		return new Arc2D.Double(pt.getX() - cailcylinderRadius, pt.getY() - cailcylinderRadius,
				2 * cailcylinderRadius,2 *  cailcylinderRadius, 0, 360, Arc2D.OPEN);
	}

	public int getSubType() {
		return 1;
	}
	
	/**
	 * 生成数据点的扇区图形并应用条件属性
	 * @return
	 */
	private ShapeGlyph calculateShapeGlyph4DifferentSub(DataPoint dataPoint){
		// The arc reads the current radius field, so initLabelData must already have run for this
		// point's category.
		Shape shape = getArc2D(dataPoint);
		ShapeGlyph shapeGlyph =new ShapeGlyph(shape);
		shapeGlyph.dealCondition(getConditionCollection(), dataPoint, createColors4Series());
		
		return shapeGlyph;
	}
	
	/**
	 * Gives plot-local coordinates; draw translates to the plot origin. Example: width 600 and 3
	 * categories give 200-pixel slots, so category 1 is centred at x = 300, y = height/2.
	 */
	protected Point2D  getCenterPoint(int seriesIndex, int categoryIndex) {
		//每个分类占据相同宽度，饼图居中
		double categoryWidth = getBounds().getWidth() / getCategoryCount();
		return new Point2D.Double(categoryIndex * categoryWidth + categoryWidth / 2, getBounds().getHeight() / 2);
	}

	
	protected Shape getArc2D(DataPoint dataPoint) {
		int seriesIndex = dataPoint.getSeriesIndex();
		int categoryIndex = dataPoint.getCategoryIndex();
		// Reducing by 360 keeps the start angle in [0,360) even when earlier sectors sum past a
		// full turn.
		double start = getSeriesStartAngle(categoryIndex, seriesIndex) % FOUTH_QUA;

		return getDataPointShape(getCenterPoint(seriesIndex, categoryIndex), start, radius, seriesIndex, categoryIndex);


	}

	/**
	 * Runs after all label bounds are final. Each point's mid-angle is recomputed from its series
	 * and category indices.
	 */
	public void dealLeadLineSeries() {
		int categorySize = getCategoryCount();
		int seriesSize = this.getSeriesSize();
		for (int i = 0; i < categorySize; i++) {
			for (int j = 0; j < seriesSize; j++) {//遍历所有点	
				DataPoint4Pie dataPoint = (DataPoint4Pie) getSeries(j).getDataPoint(i);
				if (dataPoint.isValueIsNull()) {
					continue;
				}
				
				ShapeGlyph va = (ShapeGlyph) dataPoint.getDrawImpl();
				double halfAngle = this.getHalfAngle(this.getSeriesStartAngle(i, j), j, i);
				if (va != null && va.getShape() != null && va.getShape() instanceof Arc2D) {
					dealLeadLine((Arc2D) va.getShape(), dataPoint, halfAngle % FOUTH_QUA);
				}
			}
		}
	}

	/**
	 * Takes the smaller of the slot width and the plot height. Example: width 600, 3 categories
	 * and height 150 give 150; with outside labels and several categories this becomes 150*0.9*0.8
	 * = 108.
	 */
	protected double getPieDimension(int categoryIndex) {
		Rectangle2D bounds = getBounds();
		double piewidh = bounds.getWidth() / (getCategoryCount());
		double dim;
		if (piewidh > bounds.getHeight()) {
			dim = bounds.getHeight();
		} else {
			dim = piewidh;
		}
		return deal4BestRad(dim, categoryIndex);
	}

	protected double deal4BestRad(double d,int categoryIndex) {
		DataPointLabelInfo info = new DataPointLabelInfo();
		// Only series 0's point of this category is consulted, so its label position decides the
		// size of the whole pie.
		getConditionCollection().changeStyleConditionWithInfo(info, this.getSeries(0).getDataPoint(categoryIndex), null);
		//标签位置为外侧时缩小饼图
		if (info != null && info.getPosition() == 6) {
			d *= BEST_RAD;
			if (getCategoryCount() > 1) {
				d *= WHEN_MORE_RAD;
			}
		}
		return d;
	}
	
	

	/**
	 * 根据Series index等信息得出饼图扇区的Arc2D
	 */
	protected Arc2D getDataPointShape(Point2D centerPoint, double start, double radius, int seriesIndex, int categoryIndex) {
        // The extent is the series share times 360, swept counterclockwise from start. PIE closure
        // joins both ends to the centre, giving a filled sector.
        return new Arc2D.Double(centerPoint.getX() - radius, centerPoint.getY() - radius,
                2 * radius, 2 * radius, start, getPercent(seriesIndex, categoryIndex) * 360,
                Arc2D.PIE);
    }

	
	/**
	 * Files the mid-angle of every non-null point of the category into the quadrant lists, then
	 * sorts them. Rounding to two decimals here and in the large-series layout lets indexOf find
	 * an exact match. Boundary values 90 and 180 go to leftUp, 270 to leftDown, and 0 to rightUp.
	 */
	protected void getSeriesCountWithQuadrant( int categoryIndex) {
		this.clearList();
		
		double part;
		for (int i = 0; i < this.getSeriesSize(); i++) {
			if (getSeries(i).getDataPoint(categoryIndex).isValueIsNull()) {
				continue;
			}
			part = getHalfAngle(getSeriesStartAngle(categoryIndex, i), i, categoryIndex) % FOUTH_QUA;
			//doubleFormat
			NumberFormat nf = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.ENGLISH)); 
			part = java.lang.Double.valueOf(nf.format(part));
			if (part <= SECOND_QUA && part >= FIRST_QUA) {
				leftUp.add(new java.lang.Double(part));
			} else if (part > SECOND_QUA && part <= THRID_QUA) {
				leftDown.add(new java.lang.Double(part));
			} else if (part > THRID_QUA && part <= FOUTH_QUA) {
				rightDown.add(new java.lang.Double(part));
			} else {
				rightUp.add(new java.lang.Double(part));
			}
		}

		sortList();
	}
	
	/**
	 * No line is drawn when guide lines are off or the label has no bounds. None is drawn either
	 * when the label rectangle already overlaps the sector, since the label then touches its
	 * slice. Otherwise the line starts at the arc point at the mid-angle.
	 */
	protected void dealLeadLine( Arc2D arc,DataPoint4Pie dataPoint, double angle) {
		if(!isGuideLineShow(dataPoint)){
			return ;
		}
		Rectangle2D bounds = dataPoint.getDataLabel().getBounds();
		if (arc.intersects(bounds)) {
			return;
		}
		
		Point2D pt = Cylinder.getArcPoint(arc, angle);
		setDataPointBoundsWithXYWH(dataPoint, angle, bounds, pt.getX(), pt.getY());
	}
	

	/**
	 * Chooses a curve control point (con) and an end point (lead) on the label's edge. A start
	 * point left of the label ends at its left middle, and one to the right ends at its right
	 * middle. For angles within 10 degrees of straight up or down, the line ends at the top or
	 * bottom centre, or no line is set if the start lies inside the label's vertical span.
	 * Otherwise, 100 to 260 degrees ends at the right side and other angles at the left side. The
	 * parameter bounds is the label, while this.bounds is the plot.
	 */
	private void setDataPointBoundsWithXYWH(DataPoint4Pie dataPoint, double angle, Rectangle2D bounds, double aX, double aY) {
		double bX = bounds.getX();
		double bY = bounds.getY();

		double conX, conY, leadX, leadY;
		conX = bounds.getX();
		conY = bounds.getY();
		leadX = bounds.getX();
		leadY = bounds.getY();
		
		//aX, aY 是弧上引导线起点的坐标
		//note > 上至下的Y坐标是增加的
		//margin为0.01 * 画板高度
		double margin = MARGIN_WIDTH * this.bounds.getHeight();
		if (aX < bX - margin) {
			conX = bounds.getX() - margin;
			conY = bounds.getY() + bounds.getHeight() / 2;
			
			leadX = bounds.getX();
			leadY = bounds.getY() + bounds.getHeight() / 2;
			
		} else if (aX > bX + bounds.getWidth() + margin) {
			conX = bounds.getX() + bounds.getWidth();
			conY = bounds.getY() + bounds.getHeight() / 2;
			
			leadX = bounds.getX() + bounds.getWidth() - margin;
			leadY = bounds.getY() + bounds.getHeight() / 2;
			
		} else if (isInTopAreaOrBottomArea(angle)) {//80<angle<100||260<angle<280
			//Y坐标是相反的
			if (aY > bounds.getY() + bounds.getHeight()) {
				conX = bounds.getX() + bounds.getWidth() / 2;
				conY = bounds.getY() + bounds.getHeight() + margin;
				
				leadX = bounds.getX() + bounds.getWidth() / 2;
				leadY = bounds.getY() + bounds.getHeight();
				
			} else if (aY < bounds.getY()) {
				
				conX = bounds.getX() + bounds.getWidth() / 2;
				conY = bounds.getY() - margin;
				
				leadX = bounds.getX() + bounds.getWidth() / 2;
				leadY = bounds.getY();
			} else {
				return;//起点落在文本框的纵向范围内，不作任何处理。
			}
		}else if (angle >= LABEL_ANGLE * 10 && angle <= LABEL_ANGLE * 26) {//100<=angle<=260
			conX = bounds.getX() + bounds.getWidth();
			conY = bounds.getY() + bounds.getHeight() / 2;
			
			leadX = bounds.getX() + bounds.getWidth() - margin;
			leadY = bounds.getY() + bounds.getHeight() / 2;
			
		} else {
			conX = bounds.getX() + margin;
			conY = bounds.getY() + bounds.getHeight() / 2;
			
			leadX = bounds.getX() + margin * 2;
			leadY = bounds.getY() + bounds.getHeight() / 2;
		}
		makeSureLeadLinePath(dataPoint, aX, aY, conX, conY, leadX, leadY);
	}

	/**
	 * Both ranges are open: exactly 80, 100, 260 or 280 degrees fall through to the side rules.
	 */
	private boolean isInTopAreaOrBottomArea(double angle) {
		return (angle > LABEL_ANGLE * 8 && angle < LABEL_ANGLE * 10) || (angle > LABEL_ANGLE * 26 && angle < LABEL_ANGLE * 28);
	}

	private void makeSureLeadLinePath(DataPoint4Pie dataPoint, double aX, double aY, double conX, double conY, double leadX, double leadY) {
		GeneralPath path = new GeneralPath();

		path.moveTo((float) aX, (float) aY);
		// A cubic curve whose first control point is con and whose second is the midpoint of start
		// and end, which keeps the line's final approach straight towards the label.
		path.curveTo((float) conX, (float) conY, (float) (aX + leadX) / 2, (float) (aY + leadY) / 2, (float) leadX, (float) leadY);

		dataPoint.setLeadLine(path);
	}
	
	/**
	 * 是否显示引导线
	 * @return
	 */
	protected boolean isGuideLineShow(DataPoint dataPoint) {
		// The line is shown only with a label that has text and bounds and whose AttrContents
		// enables guide lines. An inside label dropped with null bounds therefore never gets one.
		TextGlyph tD = dataPoint.getDataLabel();
		if (tD == null) {
			return false;
		}
		AttrContents atr = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
		return (tD.getText() != null) && atr.isShowGuidLine()  && tD.getBounds() != null;
	}

	/**
	 * Rotates the label around the circle until it clears every rectangle already in path. On
	 * success, a copy 2 pixels wider is appended to path and returned. If a full turn still
	 * overlaps, whileTmp restores the original rectangle, nothing is appended and null is
	 * returned. The caller keeps the bounds object changed in place, not the return value.
	 */
	private Rectangle2D avoidCoverLabelBounds(GeneralPath path, Rectangle2D bounds, double angleLabel, double r, double centerx, double centery) {
		if (bounds == null) {
			return null;
		}
		
		whileTmp(path, bounds, angleLabel, centerx, centery, r);
		if (!path.intersects(bounds)) {
			Rectangle2D.Double rectangle = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 2, bounds.getHeight());
			path.append(rectangle, false);
			return rectangle;
		} else {
			return null;
		}

	}

	/**
	 * Advances the label angle in 0.5-degree steps and re-anchors the rectangle on the radius-r
	 * circle each time. temp counts the degrees turned; once it exceeds 360, after 721 steps, the
	 * starting rectangle is restored.
	 */
	private void whileTmp(GeneralPath path, Rectangle2D bounds, double angleLabel, double centerx, double centery, double r) {
		double temp = 0D;
		double delta = 0.5D;
		double tmpangle;
		
		Rectangle2D.Double rectangle= new Rectangle2D.Double();
		rectangle.setRect(bounds);
		// bounds is reassigned inside the loop, so each test checks the latest trial position.
		while (path.intersects(bounds)) {
			angleLabel = angleLabel + delta;
			if (temp > 360) {
				//转满一圈仍有重叠，回到原位置
				bounds.setRect(rectangle);		
				break;
			}
			tmpangle = Math.PI * angleLabel / 180;
			double tempX = centerx + r * Math.cos(tmpangle);
			double tempY = centery - r * Math.sin(tmpangle);
			
			// The anchor rules match the initial placement, except for the last branch, which
			// centres the label vertically instead of hanging it below the point.
			if(angleLabel > FIRST_QUA && angleLabel < SECOND_QUA + LABEL_ANGLE * 4.5){
				//(tempX, tempY) 为标签右侧中点
				bounds.setRect(tempX - bounds.getWidth(), 
						tempY - bounds.getHeight()/2, bounds.getWidth(), bounds.getHeight());
			} else if(angleLabel >=SECOND_QUA + LABEL_ANGLE * 4.5 && angleLabel < THRID_QUA){
				//(tempX, tempY) 为标签右下角
				bounds.setRect(tempX - bounds.getWidth(), 
						tempY - bounds.getHeight(), bounds.getWidth(), bounds.getHeight());
			} else if(angleLabel >= THRID_QUA && angleLabel < THRID_QUA + LABEL_ANGLE * 4.5){
				//(tempX, tempY) 为标签左下角
				bounds.setRect(tempX , 
						tempY - bounds.getHeight(), bounds.getWidth(), bounds.getHeight());
			} else {
				bounds.setRect(tempX , 
						tempY - bounds.getHeight()/2, bounds.getWidth(), bounds.getHeight());
			}
			temp += delta;
		}
	}

	/**
	 * 外侧标签所在圆弧的半径
	 * @param categoryIndex
	 * @param seriesIndex
	 * @return
	 */
	protected double changeRadius(int categoryIndex, int seriesIndex) {
		//r = 1.3 * radius
		return radius * OUTSIDE_LABEL_RADIUS_COEFFICIENT;
	}

	/**
	 * A label with no text is left untouched, so its bounds stay as they were.
	 */
	protected void dealLabelBounds(DataPoint dataPoint, int textSize, GeneralPath path) {
		TextGlyph dataLabel = dataPoint.getDataLabel();
		if (dataLabel == null) {
			return;
		}
		String text = dataLabel.getText();
		if(text == null || text.length() <=0){
			return ;
		}
		if (isOutsideLabel(dataPoint.getSeriesIndex(), dataPoint.getCategoryIndex())) {
			dealOutsideLabelBounds(dataPoint, textSize, path); 
		} else {
			dealInsideLabelBounds(dataPoint, textSize);
		}
	}

	/**
	 * 是否是outside文字
	 * 标签位置为外侧或显示引导线时为outside
	 * @param seriesIndex
	 * @param categoryIndex
	 * @return
	 */
	protected boolean isOutsideLabel(int seriesIndex, int categoryIndex) {
		boolean isOutsideLabel;
		// The choice is made from the series-level condition alone, so all categories of one
		// series use the same inside or outside mode.
		AttrContents atr = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, seriesIndex);
		isOutsideLabel =  (atr.getPosition() == 6 || atr.isShowGuidLine());
		return isOutsideLabel;
	}

	/**
	 * Uses the count of labels in the mid-angle's quadrant: five or more switch to stacked columns
	 * beside the pie, and fewer use radial placement with overlap avoidance. The int passed
	 * through as isBest is the textSize given to layoutDataSeriesGlyph. The filled rectangle
	 * becomes the label's bounds even when avoidance failed.
	 */
	private void dealOutsideLabelBounds(DataPoint dataPoint, int isBest, GeneralPath path) {
		Rectangle2D bounds = new Rectangle2D.Double();
		
		int categoryIndex = dataPoint.getCategoryIndex();
		int seriesIndex = dataPoint.getSeriesIndex();
		double startAngle = getSeriesStartAngle(categoryIndex, seriesIndex) % FOUTH_QUA;
		double angle = getHalfAngle(startAngle, seriesIndex, categoryIndex) % FOUTH_QUA;
		int size;
		if (angle >= FIRST_QUA && angle < SECOND_QUA) {
			size = leftUp.size();
		} else if (angle >= SECOND_QUA && angle < THRID_QUA) {
			size = leftDown.size();
		} else if (angle >= THRID_QUA && angle < FOUTH_QUA) {
			size = rightDown.size();
		} else {
			size = rightUp.size();
		}

		if (size >= MAX_SERIES_MODE) {
			dealOutsideLabelBoundsWithLargeSeriesSize(bounds, angle, dataPoint, isBest);
		} else {
			dealOutsideLabelBoundsWithLittleSeriesSize(bounds, angle, dataPoint, path, isBest);
		}
		
		dataPoint.getDataLabel().setBounds(bounds);
	}

	/**
	 * Centres the label on the mid-angle line at r*r1 from the centre, starting at r = 0.5 and
	 * growing by 0.1. It stops at the first position fully inside a sector drawn with radius r1.
	 * Example: radius 100 gives r1 = 130, so the first try is 65 pixels out. The test sector is
	 * the larger r1 arc, not the drawn one.
	 */
	protected void dealInsideLabelBounds(DataPoint dataPoint, int isBest) {
		Rectangle2D bounds = new Rectangle2D.Double();
		int seriesIndex = dataPoint.getSeriesIndex();
		int categoryIndex = dataPoint.getCategoryIndex();
		
		Point2D centerPoint = getCenterPoint(seriesIndex, categoryIndex);
		double height = getLabelDim(dataPoint, isBest).getHeight();
		double width = getLabelDim(dataPoint, isBest).getWidth();
		double r = 0.5;
		double interval = 0.1;
		double r1 = changeRadius(categoryIndex, seriesIndex);
		TextGlyph dataLabel = dataPoint.getDataLabel();
		//沿扇区中线由内向外移动标签，直到完全落在扇区内
		double start = getSeriesStartAngle(categoryIndex, seriesIndex) % FOUTH_QUA;
		double angle = getHalfAngle(start,seriesIndex, categoryIndex) % FOUTH_QUA;
		Arc2D arc2d = getDataPointShape(centerPoint, start, r1, seriesIndex, categoryIndex);
		double deltax = r1 * (double) Math.cos(Math.PI * angle / 180);
		double deltay = r1 * (double) Math.sin(Math.PI * angle / 180);
		while (r < 1) {
				bounds.setRect(centerPoint.getX() + deltax * r - width / 2,
						centerPoint.getY() - deltay * r - height / 2, width, height);
				if (isNotNeedMoveChangeLabelRadius(arc2d, bounds)) {
					dataLabel.setBounds(bounds);
					break;
				} else {
					r = r + interval;
				}
		}
		if(r >= NO_BOUNDS){
			dataLabel.setBounds(null);
		}
	}
	
	/**
	 * Requires the whole rectangle to lie inside the shape, and a null shape never qualifies.
	 */
	protected boolean isNotNeedMoveChangeLabelRadius(Shape arc2, Rectangle2D bounds) {
		return arc2 == null ? false :arc2.contains(bounds);
	}
	
	private Rectangle2D dealOutsideLabelBoundsWithLittleSeriesSize(Rectangle2D bounds, double angle, DataPoint dataPoint, GeneralPath path, int isFontBest) {
		int seriesIndex = dataPoint.getSeriesIndex();
		int categoryIndex = dataPoint.getCategoryIndex();
		
		Point2D centerPoint = getCenterPoint(seriesIndex, categoryIndex);
		Dimension2D dim2D = getLabelDim(dataPoint, isFontBest);
		double height = dim2D.getHeight();
		double width = dim2D.getWidth();
		double cx = centerPoint.getX();
		double cy = centerPoint.getY();
		
		double r1 = changeRadius(categoryIndex, seriesIndex);//圆弧半径
		
		// The point on the circle of radius r1 at the mid-angle, with y subtracted for screen
		// coordinates. Example: angle 135 and r1 130 give (cx-91.9, cy-91.9).
		double tempX = centerPoint.getX() + r1 * (double) Math.cos(Math.PI * angle / 180);
		double tempY = centerPoint.getY() - r1 * (double) Math.sin(Math.PI * angle / 180);
	
		//根据角度放置字块
		if (angle > FIRST_QUA && angle < SECOND_QUA + LABEL_ANGLE * 4.5) {
			bounds.setRect(tempX- width, tempY - height / 2, width, height);
		} else if (angle >= SECOND_QUA + LABEL_ANGLE * 4.5 && angle < THRID_QUA) {
			bounds.setRect(tempX - width, tempY - height, width, height);
		} else if (angle >= THRID_QUA && angle < THRID_QUA + LABEL_ANGLE * 4.5) {
			bounds.setRect(tempX, tempY - height, width, height);
		} else {
			bounds.setRect(tempX, tempY, width, height);
		}

		return avoidCoverLabelBounds(path, bounds, angle, r1, cx, cy);
	}
	
	/**
	 * Splits half the plot height into n labels and n+1 equal gaps. Example: half-height 200 and 3
	 * labels of height 20 give (200-60)/4 = 35. The result is clamped at 0 when labels overflow,
	 * and n = 0 yields the whole half-height.
	 */
	private double getLabelMargin(int seriesSize, double height) {
		double margin = (bounds.getHeight() / 2 - height * seriesSize)/ (seriesSize + 1);
		return Math.max(margin, 0);
	}

	protected Dimension2D getLabelDim(DataPoint dataPoint, int isFontBest) {
		AttrContents attr = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class,dataPoint,null);
		TextAttr aFix =  attr.getTextAttr();
		// Measures the text unrotated with the point's condition text attributes. The int is
		// passed on as the font-size hint.
		return GlyphUtils.calculateTextDimensionWithNoRotation(dataPoint.getDataLabel().getText(), aFix, isFontBest);
	}

	/**
	 * Stacks labels in columns at the slot edges. Left columns are right-aligned so the widest
	 * label is centred in its area. Example: slot 300, pie 180 and widest label 40 give an area of
	 * 60 and a blank of 10, so a 30-wide left label starts at x = 20 and a right label at x = 250.
	 * Row order is the label's index in its sorted quadrant list. getPieDimension is recomputed
	 * here, including the outside-label scaling.
	 */
	private Rectangle2D dealOutsideLabelBoundsWithLargeSeriesSize(Rectangle2D labelBounds, double angle, DataPoint dataPoint, int isFontBest) {
		int categoryIndex = dataPoint.getCategoryIndex();

		Dimension2D dim2D = getLabelDim(dataPoint, isFontBest);
		double height = dim2D.getHeight();
		double width = dim2D.getWidth();
		//饼图左右两侧的标签区域宽度 labelAreaWidth = (categoryWidth - pieDimension) / 2
		double categoryWidth = getBounds().getWidth() / getCategoryCount();//一个饼图占的宽度
		double labelAreaWidth = (categoryWidth - getPieDimension(categoryIndex)) / 2;
		//标签区域放下最宽标签后每侧剩余的空白
		double nearBlank = (labelAreaWidth - maxLabelWidth) / 2;
		double labelX = 0.0D, labelY = 0.0D, labelW = width, labelH = height;
		int index;
		NumberFormat nf = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.ENGLISH)); 
		// Uses the same two-decimal rounding as getSeriesCountWithQuadrant so that indexOf matches
		// the stored value exactly.
		double partAngle = java.lang.Double.valueOf(nf.format(angle));
		//左上
		if (partAngle <= SECOND_QUA && partAngle >= FIRST_QUA) {
			double labelMargin = getLabelMargin(leftUp.size(), height);
			if (nearBlank > 0) {
				labelX = categoryWidth * categoryIndex + labelAreaWidth - nearBlank - labelW;
			} else {//空间不够时贴左边画
				labelX = categoryWidth * categoryIndex + categoryWidth * MARGIN_WIDTH;
			}
			
			index = leftUp.indexOf(new java.lang.Double(partAngle));
			// leftUp rows start at the top of the plot, and smaller angles (nearer straight up)
			// get the higher rows.
			labelY = labelMargin + index * (labelMargin + labelH);
			
			if(index >= 0 && index < leftUp.size()){
				leftUp.set(index, new java.lang.Double(java.lang.Double.MAX_VALUE));
			}
		}
		//左下
		else if (partAngle <= THRID_QUA && partAngle > SECOND_QUA) {
			double labelMargin = getLabelMargin(leftDown.size(), height);
			if (nearBlank > 0) {
				labelX = categoryWidth * categoryIndex + labelAreaWidth - nearBlank - labelW;
			} else {//空间不够时贴左边画
				labelX = categoryWidth * categoryIndex + categoryWidth * MARGIN_WIDTH;
			}

			index = leftDown.indexOf(new java.lang.Double(partAngle));
			// leftDown rows start from the vertical middle, so angles near 180 sit just below it
			// and angles near 270 sit lower.
			labelY = labelMargin + index * (labelMargin + labelH) + bounds.getHeight()/2;
			
			if(index >= 0 && index < leftDown.size()){
				leftDown.set(index, new java.lang.Double(java.lang.Double.MAX_VALUE));
			}
	}
		//右下
		else if (partAngle <= FOUTH_QUA && partAngle > THRID_QUA) {
			double labelMargin = getLabelMargin(rightDown.size(), height);
			
			if (nearBlank > 0) {
				labelX = labelAreaWidth + getPieDimension(categoryIndex) + nearBlank + categoryWidth * categoryIndex;
			} else {//空间不够时贴右边画
				labelX = categoryWidth + categoryWidth * categoryIndex - categoryWidth * MARGIN_WIDTH - width;
			}
			
			index = rightDown.indexOf(new java.lang.Double(partAngle));
			// rightDown rows count upwards from the plot height, with index 0 (the angle nearest
			// 270) at the bottom.
			labelY = bounds.getHeight() - (index + 1) * (labelH + labelMargin);
			
			if(index >= 0 && index < rightDown.size()){
				rightDown.set(index, new java.lang.Double(java.lang.Double.MAX_VALUE));
			}
	}
		//右上
		else {
			double labelMargin = getLabelMargin(rightUp.size(), height);
			
			if (nearBlank > 0) {
				labelX = labelAreaWidth + getPieDimension(categoryIndex) + nearBlank + categoryWidth * categoryIndex;
			} else {//空间不够时贴右边画
				labelX = categoryWidth + categoryWidth * categoryIndex - categoryWidth * MARGIN_WIDTH - width;
			}
			
			index = rightUp.indexOf(new java.lang.Double(partAngle));
			// rightUp rows count upwards from the vertical middle, with index 0 (the angle nearest
			// 0) at the middle.
			labelY = bounds.getHeight()/2 - (index + 1) * (labelH + labelMargin);
			
			if(index >= 0 && index < rightUp.size()){
				rightUp.set(index, new java.lang.Double(java.lang.Double.MAX_VALUE));
			}
		}
		labelBounds.setRect(labelX, labelY, labelW, labelH);
		
		return labelBounds;
	}

	/**
	 * 标签的最大宽度
	 * @return 标签的最大宽度
	 */
	protected double getMaxLabelWidth(int categoryIndex, int isFontBest) {
		// Checks every series of the category, including null-valued points, that has both a label
		// and text attributes. The result is 0 when none qualify, so nearBlank then depends only
		// on the area width.
		double maxLabelWidth = 0.0D;
		int seriesSize = getSeriesSize();
		for (int i = 0; i < seriesSize; i++) {
			DataPoint dataPoint = getSeries(i).getDataPoint(categoryIndex);
			
			AttrContents atr = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
			TextAttr fix = atr.getTextAttr();
			if(fix != null && dataPoint.getDataLabel() != null){
				maxLabelWidth = Math.max(maxLabelWidth, GlyphUtils.calculateTextDimensionWithNoRotation(dataPoint.getDataLabel().getText(), fix, isFontBest).getWidth());
			}
		}
		return maxLabelWidth;
	}
	
	@Override
	public void draw(Graphics g, int textSize) {
		Graphics2D g2d = (Graphics2D) g;
		
		this.drawInfo(g);
		
		// The base discs are built in plot-local coordinates, so the graphics are shifted to the
		// plot origin for painting and shifted back before the superclass draws.
		g2d.translate(getBounds().getX(), getBounds().getY());
		// At most one base is painted, and the 3D base wins when both exist.
		if (arc3DStyleBase != null) {
			arc3DStyleBase.paintStyle(g);
		} else if (arcHighLightStyle != null) {
			arcHighLightStyle.paintStyle(g);
		}
		g2d.translate(-getBounds().getX(), -getBounds().getY());
		
		super.draw(g, textSize);
	}

	@Override
	public boolean equals(Object obj) {
		// Any two PiePlotGlyph instances compare equal, whatever their series, bounds or styles.
		return obj instanceof PiePlotGlyph;

	}

	@Override
	public String getPlotGlyphType() {
		return "PiePlotGlyph";
	}

}
