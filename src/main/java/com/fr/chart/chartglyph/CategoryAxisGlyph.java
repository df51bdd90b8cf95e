/*
 * Lays out and draws a category axis whose positions are indexes into a list of category labels,
 * with optional second and third label rows drawn further out by PRE_LABEL_HEIGHT each. Labels are
 * added one at a time. deletedRepeatLabel then removes duplicates and resets the range to
 * 0..count, with a main unit of 1 and a minor unit of 0.2. When drawing, getTickSamplingTime thins
 * ticks so each sampled interval keeps at least 15 pixels, and getLabelSamplingTime widens the
 * label stride until no two label bounds overlap. Label text is formatted as a number when every
 * label parses as one, otherwise as a date where the label parses as one.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/** 
 * 分类坐标轴
 */
public class CategoryAxisGlyph extends AxisGlyph {

	private static final long serialVersionUID = -6116809732597680006L;
	//标签距离边的缓冲
	public static final double LABEL_OFFSET = 0.5;

	/**
	 * Space reserved per extra label row; it offsets the rows and their separators, pushes the
	 * bottom title down and shrinks the plot height.
	 */
	public static final double PRE_LABEL_HEIGHT = 20;
	
	private static final String ELLIPSIS = "\u2026";
	
	//最小两边一边空出8个像素
	private static final double DE_LABEL_WIDTH = 8;
	//category labels
	protected ArrayList categoryLabelList = new ArrayList();
	//第二轴标签
	private ArrayList secondLabels = new ArrayList();
	//第三轴标签
	private ArrayList thirdLabels = new ArrayList();
	//主刻度线的显示， 主刻度线
	private int mainType = 1;
	//次刻度线的显示， 次刻度线
	private int secondType = 1;


	public void setMainType(int mainType) {
		this.mainType = mainType;
	}


	public int getMainType() {
		return this.mainType;
	}


	public void setSecondType(int secondType) {
		this.secondType = secondType;
	}


	public int getSecondType() {
		return this.secondType;
	}

	//初始化最小值、最大值和刻度单位
	public void initMinMaxValue(double min, double max) {
		// The range is counted in category indexes, so each category spans one main unit; the 0.2
		// minor unit gives five minor steps per category.
		this.maxValue = max;
		this.minValue = min;
		this.mainUnit = new BigDecimal("1");
		this.setSecUnit(0.2);
	}

	/**
	 * 计算最大标签的宽度,如果存在倾斜,则需要考虑标签倾斜后的跨度
	 *
	 * @return 最大标签的宽度.
	 */
	protected double getMaxLabelWidthAndInitStartEndLabelDim(int rotation) {

		// With labels hidden no width is reserved at all, not even the 8-pixel minimum.
		if (!this.isShowAxisLabel) {
			return 0;
		}

		// Starting at 8 means the result is at least 8 even when the list is empty or every label
		// is narrower.
		double maxWidth =  DE_LABEL_WIDTH;

		Object[] arry = this.categoryLabelList.toArray();

		double width;

		for (int i = 0; i < arry.length; i++) {

			Dimension2D dim = this.getAxisLabelDim(Utils.objectToString(arry[i]), rotation);
			// The first label's size goes to startLabelDim, and each later one overwrites
			// endLabelDim, which ends up as the last label's size; with a single label endLabelDim
			// is left unchanged.
			if (i == 0) {
				this.startLabelDim = dim;
			} else {
				this.endLabelDim = dim;
			}

			width = this.getAxisLabelWidth(Utils.objectToString(arry[i]), rotation);
			maxWidth = width < maxWidth ? maxWidth : width;
		}

		return maxWidth;
	}

	/**
	 * 数据表左侧预留宽度, 仅在左侧轴时计算
	 */
	public double getPreLeftWidth4DataSheet(int rotation) {
		// The title must be measured first because titleDim is read right after.
		this.calculateTitleDimesion(rotation);
		double offset = 0;
		if (this.titleDim.getWidth() > 0) {
			offset = this.titleDim.getWidth() + 4.0;
		}
		double labelWidth = this.getMaxLabelWidthAndInitStartEndLabelDim(rotation);
		// For any position other than 2 the result is 0, but the title and the start/end label
		// sizes are still recomputed. Example: title width 30 and widest label 50 give 30 + 4 + 50
		// = 84.
		return this.position == 2 ? labelWidth + offset : 0;

	}

	/**
	 * 清除标签数据中的冗余数据
	 */
	public void deletedRepeatLabel() {
		//去重
		ArrayList list = new ArrayList();
		// Keeps the first occurrence of each label in its original order, comparing with equals.
		Iterator it = this.categoryLabelList.iterator();
		Object str = null;
		while (it.hasNext()) {
			str = it.next();
			if (!list.contains(str)) {
				list.add(str);
			}
		}

		this.categoryLabelList.clear();
		this.categoryLabelList = list;
		// The range follows the deduplicated count, e.g. [A, B, A, C] becomes [A, B, C] with max
		// 3.
		this.initMinMaxValue(0, this.categoryLabelList.size());
	}

	protected void calculateAxisLengthUnit() {
		// unitLength is pixels per category. Example, axisLength 300 over 0..3: between ticks each
		// category gets a slot of 300/3 = 100; on ticks the 3 categories have 2 gaps, so 300/2 =
		// 150. Math.max keeps a single category from dividing by zero, and an empty range falls
		// back to 1.
		double dvalue = this.getMaxValue() - this.getMinValue();
		if (dvalue <= 0) {
			this.unitLength = 1;
		}else{
			if (isDrawBetweenTick()) {
				this.unitLength = this.axisLength / dvalue;
			}else{
				this.unitLength = this.axisLength / Math.max(1, dvalue - 1);
			}
		}
	}

	protected Rectangle2D getBottomTitleBounds(Dimension2D dim, int rotation) {
		// The bottom title sits below the main label band plus a 4-pixel gap plus 20 per non-empty
		// extra row; with label width 30 and both rows, y = 30 + 4 + 40 = 74.
		double offset = this.getAxisLabelWidth() + 4.0;
		if (!secondLabels.isEmpty()) {
			offset += PRE_LABEL_HEIGHT;
		}
		if (!thirdLabels.isEmpty()) {
			offset += PRE_LABEL_HEIGHT;
		}
		return new Rectangle2D.Double(getTopBottomX(rotation), offset, dim.getWidth(), dim.getHeight());
	}


	protected void calBoundsWithMoreLabel4Cate(Rectangle2D rec){
		//底部轴显示标签时, 为第二和第三轴标签留出高度
		if(this.getPosition() == 3 && this.isShowAxisLabel){
			// Only a bottom axis (position 3) showing labels gives up height, 20 per non-empty
			// extra row; the rectangle is changed in place.
			double offset1 = this.secondLabels.isEmpty() ? 0 : PRE_LABEL_HEIGHT;
			double offset2 = this.thirdLabels.isEmpty() ? 0 : PRE_LABEL_HEIGHT;
			rec.setRect(rec.getX(), rec.getY(), rec.getWidth(), rec.getHeight()-(offset1 + offset2));
		}
	}


	public void addCategoryLabel(Object cate) {
		this.categoryLabelList.add(cate);
	}

	public void addSecondLabel(Object cate) {
		this.secondLabels.add(cate);
	}

	public void addThirdLabel(Object cate) {
		this.thirdLabels.add(cate);
	}


	/**
	 * Finds the smallest step that leaves at most 15 sampled ticks. Example, range 40: step 1
	 * gives 40, step 2 gives 20, step 3 gives ceil(13.3) = 14, so the result is 3.
	 */
	public int getTickNumber4CalDim() {
		int step = 1;
		double range = this.getMaxTickValue() - this.getMinValue();
		while (Math.ceil(range/(step * this.getDateTypeNumber())) > 15) {
			step++;
		}
		return step;
	}

	/**
	 * 在图形元素获得x轴的采样率
	 * 在垂直柱形中有用
	 */
	public int getTickSamplingTime() {
		int step = 1;
		double range = this.getMaxTickValue() - this.getMinValue();
		// Step grows until each sampled interval is at least 15 pixels. Example: axisLength 300,
		// range 40, unit 1. Step 1 gives 300/40 = 7.5, which is too small; step 2 gives 300/20 =
		// 15, so the result is 2. The loop ends once the ceiling drops to 1, because axisLength is
		// then over 15. Axes of 15 pixels or less keep step 1.
		while (this.axisLength > 15 && axisLength/ Math.ceil(range/(this.getMainUnit() * step * this.getDateTypeNumber())) < 15 ) {
			step++;
		}
		return step;
    }

	/**
	 * 刻度采样的倍数
	 * @return  倍数
	 */
	protected double getDateTypeNumber() {
		// Multiplier used in both sampling loops; here it is 1, so a step counts categories
		// directly.
		return 1;
	}

	/**
	 * 计算标签的采样间隔, 标签相互重叠时增大间隔
	 */
	public int getLabelSamplingTime(int dimPos,boolean toNumber, int labelSampling, int axisLabelRotation, double dimPos2){
		// Walks the labels at stride first argument × labelSampling and collects their bounds in
		// one path. On the first overlap it raises labelSampling by one and restarts the whole
		// walk recursively. The result is the label multiplier only; callers multiply it by the
		// tick step again.
		int ts = dimPos * labelSampling;
		GeneralPath path = new GeneralPath();

		Rectangle2D dim = null;

		int labNum = categoryLabelList.size();
		for (int i = 0; i < labNum; i += ts) {

			dim = this.getLabelBounds(i, dimPos2, this.getLabelString(i, toNumber), axisLabelRotation);
			if (path.intersects(dim)) {
				labelSampling++;
				labelSampling = getLabelSamplingTime(dimPos, toNumber, labelSampling, axisLabelRotation, dimPos2);
				return labelSampling;
			}
			path.append(dim, false);
		}

		return labelSampling;
	}

	/**
	 * 是否全是能转化为数字的标签
	 * @return 如果全是数字则返回true, 否则返回false
	 */
	private boolean isToNumber() {
		// An empty list counts as all-numeric; the scan stops at the first label that does not
		// convert.
		boolean isToNumber = true;
		int length = this.categoryLabelList.size();
		for (int i = 0; i < length; i++) {
			if (Utils.objectToNumber(this.categoryLabelList.toArray()[i], true) != null) {
				isToNumber = true;
			} else {
				isToNumber = false;
			}
			if (!isToNumber) {
				break;
			}
		}
		return isToNumber;
	}


	public String getLabelString(int n, boolean isToNumber) {
		Object obj = this.categoryLabelList.get(n);
		String label = Utils.objectToString(obj);

		// Formatting applies only when a format is set and the label is non-empty. The numeric
		// branch parses the label text with Double.valueOf, so it relies on isToNumber having
		// checked every label. The date branch keeps the raw text when no date can be made from
		// the label.
		if (this.format != null
				&& !StringUtils.isEmpty(label)) {
			if (isToNumber) {//可以转为数字
				label = this.format.format(Double.valueOf(label));
			} else {//不能转数字, 按日期处理
				Date date = DateUtils.object2Date(obj, true);
				label = date == null ? label : format.format(date);
			}
		}
		return label;
	}

	/**
	 * 绘制坐标轴的网格线.
	 *
	 * @param g Graphics对象
	 */
	public void drawAxisGrid(Graphics g) {
		// Grid lines are skipped on axes of 15 pixels or less, the same cutoff the tick and label
		// drawing uses.
		if (this.axisLength <= 15) {
			return;
		}

		Graphics2D g2 = (Graphics2D)g;

		double max = this.getMaxTickValue();

		int ts = this.getTickSamplingTime();

		if (this.getMainGridStyle() != 0 && this.getMainUnit() > 0  && this.getMainGridColor()!=null) {
			Stroke old = g2.getStroke();
			Paint oldPaint = g2.getPaint();
			g2.setPaint(this.getMainGridColor());

			g2.setStroke(GraphHelper.getStroke(this.getMainGridStyle()));

			// Example: cross value 0, main unit 1, sampling step 2 gives lines at 2, 4, … up to
			// the last tick value; the line at the cross value itself is not drawn.
			double start = this.getCrossValue() + this.getMainUnit() * ts;

			Line2D[] lines;

			for (; start <= max; start += this.getMainUnit() * ts) {

				lines = this.getGridLine(start);

				for (int i = 0; i < lines.length; i++) {
					  g2.draw(lines[i]);
				}
			}
			// Stroke and paint are restored so later drawing is not affected by the grid style.
			g2.setStroke(old);
			g2.setPaint(oldPaint);
		}
	}

	/**
	 * 画出坐标轴线.
	 * @param g Graphics 图形上下文
	 */
	protected void drawAxisLine(Graphics g, int rotation) {
		Graphics2D g2 = (Graphics2D)g;
		Paint paint = g2.getPaint();
		Stroke stroke = g2.getStroke();

		int axisMark = this.getLineStyle();
		// The line needs both a colour and a non-zero style. Ticks and extra label rows are drawn
		// either way.
		if (this.getLineColor() != null && axisMark != 0) {
			g2.setStroke(GraphHelper.getStroke(axisMark));
			g2.setPaint(this.lineColor);
			// The line runs from the cross value to the last tick value, with the arrow drawn at
			// the far end.
			Line2D.Double axisLine = new Line2D.Double(this.getPoint2D(this.getCrossValue()),
					this.getPoint2D(this.getMaxTickValue()));
			g2.draw(axisLine);
			this.drawArrow(g2, axisLine.getP1(), axisLine.getP2());
		}
		drawTicks(g2, rotation);
		drawMoreTickLabel(g2, rotation);
		g2.setStroke(stroke);
		g2.setPaint(paint);
	}


	/**
	 * 绘制第二轴和第三轴标签
	 */
	private void drawMoreTickLabel(Graphics g, int rotation) {
		// Hiding axis labels also hides the extra rows and their separator ticks.
		if (!this.isShowAxisLabel) {
			return;
		}
		this.drawMore(g, this.secondLabels, 0, rotation);
		this.drawMore(g, this.thirdLabels, 1, rotation);

		this.drawMoreTicks(g, 0);
		this.drawMoreTicks(g, 1);
	}


	/**
	 * 绘制第二轴和第三轴标签
	 */
	private void drawMore(Graphics g, ArrayList labels, int type, int rotation) {
		// Extra rows use a fixed 9-point font, centre each label over its equal share of the axis
		// bounds width, and skip any label that would overlap one already drawn, without
		// resampling.
		GeneralPath path = new GeneralPath();

		Rectangle2D.Double rec;
		TextAttr tattr = new TextAttr();
		FRFont f = FRFont.getInstance("Microsoft YaHei", 0, 9.0f);
		tattr.setFRFont(f);
		Dimension2D dim;
		Iterator it = labels.iterator();

		int labNum = labels.size();
		String str;
		
		double x;
		for (int i = 0; i < labNum; i++) {
			str = Utils.objectToString(it.next());
			dim = GlyphUtils.calculateTextDimensionWithRotation(str, tattr, rotation);

			// Example: width 600 and 3 labels puts label 1 at 600 × 1.5 / 3 = 300.
			x = getSecondX(i, labNum);

			rec = new Rectangle2D.Double(x - dim.getWidth()/2, axisLabelWidth + type * PRE_LABEL_HEIGHT, dim.getWidth(), dim.getHeight());
			if (!path.intersects(rec)) {
				path.append(rec, false);//加进去
			}else{
				continue;
			}
			GlyphUtils.drawStrings(g, str, tattr, rec, rotation);
		}
	}

	private void drawMoreTicks(Graphics g, int type) {
		ArrayList labels;
		if (type == 0) {
			labels = secondLabels;
		} else {
			labels = thirdLabels;
		}
		if (labels == null || labels.isEmpty()) {
			return;
		}
		BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER);
		// Separators reach the outer edge of their row: axisLabelWidth + 20 for the second row,
		// and + 40 for the third.
		int y = (int) ((type + 1) * PRE_LABEL_HEIGHT + axisLabelWidth);
		// Integer division gives the categories per extra label, e.g. 12 categories and 3 labels
		// give 4, with ticks at 0, 4, 8 and 12. The loop includes labels.size(), so both ends get
		// a tick; more labels than categories gives 0, and then every tick falls at 0.
		int cstep = this.categoryLabelList.size()/labels.size();
        Line2D line;
		for (double i = 0; i <= labels.size(); i++) {
			line = getTickLine(cstep * i, y, this.getTickMarkType());
			drawTickLine(g, line, stroke);

		}
	}
	
	/**
	 * 第三维的绘图
	 * 用于3d图形绘制的
	 * @param g 绘图画笔
	 * @param rotation 坐标轴旋转
	 */
	public void draw4ThreeD(Graphics g, int rotation) {
		Graphics2D g2 = (Graphics2D) g;
		// Moves the origin to the axis bounds so labels are placed in local coordinates; the
		// translate at the end must stay paired with this one.
		g2.translate(this.getBounds().getX(), this.getBounds().getY());

		// In 3D only labels, extra rows and the title are drawn, with no axis line or tick marks.
		drawTickLable(g, rotation);
		drawMoreTickLabel(g, rotation);
		drawAxisTitle(g2, rotation);
        //恢复坐标位置
		g2.translate(- this.getBounds().getX(), - this.getBounds().getY());
	}


	protected void drawTickLable(Graphics g, int rotation) {
		if (this.axisLength <= 15) {
			return;
		}

		int ts = this.getTickSamplingTime();


		boolean isToNumber = this.isToNumber();
		double dimPos = this.isDrawBetweenTick() ? LABEL_OFFSET : 0;

		// An explicit label number wins. Otherwise the stride is the overlap multiplier times the
		// tick step, e.g. 2 × 2 draws every 4th label.
		int labelSampling = this.getLabelNumber() > 0 ? this.getLabelNumber() : this.getLabelSamplingTime(ts, isToNumber, 1, rotation, dimPos) * ts;

		int labNum = categoryLabelList.size();
		for (int i = 0; i < labNum; i += labelSampling) {
			this.drawLabel(g, i, dimPos, this.getLabelString(i, isToNumber), rotation);
		}
	}


	/**
	 * 第几个标签的中心横坐标
	 * @param xPosition 标签序号
	 * @param labNum 标签总数
	 */
	private double getSecondX(double xPosition, double labNum) {
		// Centre of slot xPosition when the bounds width is split evenly into labNum slots.
		return this.getBounds().getWidth() * (xPosition + LABEL_OFFSET)/labNum;
	}


	protected void drawTicks(Graphics g, int rotation) {
		if (this.axisLength <= 15) {
			return;
		}
		BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		int ts = this.getTickSamplingTime();

		double max  = this.getMaxTickValue();
		// With a second label row the main ticks get axisLabelWidth instead of 5, the same scheme
		// drawMoreTicks uses for the extra rows.
		int y = (int) (this.secondLabels.isEmpty() ? 5 : this.axisLabelWidth);
		Line2D line;
		//主刻度线从交叉值后的第一个采样位置开始
		for (double i = this.getCrossValue() + ts; i <= max; i += ts) {
			line = this.getTickLine(i, y, this.getTickMarkType());
			this.drawTickLine(g, line, stroke);
		}

		//次刻度线仅在主刻度线未抽样时显示
		if (ts <= 1) {
			// Minor ticks step by the 0.2 minor unit from the cross value and get length argument
			// 3, shorter than the main ticks.
			double start = this.getCrossValue() + this.getSecUnit();
			for (; start <= max; start += this.getSecUnit()) {
				line = this.getTickLine(start, 3, this.getSecTickMarkType());
				this.drawTickLine(g, line, stroke);
			}
		}

		boolean isToNumber = this.isToNumber();
		double dimPos = this.isDrawBetweenTick() ? LABEL_OFFSET : 0;
		// The label pass is the same one drawTickLable makes, so both 2D and 3D axes sample labels
		// identically.
		int labelSampling = this.getLabelNumber() > 0 ? this.getLabelNumber() : this.getLabelSamplingTime(ts, isToNumber, 1, rotation, dimPos) * ts;
		int labNum = categoryLabelList.size();
		String tickString;
		for (int i = 0; i < labNum; i += labelSampling) {
			tickString = this.getLabelString(i, isToNumber);
			this.drawLabel(g, i, dimPos, tickString, rotation);
		}
	}



	protected double getMaxTickValue() {
		 double maxValue = this.getMaxValue();
		 // With labels on ticks, the last tick is one unit before max: 4 categories over 0..4 end
		 // at tick 3, covering indexes 0..3. With labels between ticks, max 4 is the right edge of
		 // the last slot.
		 if (!this.isDrawBetweenTick() && this.categoryLabelList != null && this.categoryLabelList.size() > 1) {
			 maxValue -= this.getMainUnit();
		 }
		 return maxValue;
	}


	public double getCrossValue() {
		// The axis always starts at its minimum, and the arrow sits at its maximum.
		return this.getMinValue();
	}


	public double getArrowValue() {
		return this.getMaxValue();
	}

	public boolean equals(Object o) {

		// Beyond the superclass checks, only the main category list is compared; the extra rows
		// and the tick types are ignored.
		if (!(o instanceof CategoryAxisGlyph) || !super.equals(o)) {
			return false;
		}

		CategoryAxisGlyph cate = (CategoryAxisGlyph)o;

		return ComparatorUtils.equals(cate.categoryLabelList, this.categoryLabelList);
	}

	@Override
	public JSONObject toJSONObject(Repository reposi) throws JSONException {
		JSONObject jo = super.toJSONObject(reposi);
		// Empty lists are left out of the JSON, so a missing key means no labels.
		if(!this.categoryLabelList.isEmpty() ){
			jo.put("categoryLabelList", this.categoryLabelList.toArray());
		}
		if(!this.secondLabels.isEmpty() ){
			jo.put("secondLabels", this.secondLabels.toArray());
		}
		if(!this.thirdLabels.isEmpty() ){
			jo.put("thirdLabels", this.thirdLabels.toArray());
		}

		return jo;
	}

	@Override
	public String getJSAxisType() {
		return "CategoryAxisGlyph";
	}

}
