/*
 * Draws a simple gauge with a translucent 300-degree track arc and a coloured arc whose length is
 * proportional to the value. The value and units text sit at the centre, and start and end tick
 * labels sit near the arc ends. calculateMeterShape builds both arcs from the centre and radius.
 * draw paints them after choosing the highlight colour from the meter style's intervals, and
 * drawStrings reuses that colour for the value text, so it must run after the colour is picked.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.FRFont;
import com.fr.stable.CoreConstants;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

public class SimpleMeter extends Meter {

	//最大圆形矩形边界半径比例
	private static final double INNER_RADIUS = 0.88;
	
	//弧形起始角度
	private final static double START_ANGLE = 240;
	
	//弧形延展角度
	private final static double EXTEND_ANGLE = -300;
	
	/**
	 * Degrees by which tick labels are moved inside each arc end: 245 and -65 instead of 240 and
	 * -60.
	 */
	private static final double GAP_ANGLE = 5;
	
	//刻度文字纵向偏移
	private static final double TICK_Y_GAP = 4;
	
	/**
	 * Full-length track arc drawn beneath meterShape; built in calculateMeterShape.
	 */
	private Arc2D bellowCircleShape;
	
	private Color bellowCircleColor = new Color(214, 214, 214);
	
	private Color unitColor = new Color(96, 96, 96);
	
	private Color tickColor = new Color(51, 51, 51);
	
	/**
	 * Highlight colour chosen in draw and reused by drawStrings; being a field, it keeps the
	 * previous draw's colour when no interval matches and the value is in range.
	 */
	private Color lightColor;
	
	public SimpleMeter(TextGlyph textGlyph, double value, MeterStyle meterStyle) {
		super(textGlyph, value, meterStyle);
		// Matches the 300 degrees swept by EXTEND_ANGLE.
		meterStyle.setMaxArrowAngle(300);
	}

	@Override
	public void draw(Graphics g, int layoutId) {
		resetBeforeDraw();
		initTransientValue(layoutId);
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(bounds.getX(), bounds.getY());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		//绘制下方圆弧
		arcWidth = radius * 0.12;
		// Stroke width is 12% of the radius (12 for radius 100), and maxOuterSize is kept at least
		// that large.
		maxOuterSize = Math.max(maxOuterSize, arcWidth);
		g2.setStroke(new BasicStroke((float)arcWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));//设置线条样式
		
		// The track is drawn half transparent; the composite is then reset to opaque for the value
		// arc.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2.setPaint(bellowCircleColor);
		g2.draw(bellowCircleShape);
		
		
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));//设置图像上的Alpha合成规则为不透明
		//寻找所在背景色颜色
		for(int i = 0; i < meterStyle.getIntervalCount(); i++){
			MeterInterval meterInterval = meterStyle.getInterval(i);
			double start = deal4Begin(i, meterInterval);
			double end = deal4End(i, meterInterval);
			if(start <= value && end >= value){
				lightColor = meterInterval.getBackgroundColor();
				break;
			}
		}
		//没有找着
		if(value < meterStyle.getStartValueResult()){
			lightColor = meterStyle.getInterval(0).getBackgroundColor();
		}
		if(value > meterStyle.getEndValueFormula()){
			lightColor = meterStyle.getInterval(meterStyle.getIntervalCount() - 1).getBackgroundColor();
		}
		
		g2.setPaint(lightColor);
		g2.draw(meterShape);
		//绘制文字
		drawStrings(g2, layoutId);
		
		//绘制标题
		drawTitle(g2, layoutId);
		
		g2.translate(-bounds.getX(), -bounds.getY());//重新设定原点坐标
	}
	
	private void drawStrings(Graphics2D g2, int layoutID) {
		String noValue = "No value";
		String value = "" + dealWithDoubleValue(getValue() / getOrder());
		Dimension2D valueDim = GlyphUtils.calculateTextDimensionWithNoRotation(value, meterStyle.getValueTextAttr(), layoutID);
		double valueX = meterMiddleX - valueDim.getWidth() / 2;
		double valueY = meterMiddleY - 0;
		Rectangle2D valueBounds = new Rectangle2D.Double(valueX, valueY, valueDim.getWidth(), valueDim.getHeight());
		meterStyle.getValueTextAttr().setFRFontColor(lightColor);
		GlyphUtils.drawStrings(g2, value, meterStyle.getValueTextAttr(), valueBounds, layoutID);
		
		String units = meterStyle.getUnits();
        Dimension2D unitDim = GlyphUtils.calculateTextDimensionWithNoRotation(units, meterStyle.getUnitTextAttr(), layoutID);
		double unitX = meterMiddleX - unitDim.getWidth() / 2;
		// The units text sits above the centre by its own height plus a tenth of the radius, while
		// the value text starts at the centre and extends downward.
		double unitY = meterMiddleY - radius * 0.1 - unitDim.getHeight();
		Rectangle2D unitBounds = new Rectangle2D.Double(unitX, unitY, unitDim.getWidth(), unitDim.getHeight());
		meterStyle.getUnitTextAttr().setFRFontColor(unitColor);
		GlyphUtils.drawStrings(g2, units, meterStyle.getUnitTextAttr(), unitBounds, layoutID);
		
		//绘制左右
		double startAngle = (START_ANGLE + GAP_ANGLE) / 180 * Math.PI;
		double endAngle = (START_ANGLE + EXTEND_ANGLE - GAP_ANGLE) / 180 * Math.PI;
		// Screen y grows downward, so the sine is subtracted; with radius 100 the start label sits
		// at 245 degrees, about 42 left of and 91 below the centre.
		double startX4 = meterMiddleX + radius * Math.cos(startAngle);
		double startY4 = meterMiddleY - radius * Math.sin(startAngle);
		
		double endX4 = meterMiddleX + radius * Math.cos(endAngle);
		double endY4 = meterMiddleY - radius * Math.sin(endAngle);
		
		FRFont tick = FRFont.getInstance("Century Gothic", Font.PLAIN, 15f);
		g2.setFont(tick);
		g2.setPaint(tickColor);
		g2.drawString(Utils.doubleToString(meterStyle.getStartValueResult()), (int)startX4, (int)(startY4 + TICK_Y_GAP));//是从文字的左下角开始画的
		String endString = Utils.doubleToString(meterStyle.getEndValueFormula());
		// Shifts the end label left by its own width so its right edge meets the arc end point.
		endX4 -= tick.getStringBounds(endString, CoreConstants.DEFAULT_FRC).getWidth();
		g2.drawString(endString, (int)endX4, (int)(endY4 + TICK_Y_GAP));//是从文字的左下角开始画的
	}
	
	/**
	 * The value is clamped to the range so the arc never exceeds the full sweep; with start 0, end
	 * 100 and value 25 the extent is -75, i.e. 75 degrees clockwise from 240.
	 */
	@Override
	protected void calculateMeterShape() {
		//计算角度
		double total = meterStyle.getEndValueFormula() - meterStyle.getStartValueResult();
		double v = Math.max(Math.min(value, meterStyle.getEndValueFormula()), meterStyle.getStartValueResult());
		double extend = EXTEND_ANGLE * (v - meterStyle.getStartValueResult()) / total;
		// Both arcs use a 2r square whose top is 0.88r above meterMiddleY, which puts the circle's
		// centre 0.12r below meterMiddleY.
		meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - INNER_RADIUS * radius, 2 * radius, 2 * radius, START_ANGLE, extend, Arc2D.OPEN);
		bellowCircleShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - INNER_RADIUS * radius,2 * radius, 2 * radius, START_ANGLE, EXTEND_ANGLE, Arc2D.OPEN);
	}
}
