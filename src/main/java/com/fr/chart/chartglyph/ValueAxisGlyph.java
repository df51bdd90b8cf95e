/*
 * Lays out and draws a numeric value axis, in linear or logarithmic mode, for charts. Layout runs
 * first: dealPlotBoundsWithAxisLabel and getPreLeftWidth4DataSheet measure tick labels, the unit
 * caption and alert-line labels, and shrink the plot rectangle to make room for them. Drawing then
 * turns values into screen points through getPoint2D, using unitLength from
 * calculateAxisLengthUnit. The grid, tick and label passes all share one step policy: the main
 * unit times the sampling interval from getTickSamplingTime. Alert values are measured into
 * maxLeftAlert and maxRightAlert, then sorted by value and given shared label paths before each
 * alert draws itself.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ValueAxisGlyph extends NumberAxisGlyph {
	private static final long serialVersionUID = 2649354991884111487L;

	/**
	 * Pixel gap between the unit caption and the nearest tick label in drawUnitGlyph.
	 */
	private static final int UNIT_GAP_LABEL = 3;
	private static final int ALERT_LABEL_LINE_GAP = 2;
	/**
	 * Alert labels wrap once they are wider than 12% of the plot width, and only for the axis
	 * positions isNeedAutoWrap accepts.
	 */
	private static final double ALERT_LABEL_MAX_WIDTH_PERCENT = 0.12;
	/**
	 * Smallest width either label-width method reports, even when there are no labels to measure.
	 */
	private static final double LABEL_WIDTH = 8;
	/**
	 * In log mode, positions at or below this are drawn at the cross value, so the logarithm is
	 * never taken of zero or a negative number.
	 */
	private static final double LOG_MIN = 1e-10;
	private static final double BASE_LOG = 10;
	private static final double MAX_TICK = 1000;
	private static final double TICK_NUMBER = 20;
	private static final double DEFAULT_WIDTH = 30;
	private static final double MAX_LABEL_PERCENT = 0.28;
	private static final double LABEL_GAP = 8;
	/**
	 * Only toJSONObject and equals read this flag in the code shown here.
	 */
	private boolean alignZeroValue = false;

	public void setAlignZeroValue(boolean align) {
		this.alignZeroValue = align;
	}

	public boolean isAlignZeroValue() {
		return this.alignZeroValue;
	}

	/**
	 * 根据坐标轴的标签的位置以及重新处理坐标的边界位置
	 *
	 * @param plotZeroBounds 原先的边界
	 */
	@Override
	public void dealPlotBoundsWithAxisLabel(Rectangle2D plotZeroBounds, int formatOfAxis) {
		super.dealPlotBoundsWithAxisLabel(plotZeroBounds, formatOfAxis);
		dealPlotBoundsWithAlert(plotZeroBounds, formatOfAxis);
	}

	/**
	 * Recomputes the alert label extents, then trims plotZeroBounds in place. For positions other
	 * than 2 and 4, maxRightAlert plus a 2px gap comes off the top, maxLeftAlert plus the gap
	 * comes off the height, and the unit-label width comes off the width. That width is also
	 * shifted to the left edge when the axis is reversed. For positions 2 and 4, the left alert
	 * extent shifts x and both extents reduce the width. The reversed case also removes the label
	 * width from the height. Example: maxLeftAlert 40 gives lw 42.
	 */
	public void dealPlotBoundsWithAlert(Rectangle2D plotZeroBounds, int formatOfAxis) {
		dealAlertLabelWidth(formatOfAxis);
		double px = plotZeroBounds.getX(), py = plotZeroBounds.getY();
		// A zero maximum means no alert label on that side, so the 2px line gap is not reserved
		// either.
		double lw = maxLeftAlert > 0 ? maxLeftAlert + ALERT_LABEL_LINE_GAP : 0;
		double rw = maxRightAlert > 0 ? maxRightAlert + ALERT_LABEL_LINE_GAP : 0;
		// Room for the unit caption is reserved only when a unit is set and axis labels are shown.
		double labelWidth = (StringUtils.isNotEmpty(getShowUnit()) && isShowAxisLabel()) ? getMaxLabelWidth(formatOfAxis) : 0;
		if ((getPosition() != 2) && (getPosition() != 4)) {
			if (axisReversed) {
				plotZeroBounds.setRect(px + labelWidth, py + rw, plotZeroBounds.getWidth() - labelWidth,
						plotZeroBounds.getHeight() - lw - rw);
			} else {
				plotZeroBounds.setRect(px, py + rw, plotZeroBounds.getWidth() - labelWidth,
						plotZeroBounds.getHeight() - lw - rw);
			}
		} else {
			if (axisReversed) {
				plotZeroBounds.setRect(px + lw, py, plotZeroBounds.getWidth() - rw - lw,
						plotZeroBounds.getHeight() - labelWidth);
			} else {
				plotZeroBounds.setRect(px + lw, py, plotZeroBounds.getWidth() - rw - lw,
						plotZeroBounds.getHeight());
			}
		}
	}

	/**
	 * 得到Mark的点pre方向上axis的上expand
	 *
	 * @param formatOfAxis 格式
	 * @return double
	 */
	@Override
	public double getPreLeftWidth4DataSheet(int formatOfAxis) {
		// Title宽度
		calculateTitleDimesion(formatOfAxis);
		// The title must be measured before the sum below reads titleDim.
		dealAlertLabelWidth(formatOfAxis);
		double maxAlertLabelWidth = (maxLeftAlert == 0.0 ? 0.0 : maxLeftAlert + ALERT_LABEL_LINE_GAP);
		// At position 2 the space to the left of the plot stacks tick labels, alert labels, the
		// title and the tick marks. At position 4 only alert labels sit on that side, and any
		// other position needs nothing.
		if (position == 2) {
			return getMaxLabelWidthAndInitStartEndLabelDim(formatOfAxis) + maxAlertLabelWidth
					+ titleDim.getWidth()
					+ getTickLengthShow();
		} else if (position == 4) {
			return maxAlertLabelWidth;
		}
		return 0.0;
	}

	/**
	 * Returns the largest label extent across the axis, never less than 8. As a side effect it
	 * records the first and last label sizes in startLabelDim and endLabelDim. When there are no
	 * labels it returns 8 and leaves those two fields as they were.
	 */
	@Override
	protected double getMaxLabelWidthAndInitStartEndLabelDim(int formatOfAxis) {
		if (!isShowAxisLabel) {
			return 0.0;
		}
		double maxWidth = LABEL_WIDTH;
		double width = maxWidth;
		List dims = getAxisLabelDimList(formatOfAxis);
		if (dims == null || dims.isEmpty()) {
			return maxWidth;
		}
		int dimsSize = dims.size();
		for (int i = 0; i < dimsSize; i++) {
			Dimension2D dim = (Dimension2D) dims.get(i);
			// Which dimension counts depends on shouldBeHeight, so rotated or vertical layouts
			// measure the label's height rather than its width.
			width = shouldBeHeight() ? dim.getHeight() : dim.getWidth();
			maxWidth = width < maxWidth ? maxWidth : width;
			if (i == 0) {
				startLabelDim = dim;
			}
			if (i == (dimsSize - 1)) {
				endLabelDim = dim;
			}
		}
		return maxWidth;
	}

	/**
	 * Builds the measured size of every tick label from minValue to maxValue, or returns null when
	 * the increment is not positive. The label value is kept in a BigDecimal, seeded from the
	 * decimal string of minValue, so repeated additions do not pick up binary rounding. The double
	 * tick only decides when the loop stops.
	 */
	private List getAxisLabelDimList(int formatOfAxis) {
		BigDecimal step = calculateIncrementValue(), orginalStep = step;
		// 步长不大于0时返回空
		if (step.doubleValue() <= 0) {
			return null;
		}
		List dims = new ArrayList();
		BigDecimal startValuePosition = new BigDecimal(minValue + "");
		// 如果有自定义单位
		double unit = 1.0;
		String unitStr = getShowUnit();
		if (StringUtils.isNotEmpty(unitStr)) {
			// Label values are multiplied by 1/unit, so a divisor of 1000 turns a tick value of
			// 5000 into the label text for 5.
			unit = AxisHelper.getDivideUnit(unitStr);
		}
		double maxValue = this.maxValue;
		// Min如果为零并且Log,回到1
		if (isLog() && this.minValue == 0) {
			this.minValue = 1;
			startValuePosition = new BigDecimal(this.minValue + "");
		}
		// The loop counter may advance by this enlarged step, while the label value still advances
		// by the original step.
		step = checkIncrementNotTooSmall(step, maxValue - this.minValue);
		for (double tick = this.minValue; tick <= maxValue;) {
			dims.add(getAxisLabelDim(value2String(startValuePosition.multiply(new BigDecimal(1.0 / unit + ""))
					.doubleValue()), formatOfAxis));
			// Log mode multiplies by the step (1, 10, 100 for base 10), while linear mode adds it.
			startValuePosition = isLog() ? startValuePosition.multiply(orginalStep) : startValuePosition.add(orginalStep);
			tick = isLog() ? tick * step.doubleValue() : tick + step.doubleValue();
		}
		return dims;
	}

	/**
	 * 不是log的时候，若步长乘以MAX_TICK仍小于值域，则改用取样间隔作为步长
	 */
	private BigDecimal checkIncrementNotTooSmall(BigDecimal step, double maxDelta) {
		// Example: a step of 0.01 over a range of 100 gives 0.01 × 1000 = 10 < 100, so the integer
		// sampling interval is used as the step instead, which caps the number of measured labels.
		if (!isLog() && step.multiply(new BigDecimal(1000)).doubleValue() < maxDelta) {
			return new BigDecimal(getTickSamplingTime());
		} else {
			return step;
		}
	}

	/**
	 *
	 * @param formatOfAxis 格式
	 * @return double
	 */
	private double getMaxLabelWidth(int formatOfAxis) {
		if (!isShowAxisLabel) {
			return 0.0;
		}
		double maxWidth = LABEL_WIDTH;
		double width = maxWidth;
		List dims = getAxisLabelDimList(formatOfAxis);
		if (dims == null || dims.isEmpty()) {
			return maxWidth;
		}
		int dimsSize = dims.size();
		for (int i = 0; i < dimsSize; i++) {
			Dimension2D dim = (Dimension2D) dims.get(i);
			width = shouldBeHeight() ? dim.getWidth() : dim.getHeight();
			maxWidth = width < maxWidth ? maxWidth : width;
		}
		return maxWidth;
	}

	/**
	 * Precedence: a custom main unit wins, then the log base in log mode, then an increment
	 * derived automatically from the value range.
	 */
	private BigDecimal calculateIncrementValue() {
		if (isCustomMainUnit()) {
			return getBigDecimalMainUnit();
		}
		if (isLog()) {
			return new BigDecimal(Double.toString(getBaseLog()));
		}
		return AxisHelper.calculateIncrement(minValue, maxValue);
	}

	/**
	 * 处理告警信息长度问题
	 */
	protected void dealAlertLabelWidth(int formatOfAxis) {
		maxRightAlert = 0;
		maxLeftAlert = 0;
		for (int i = 0; i < getAlertValues().length; i++) {
			ChartAlertValueGlyph alert = getAlertValues()[i];
			TextAttr textAttr = new TextAttr();
			textAttr.setFRFont(alert.getAlertFont());
			String alertString = alert.getAlertContent();
			Object alertValue = alert.getAlertValueFormula().getResult();
			// With no formula result, the label shows the evenly spaced model value from
			// getModelAlertValue.
			if (alertValue == null) {
				alertValue = "(" + value2String(getModelAlertValue(alert, i)) + ")";
			} else if (alertValue instanceof FArray) {
				String temp = calWithFArray((FArray) alertValue);
				// If no element of the array parses as a number, the raw FArray object is appended
				// as it is.
				if (StringUtils.isNotEmpty(temp)) {
					alertValue = temp;
				}
			} else {
				Number temp = Utils.string2Number(alertValue.toString());
				// A result that does not parse as a number is appended without parentheses or
				// formatting.
				if (temp != null) {
					alertValue = "(" + value2String(temp.doubleValue()) + ")";
				}
			}
			alertString = alertString + alertValue;
			if (isNeedAutoWrap()) {
				// 如果超出坐标轴长度范围，则自动换行
				alertString = ChartBaseUtils.dealLabelStringAutoWrap(alertString, textAttr, formatOfAxis,
						plotZeroBounds.getWidth()
								* ALERT_LABEL_MAX_WIDTH_PERCENT);
			}

			Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(alertString, textAttr, formatOfAxis);
			double alertWidth = (getPosition() == 2 || getPosition() == 4)
					? dim.getWidth() : dim.getHeight();
			if (alert.getAlertPosition() == 2) {
				maxLeftAlert = Math.max(alertWidth, maxLeftAlert);
			} else {
				maxRightAlert = Math.max(alertWidth, maxRightAlert);
			}
		}
	}

	/**
	 * Wrapping needs plotZeroBounds, because the wrap width is a fraction of its width.
	 */
	public boolean isNeedAutoWrap() {
		return (getPosition() == 2
				|| getPosition() == 4)
				&& plotZeroBounds != null;
	}

	/**
	 * ValueAxis Cate的词量不受高度制约
	 *
	 * @param plotZeroBounds   绘图区域
	 * @param labelIntervalNum 有效的目录数量
	 * @return double
	 */
	@Override
	protected double getCateLabelWidth(Rectangle2D plotZeroBounds, int labelIntervalNum) {
		// Without a 3D cube the parent's rule applies. With one, the width is the widest label
		// plus 8px on each side, at least 30px, and capped at 28% of the plot height or width.
		// Example: a 50px label gives 66, and a 200px-wide plot caps it at 56.
		if (getCubic() == null) {
			return super.getCateLabelWidth(plotZeroBounds, labelIntervalNum);
		}

		double W = Math.max(DEFAULT_WIDTH, (getMaxLabelWidthAndInitStartEndLabelDim(labelIntervalNum) + LABEL_GAP * 2));

		if (shouldBeHeight()) {
			return Math.min(plotZeroBounds.getHeight() * MAX_LABEL_PERCENT, W);
		} else {
			return Math.min(plotZeroBounds.getWidth() * MAX_LABEL_PERCENT, W);
		}
	}

	/**
	 * Returns the first array element that parses as a number, formatted and put in parentheses,
	 * or null if none parses.
	 */
	private String calWithFArray(FArray fa) {
		for (int i = 0; i < fa.length(); i++) {
			Number temp = Utils.string2Number(fa.elementAt(i).toString());
			if (temp != null) {
				return "(" + value2String(temp.doubleValue()) + ")";
			}
		}
		return null;
	}

	@Override
	public void calculateAxisLengthUnit() {
		if (isLog()) {
			unitLength = axisLength / (Math.log(maxValue) / Math.log(getMainUnit())
					- Math.log(minValue) / Math.log(getMainUnit()));
		} else {
			double deltaValue = maxValue - minValue;
			if (deltaValue > 0) {
				unitLength = axisLength / (maxValue - minValue);
			}
		}
	}

	/**
	 * 取得交叉点
	 *
	 * @return 交叉点
	 */
	@Override
	public double getCrossValue() {
		// The axis crosses at its minimum, so every offset in getPoint2D is measured from
		// minValue.
		return minValue;
	}

	/**
	 * 取得交叉点在轴中的相对位置
	 *
	 * @return <code>double</code>
	 */
	@Override
	public double getCrossValueInPlot() {
		// 相对位置
		return isLog() ? 1.0 : 0.0;
	}

	/**
	 * The arrow end of the axis is always the maximum value.
	 */
	@Override
	public double getArrowValue() {
		return maxValue;
	}

	/**
	 * 取得一个点在坐标轴上的位置
	 *
	 * @param position 位置数值
	 * @return 点
	 */
	@Override
	public Point2D getPointInBounds(double position) {
		// Values are clamped to [min, max] except in log mode with a positive minimum. There,
		// getPoint2D handles values near zero itself.
		if (!isLog() || !(getCrossValue() > 0)) {
			if (position < getCrossValue()) {
				position = getCrossValue();
			}
			if (position > getArrowValue()) {
				position = getArrowValue();
			}
		}
		return getPoint2D(position);
	}

	/**
	 * 取得一个点在坐标轴上的位置
	 *
	 * @param position 位置数值
	 * @return 点
	 */
	@Override
	public Point2D getPoint2D(double position) {
		// Log模式下按对数计算相对位置
		double relativePosition;
		// Log example: cross value 1, base 10, position 100 gives a relative position of 2
		// decades. Linear example: min 0, position 10, unitLength 3 gives a length of 30.
		if (isLog() && getCrossValue() > 0) {
			if (position <= LOG_MIN) {
				position = getCrossValue();
			}
			relativePosition = (Math.log(position) - Math.log(getCrossValue()))
					/ Math.log(getMainUnit());
		} else {
			relativePosition = position - getCrossValue();
		}
		double length = unitLength * relativePosition;
		// For vertical positions the length is subtracted from y unless the axis is reversed, so
		// larger values go up the screen. Horizontal axes add it to x unless reversed.
		double x = hasAxisReversed() ? length : -length;
		double y = hasAxisReversed() ? -length : length;
		if ((getPosition() == 2) || (getPosition() == 4)) {
			// 纵向坐标轴时X起点为原始点的x
			return new Point2D.Double(originPoint.getX(), originPoint.getY() + x);
		} else {
			return new Point2D.Double(originPoint.getX() + y, originPoint.getY());
		}
	}

	/**
	 * Returns how many main units to skip between drawn ticks. Linear example: range 0..1000 with
	 * main unit 10 gives 100 ticks. On a 300px axis each gap must be at least 15px, so the
	 * interval grows to 5, giving 20 gaps of 15px each.
	 */
	@Override
	public int getTickSamplingTime() {
		int tickSamplingTime = 1;
		double tickNum = (getMaxValue() - getMinValue()) / mainUnit.doubleValue();
		// In log mode the tick count becomes the largest exponent i with base^i < range <
		// base^(i+1). For base 10 and range 999 that is 2. If the range equals a power exactly, or
		// the base is 1 or less, the loop never sets a count, and the linear estimate stays.
		if (isLog()) {
			double delta = Math.abs(getMaxValue() - getMinValue());
			double mainUnitNumber = 0;
			int i = 0;
			if (mainUnit.doubleValue() >= 0) {
				mainUnitNumber = mainUnit.doubleValue();
			} else { // 主单位为负时以10为底
				mainUnitNumber = BASE_LOG;
			}
			while (mainUnitNumber > 1 && Math.pow(mainUnitNumber, i) < delta) {
				if (Math.pow(mainUnitNumber, i + 1) > delta) {
					tickNum = i;
					break;
				}
				i++;
			}
		}

		// 轴长度足够时，增大取样间隔直到每个刻度间隔不小于15
		while (axisLength > 15.0 && axisLength / Math.ceil(tickNum / tickSamplingTime) < 15.0) {
			tickSamplingTime++;
			// Once the interval would pass 1000, it falls back to the tick count divided by 20,
			// truncated to an int.
			if (tickSamplingTime > MAX_TICK) {
				tickSamplingTime = (int) (tickNum / TICK_NUMBER);
				break;
			}
		}
		return tickSamplingTime;
	}

	@Override
	public void draw4ThreeD(Graphics g, int formatOfAxis) {
		Graphics2D g2d = (Graphics2D) g;
		Point2D originPoint = getCubic().getPoints()[4];

		g2d.translate(originPoint.getX(), originPoint.getY());
		drawValueAxisBackground(g, formatOfAxis);
		drawAxisGrid(g);
		drawTickLable(g, formatOfAxis);
		// At position 3 the title is drawn shifted down by the axis bounds' y offset.
		if (position == 3) {
			drawAxisTitleBottom(g2d, formatOfAxis);
		} else {
			drawAxisTitle(g2d, formatOfAxis);
		}
		drawAfterPlot4AlertValues(g2d, formatOfAxis);
		g2d.translate(-originPoint.getX(), -originPoint.getY());
	}

	private void drawAxisTitleBottom(Graphics2D g2d, int formatOfAxis) {
		if (titleGlyph != null) {
			Rectangle2D bounds = calculatorTitleBounds(formatOfAxis);
			// The local bounds shadows the field, so this.bounds is the axis's own rectangle,
			// whose y offset pushes the title below the axis.
			bounds.setRect(bounds.getX(), bounds.getY() + this.bounds.getY(), bounds.getWidth(),
					bounds.getHeight());
			titleGlyph.setBounds(bounds);
			titleGlyph.drawAxisTitle(g2d, formatOfAxis);
		}
	}

	/**
	 * Fills the axis bounds with an 18%-opaque grey gradient: bottom to top at position 2, left to
	 * right at position 3. Other positions get no fill. The previous composite and paint are put
	 * back afterwards.
	 */
	private void drawValueAxisBackground(Graphics g, int formatOfAxis) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Composite oldComposite = g2d.getComposite();

		Color minColor = new Color(145, 151, 156);
		Color maxColor = new Color(198, 205, 210);
		Rectangle2D bounds = getBounds();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.18F));
		if (position == 2) {
			Point2D.Double beginPoint = new Point2D.Double(bounds.getX(), bounds.getY() + bounds.getHeight());
			Point2D.Double endPoint = new Point2D.Double(bounds.getX(), bounds.getY());
			g2d.setPaint(new GradientPaint(beginPoint, minColor, endPoint, maxColor));
			g2d.fill(bounds);
		} else if (position == 3) {
			Point2D.Double beginPoint = new Point2D.Double(bounds.getX(), bounds.getY());
			Point2D.Double endPoint = new Point2D.Double(bounds.getX() + bounds.getWidth(), bounds.getY());
			g2d.setPaint(new GradientPaint(beginPoint, minColor, endPoint, maxColor));
			g2d.fill(bounds);
		}

		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
	}

	/**
	 * 画坐标轴网格线
	 *
	 * @param g
	 */
	@Override
	public void drawAxisGrid(Graphics g) {
		// 横纵坐标轴长度太短，不需要画
		if (axisLength <= 15.0) {
			return;
		}
		int sampleTime = getTickSamplingTime();
		Graphics2D g2d = (Graphics2D) g;
		// 画大格线
		if (getMainGridStyle() != 0 && getMainUnit() > 0
				&& getMainGridColor() != null) {
			drawMainGridLine(g2d, sampleTime);
		}
	}

	@Override
	protected void drawAfterPlot4AlertValues(Graphics2D g, int formatOfAxis) {
		if (getAlertValues() != null) {
			// 在这里要处理一下告警线label
			dealWithAlertLinesLabel();
			for (int i = 0; i < getAlertValues().length; i++) {
				ChartAlertValueGlyph alert = getAlertValues()[i];
				alert.dealWithAlertLine();
				alert.draw(g, formatOfAxis);
			}
		}
	}

	/**
	 * 画大格线
	 *
	 * @param g2d          Graphics对象
	 * @param sampleingNum 取样间隔
	 */
	private void drawMainGridLine(Graphics2D g2d, int sampleingNum) {
		Stroke oldStroke = g2d.getStroke();
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(getMainGridColor());
		g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));
		if (isLog()) {
			drawMainGridLineWithLog(g2d);
		} else {
			drawMainGridLineWithGeneral(g2d, sampleingNum);
		}
		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
	}

	/**
	 * 画Log模式下的主格线
	 *
	 * @param g2d
	 */
	private void drawMainGridLineWithLog(Graphics2D g2d) {
		// Lines sit at successive powers of the main unit, starting from the exponent of the cross
		// value. Cross 1 and base 10 give lines at 1, 10, 100 and so on up to maxValue. A base of
		// 1 or less draws nothing.
		if (getMainUnit() > 1) {
			double tickNum = 0;
			double tickX = getCrossValue();
			tickNum = Math.log(tickX) / Math.log(getMainUnit());
			while (tickX <= maxValue) {
				Line2D[] lines = getGridLine(tickX);
				for (int i = 0; i < lines.length; i++) {
					g2d.draw(lines[i]);
				}
				tickNum++;
				tickX = Math.exp(tickNum * Math.log(getMainUnit()));
			}
		}
	}

	/**
	 * 画普通模式下的主格线
	 *
	 * @param g2d
	 * @param sampleingNum
	 */
	private void drawMainGridLineWithGeneral(Graphics2D g2d, int sampleingNum) {
		// Positions accumulate in BigDecimal from the decimal string of minValue, stepping by main
		// unit × sampling interval. The 1E-6 tolerance still draws the line at maxValue when the
		// accumulated value lands a hair above it.
		BigDecimal tickStep = new BigDecimal(minValue + "");
		BigDecimal orginalStep = new BigDecimal(getMainUnit() * sampleingNum + "");
		for (double tick = minValue; tick - maxValue < 1E-6;) {
			Line2D[] lines = getGridLine(tick);
			for (int i = 0; i < lines.length; i++) {
				g2d.draw(lines[i]);
			}
			tickStep = tickStep.add(orginalStep);
			tick = tickStep.doubleValue();
		}
	}

	private void drawAlertValueLines(Graphics2D g2d, int formatOfAxis) {
		if (getAlertValues() != null) {
			for (int i = 0; i < getAlertValues().length; i++) {
				ChartAlertValueGlyph value = getAlertValues()[i];
				value.draw(g2d, formatOfAxis);
			}
		}
	}

	/**
	 * 画坐标轴
	 *
	 * @param g
	 */
	@Override
	protected void drawAxisLine(Graphics g, int formatOfAxis) {
		Graphics2D g2d = (Graphics2D) g;
		// A zero-width range draws neither the line nor the ticks and labels, which are drawn from
		// drawTicks below.
		if (minValue == maxValue) {
			return;
		}
		// 保存旧的
		Paint oldPaint = g2d.getPaint();
		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();


		// 画轴线
		int axisLineStyle = getLineStyle();
		// The axis line and its arrow need both a color and a non-zero style. Ticks are drawn
		// either way.
		if (getLineColor() != null && axisLineStyle != 0) {
			g2d.setStroke(GraphHelper.getStroke(axisLineStyle));
			g2d.setPaint(getLineColor());
			Line2D axisLine = new Line2D.Double(getPoint2D(minValue), getPoint2D(maxValue));
			g2d.draw(axisLine);
			drawArrow(g2d, getPoint2D(minValue), getPoint2D(maxValue));
		}

		drawTicks(g2d, formatOfAxis);
		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
		g2d.setPaint(oldPaint);
	}

	/**
	 * 画坐标轴上的刻度
	 *
	 * @param g
	 */
	@Override
	protected void drawTicks(Graphics g, int formatOfAxis) {
		// 横纵坐标轴长度太短，不需要画
		if (axisLength <= 15.0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER);
		int sampleTime = getTickSamplingTime();
		if (isLog()) {
			drawTicks4Log(g2d, stroke);
		} else if (maxValue > minValue && getMainUnit() > 0 && getSecUnit() > 0) {
			drawTicks4General(g2d, stroke, sampleTime);
		}
		drawTickLable(g, formatOfAxis);
	}

	/**
	 * 画刻度的label
	 *
	 * @param g            Graphics对象
	 * @param formatOfAxis 取值精度
	 */
	private void drawTickLable(Graphics g, int formatOfAxis) {
		// 横纵坐标轴长度太短，不需要画
		if (axisLength <= 15.0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		double unit = 1.0;
		String unitStr = getShowUnit();
		// 单位不为空时，画出单位
		if (StringUtils.isNotEmpty(unitStr) && isShowAxisLabel()) {
			unit = AxisHelper.getDivideUnit(unitStr);
			drawUnitGlyph(g2d, ChartConstants.getUnitKey2Value(unitStr), formatOfAxis);
		}

		// An explicit label count overrides the automatic sampling interval as the number of main
		// units between labels.
		int labelSamplingTime = (getLabelNumber() > 0) ? getLabelNumber() : getTickSamplingTime();

		BigDecimal tickStep = getBigDecimalMainUnit();
		BigDecimal searchTick = new BigDecimal(Double.toString(labelSamplingTime));
		if (isLog()) {
			drawLabel4Log(g, unit, tickStep, searchTick, formatOfAxis);
		} else if (maxValue > minValue && getMainUnit() > 0 && getSecUnit() > 0) {
			drawLabel4General(g, unit, tickStep, searchTick, formatOfAxis);
		}
	}

	/**
	 * 画Log模式下的刻度线
	 *
	 * @param g
	 * @param stroke
	 */
	private void drawTicks4Log(Graphics g, BasicStroke stroke) {
		// 为Log模式下,画大格刻度
		if (getMainUnit() > 1) {
			double tickNum = 0;
			double tickX = getCrossValue();
			tickNum = Math.log(tickX) / Math.log(getMainUnit());
			while (tickX <= maxValue) {
				Line2D tickLine = getTickLine(tickX, 5,
						getTickMarkType());
				drawTickLine(g, tickLine, stroke);
				tickNum++;
				tickX = Math.exp(tickNum * Math.log(getMainUnit()));
			}
		}
		// 画默认的小格刻度
		if (getSecUnit() > 1) {
			double tickX = getCrossValue();
			int i = 0;
			while (tickX <= maxValue) {
				Line2D tickLine = getTickLine(tickX, 3,
						getSecTickMarkType());
				drawTickLine(g, tickLine, stroke);
				tickX = tickX + i;
				i++;
			}
		}
	}

	/**
	 * 画普通模式下的刻度线
	 *
	 * @param g
	 * @param stroke
	 */
	private void drawTicks4General(Graphics g, BasicStroke stroke, int sampleTime) {
		// 主刻度间隔为主单位乘以取样间隔
		double tmpDelta = getMainUnit() * sampleTime;
		double delta = tmpDelta;
		double tickX = minValue + delta;
		// 画大格刻度
		while (tickX <= maxValue) {
			Line2D tickLine = getTickLine(tickX, 5,
					getTickMarkType());
			drawTickLine(g, tickLine, stroke);
			tickX = tickX + delta;
		}
		// 取样间隔大于1时不画小格刻度
		if (sampleTime > 1) {
			return;
		}
		// 画小格刻度
		tickX = minValue + getSecUnit();
		while (tickX <= maxValue) {
			Line2D tickLine = getTickLine(tickX, 3,
					getSecTickMarkType());
			drawTickLine(g, tickLine, stroke);
			tickX = tickX + getSecUnit();
		}
	}

	/**
	 * 画单位
	 */
	private void drawUnitGlyph(Graphics2D g2d, String unit, int formatOfAxis) {
		TextGlyph unitGlyph = new TextGlyph(unit, new TextAttr());
		Dimension2D unitDim = unitGlyph.preferredDimension(formatOfAxis);
		double maxLabelWidth = getMaxLabelWidth(formatOfAxis);
		double fontHeight = getTextAttr().getFRFont().getSize();
		Rectangle2D.Double unitRect = null;
		if (getPosition() == 1) {
			if (axisReversed) {
				unitRect = new Rectangle2D.Double(-unitDim.getWidth() - UNIT_GAP_LABEL - maxLabelWidth / 2,
						unitDim.getHeight() / 2, unitDim.getWidth(),
						unitDim.getHeight());
			} else {
				unitRect = new Rectangle2D.Double(getBounds().getWidth() + maxLabelWidth / 2 + UNIT_GAP_LABEL,
						unitDim.getHeight() / 2, unitDim.getWidth(),
						unitDim.getHeight());
			}
		} else if (getPosition() == 2) {
			if (axisReversed) {
				unitRect = new Rectangle2D.Double(0, getBounds().getHeight() + UNIT_GAP_LABEL + (fontHeight / 2),
						unitDim.getWidth(), unitDim.getHeight());
			} else {
				unitRect = new Rectangle2D.Double(0, -unitDim.getHeight() - UNIT_GAP_LABEL - (fontHeight / 2),
						unitDim.getWidth(),
						unitDim.getHeight());
			}

		} else if (getPosition() == 3) {
			if (axisReversed) {
				unitRect = new Rectangle2D.Double(-unitDim.getWidth() - UNIT_GAP_LABEL - maxLabelWidth / 2,
						-unitDim.getHeight() / 2, unitDim.getWidth(),
						unitDim.getHeight());
			} else {
				unitRect = new Rectangle2D.Double(getBounds().getWidth() + maxLabelWidth / 2 + UNIT_GAP_LABEL,
						-unitDim.getHeight() / 2, unitDim.getWidth(),
						unitDim.getHeight());
			}
		} else if (getPosition() == 4) {
			if (axisReversed) {
				unitRect = new Rectangle2D.Double(maxLabelWidth - unitDim.getWidth(),
						getBounds().getHeight() + UNIT_GAP_LABEL + (fontHeight / 2), unitDim.getWidth(),
						unitDim.getHeight());
			} else {
				unitRect = new Rectangle2D.Double(maxLabelWidth - unitDim.getWidth(),
						-unitDim.getHeight() - UNIT_GAP_LABEL - (fontHeight / 2), unitDim.getWidth(),
						unitDim.getHeight());
			}
		}
		unitGlyph.setBounds(unitRect);
		unitGlyph.draw(g2d, formatOfAxis);
	}

	/**
	 * Labels sit at cross × ratio^k, where ratio = base^sampling. Base 10 with sampling 2 labels
	 * 1, 100, 10000 and so on. Each label value is divided by the unit divisor before formatting.
	 */
	private void drawLabel4Log(Graphics g, double unit, BigDecimal increment, BigDecimal searchTick,
							   int formatOfAxis) {
		if (getMainUnit() > 1) {
			BigDecimal tickStep = new BigDecimal(getCrossValue() + "");
			BigDecimal orginalStep = new BigDecimal(Math.pow(increment.doubleValue(), searchTick.doubleValue()));
			for (double tick = getCrossValue(); tick <= maxValue;) {
				drawLabel(g, tick, 0, value2String(tickStep.multiply(new BigDecimal(1.0 / unit + ""))
						.doubleValue()), formatOfAxis);
				tickStep = orginalStep.multiply(tickStep);
				tick = tickStep.doubleValue();
			}
		}
	}

	/**
	 * Label values accumulate in BigDecimal by increment × sampling count. Increment 5 with
	 * sampling 2 labels min, min+10, min+20 and so on. One appendPath is shared across all the
	 * calls, and the 1E-6 tolerance keeps the label at maxValue.
	 */
	private void drawLabel4General(Graphics g, double unit, BigDecimal increment, BigDecimal searchTick,
								   int formatOfAxis) {
		BigDecimal tickStep = new BigDecimal(minValue + ""), floatTickStep;
		GeneralPath appendPath = new GeneralPath();
		// 画大格刻度标签
		for (double tick = minValue; tick - maxValue < 1E-6;) {
			drawLabel(g, tick, 0, value2String(tickStep.multiply(new BigDecimal(1.0 / unit + ""))
							.doubleValue()),
					appendPath, formatOfAxis);
			floatTickStep = increment.multiply(searchTick);
			tickStep = tickStep.add(floatTickStep);
			tick = tickStep.doubleValue();
		}
	}

	/**
	 * Collects every in-range alert value into a list kept in ascending order by insertion, each
	 * entry being a [Double value, alert] pair. It then gives each alert its index value and a
	 * label path. Alerts whose position is 2 all receive the same `right` path instance, and every
	 * other alert receives the shared `left` one.
	 */
	private void dealWithAlertLinesLabel() {
		// 按告警值从小到大排列的alertValues
		List disorderedAlertValues = new ArrayList();
		for (int i = 0; i < getAlertValues().length; i++) {
			ChartAlertValueGlyph alert = getAlertValues()[i];
			Object alertValue = alert.getAlertValueFormula().getResult();
			if (alertValue == null) {
				// Model values skip the min/max range check that formula results go through.
				double modelVal = getModelAlertValue(alert, i);
				addAlertValueInOrder(disorderedAlertValues, modelVal, alert);
			} else if (alertValue instanceof FArray) {
				addMultipleAlertValueInOrder((FArray) alertValue, disorderedAlertValues, alert);
			} else {
				addSingleAlertValueInOrder(Utils.string2Number(alertValue.toString()),
						disorderedAlertValues, alert);
			}
		}
		GeneralPath left = new GeneralPath();
		GeneralPath right = new GeneralPath();
		for (int i = 0; i < disorderedAlertValues.size(); i++) {
			List value = (List) disorderedAlertValues.get(i);
			Number v = Utils.string2Number(value.get(0).toString());
			double doubleValue = v.doubleValue();
			ChartAlertValueGlyph alert = (ChartAlertValueGlyph) value.get(1);
			// An alert whose formula yields several values is visited once per value, so the last
			// value in sorted order ends up as its index value.
			GeneralPath path = alert.getAlertPosition() == 2 ? right : left;
			alert.setIndexValue(doubleValue);
			alert.setAlertLabelPaths(path);
		}
	}

	@Override
	protected Rectangle2D getLabelBounds(double position, double offset,
										 String label,
										 int formatOfAxis) {
		// With no 3D cube the parent's placement applies. With one, labels are centered on the
		// tick point and pushed outward by half the axis thickness: left at position 2, down at
		// position 3. Other positions, or a missing plotLastBounds, give null.
		if (getCubic() == null) {
			return super.getLabelBounds(position, offset, label, formatOfAxis);
		}

		if (plotLastBounds == null) {
			return null;
		}
		java.awt.geom.Rectangle2D.Double labelRect = null;
		Point2D point = getPoint2D(position + offset);
		TextAttr textAttr = getTextAttr();
		if (textAttr == null) {
			textAttr = new TextAttr();
		}
		// 如果有旋转角度
		Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithRotation(label, textAttr,
				formatOfAxis);
		int axisPosition = getPosition();
		double height = labelDim.getHeight();
		double width = labelDim.getWidth();
		if (axisPosition == 2) {
			labelRect = new Rectangle2D.Double(point.getX() - getBounds().getWidth() / 2 - width / 2,
					point.getY() - height / 2, width, height);
		} else if (axisPosition == 3) {
			labelRect = new Rectangle2D.Double(point.getX() - width / 2,
					point.getY() + bounds.getHeight() / 2 - height / 2, width, height);
		}
		return labelRect;
	}

	/**
	 * Adds each element that parses to a number within [min, max]. Elements that are not numbers,
	 * or lie out of range, are dropped without notice.
	 */
	private void addMultipleAlertValueInOrder(FArray fa, List disorderedAlertValues, ChartAlertValueGlyph alert) {
		for (int i = 0; i < fa.length(); i++) {
			Number temp = Utils.string2Number(fa.elementAt(i).toString());
			if (temp != null) {
				double doubleValue = temp.doubleValue();
				if (doubleValue >= getMinValue() && doubleValue <= getMaxValue()) {
					addAlertValueInOrder(disorderedAlertValues, doubleValue, alert);
				}
			}
		}
	}

	private void addSingleAlertValueInOrder(Number value, List disorderedAlertValues, ChartAlertValueGlyph alert) {
		if (value != null) {
			double doubleValue = value.doubleValue();
			if (doubleValue >= getMinValue() && doubleValue <= getMaxValue()) {
				addAlertValueInOrder(disorderedAlertValues, doubleValue, alert);
			}
		}
	}

	/**
	 * Inserts before the first entry with a strictly larger value, so equal values keep their
	 * arrival order and the list stays ascending.
	 */
	private void addAlertValueInOrder(List alertValueList, double doubleValue, ChartAlertValueGlyph alert) {
		List temp = new ArrayList();
		temp.add(new Double(doubleValue));
		temp.add(alert);
		for (int j = 0; j < alertValueList.size(); j++) {
			List element = (List) alertValueList.get(j);
			if (Utils.string2Number(element.get(0).toString()).doubleValue() > doubleValue) {
				alertValueList.add(j, temp);
				return;
			}
		}
		alertValueList.add(temp);
	}

	/**
	 * Spaces alerts evenly across the range width: with range 0..100 and 3 alerts, alert 0 gets
	 * 100 × 1 / 5 = 20 and alert 2 gets 60. The result is a fraction of maxValue − minValue and is
	 * not offset by minValue.
	 */
	public double getModelAlertValue(ChartAlertValueGlyph alert, int i) {
		return ((double) ((maxValue - minValue)) * (i + 1)) / (getAlertValues().length + 2);
	}

	@Override
	public boolean equals(Object obj) {
		// Adds alignZeroValue to the parent's equality.
		return (obj instanceof ValueAxisGlyph)
				&& super.equals(obj) &&
				((ValueAxisGlyph) obj).alignZeroValue == alignZeroValue;
	}

	@Override
	public JSONObject toJSONObject(Repository repository) throws JSONException {
		// Extends the parent's JSON with the alignZeroValue flag.
		JSONObject jo = super.toJSONObject(repository);
		jo.put("alignZeroValue", this.alignZeroValue);
		return jo;
	}

	@Override
	public String getJSAxisType() {
		// Tag that names the axis type in the JSON output.
		return "ValueAxisGlyph";
	}
}
