/*
 * Lays out and paints a three-dimensional bar plot. Layout first adjusts the plot bounds for depth
 * and projection and lays out the axes. It then turns each non-null point into a Cubic whose depth
 * offset and ratio depend on the series index, stacking and horizontalDrawBar. The depth is
 * computed from deepBase through the projection during the first data layout and kept afterwards.
 * Painting draws the 3D base and axes, translates into plot coordinates, paints bars in a fixed
 * order, and paints labels only after every bar.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Bar3DPlotGlyph extends BarPlotGlyph implements Plot3DGlyph{

    private static final long serialVersionUID = -8494817723580336519L;

    /**
     * 全深度占比
     */
    private static final double FULL_DEPTH_PERCENT = 100;

    /**
     * 标签与柱形的间隔
     */
    private static final double LABEL_BAR_GAP = 8.0;
    /**
     * 系列之间的占比
     */
    private double seriesIntervalPercent = 0;
    /**
     * 图形深度
     */
    private int deep = -1;
    /**
     * 深度基础值，深度未设置时据此投影计算
     */
    private int deepBase = -1;

    /**
     * 简单柱图,多分类系列时,多个系列是否分开画
     */
    private boolean horizontalDrawBar = false;

    /**
     * 三维图形投影类
     */
    private Projection projection = new Projection();


    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    /**
     * Setting -1 makes the next data layout recompute the depth from deepBase.
     */
    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeep() {
        return deep;
    }

    /**
     * Read only while deep is still -1.
     */
    public void set3DDeepBase(int deep) {
        this.deepBase = deep;
    }

    public int getDeepBase() {
        return this.deepBase;
    }

    public void setHorizontalDrawBar(boolean horizontalDrawBar) {
        this.horizontalDrawBar = horizontalDrawBar;
    }

    public boolean isHorizontalDrawBar() {
        return this.horizontalDrawBar;
    }

    public Projection getProjection() {
        return this.projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    protected void resetClip(Graphics2D g2d) {
        //Bar3D不需要增加clip
    }

    /**
     * Plot bounds are adjusted for depth and projection before the axes are laid out within them;
     * the base then records which face to cover and the orientation.
     */
    @Override
    public void layoutAxisGlyph(int position) {
        resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();
        layoutAxisGlyph4ThreeD(getxAxisGlyph(), getyAxisGlyph(), position);
        // 水平时覆盖左侧面, 否则覆盖底面
        if (isHorizontal) {
            threeDBase.setCovers(new byte[]{2});
        } else {
            threeDBase.setCovers(new byte[]{1});
        }
        threeDBase.setIsHorizontal(isHorizontal);
    }

    @Override
    public void layoutDataSeriesGlyph(int position) {
        GeneralPath path = new GeneralPath();
        // Must run before any point is built, because dealWithDataPoint divides deep among the
        // series.
        reinitDeep();
        int seriesSize = getSeriesSize();
        for (int j = 0; j < seriesSize; j++) {
            DataSeries ds = getSeries(j);
            int count = ds.getDataPointCount();
            for (int i = 0; i < count; i++) {
                DataPoint dp = ds.getDataPoint(i);
                if (!dp.isValueIsNull()) {
                    dealWithDataPoint(ds, dp, path, j, i, position);
                }
            }
        }
        // 标签不能重叠
        dealLabelBoundsInOrder();
    }

    /**
     * deep stays -1 until the first layout, and later layouts reuse the computed value.
     */
    private void reinitDeep() {
        if (deep == -1) {
            deep = getProjection().projecteeDeep(getDeepBase());
        }
    }

    /**
     * Example (unstacked): deep 60, seriesIntervalPercent 0.5 and two series give isp = 60 / (1.5
     * * 2) = 20. Series 0 then gets offset -5, series 1 gets -15 - 20 = -35, and each has depth
     * 20.
     */
    private void dealWithDataPoint(DataSeries ds, DataPoint dp, GeneralPath path, int j, int i, int position) {
        Cubic gp = new Cubic();
        gp.setProjection(getProjection());
        if (getSeriesSize() == 1) {
            //如果只有一个系列，才需要使用分类颜色填充以及带分类填充的条件属性
            gp.dealCondition(getConditionCollection(), dp, createColors4Series());
            gp.dealConditionWithSeriesColor(getConditionCollection(), dp, createColors4Cate());
        } else {
            gp.dealCondition(getConditionCollection(), dp, createColors4Series());
        }
        dp.setDrawImpl(gp);
        Rectangle2D shape = getBarShape(ds, this, i, new BarDataWithAxisGlyph(getxAxisGlyph(), getSeriesAxisGlyph(j), getSeriesSize(), j));
        double offset = 0;
        double ratio = 0;
        if (!isStacked()) {
            // 单个柱的深度  = 深度 / (系列个数 * (1 + 柱间距占比))
            double isp = (double) deep / ((1.0 + seriesIntervalPercent) * getSeriesSize());
            ratio = isp;
            // 第一根柱的开始位置需要前移 (anchor 0.5) 个柱间距，后面依次多偏移一个(柱深度+柱间距)
            offset = ((((-seriesIntervalPercent * isp) * (0.5 + j)) - (isp * j)));
        } else {
            // 堆积图  柱图深度 / (1 + 柱间距占比)
            double isp = (double) deep / (1.0 + seriesIntervalPercent);
            ratio = isp;
            // 堆积图中心偏移半个柱间距
            offset = -seriesIntervalPercent * isp / 2.0;
        }
        //水平排列或堆积时, 从0开始并使用全深度
        if (horizontalDrawBar || isStacked()) {
            // Replaces both values computed above, so stacked plots and horizontalDrawBar always
            // use offset 0 with ratio FULL_DEPTH_PERCENT.
            offset = 0;
            ratio = FULL_DEPTH_PERCENT;
        }
        gp.setCubic(shape.getX(), shape.getY(), offset, shape.getWidth(), shape.getHeight(), ratio);
        dealDataPointLabel(dp, position);
    }

    /**
     * The y axis is drawn in the caller's coordinates. The graphics is then translated to the plot
     * origin for the x axis, bars and labels, and translated back at the end so the caller's
     * transform is restored.
     */
    public void draw(Graphics g, int index) {
        Graphics2D g2d = (Graphics2D) g;
        draw3DInfo(g, index);
        drawAxisGlyph4ThreeD(getyAxisGlyph(), g, index);
        /**
         * 在绘制的时候把坐标平移到bounds坐标系中
         */
        g2d.translate(getBounds().getX(), getBounds().getY());
        drawAxisGlyph4ThreeD(getxAxisGlyph(), g, index);

        if (!isStacked()) {
            drawWhenUnStacked(g2d, index);

        } else {
            drawWhenStacked(g2d, index);
        }

        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 系列不堆叠,简单柱图画法
     *
     * @param g2d
     * @param index
     */
    private void drawWhenUnStacked(Graphics2D g2d, int index) {
        // With horizontalDrawBar, bars are painted category by category, with all series of one
        // category together. Otherwise whole series are painted from last to first, so series 0 is
        // painted last.
        if (horizontalDrawBar) {
            int categoryCount = getCategoryCount();
            int seriesCount = getSeriesSize();
            for (int i = 0; i < categoryCount; i++) {
                for (int j = 0; j < seriesCount; j++) {
                    if (getSeries(j) != null && getSeries(j).getDataPoint(i) != null) {
                        getSeries(j).getDataPoint(i).draw(g2d, index);
                    }
                }
            }
        } else {
            for (int i = getSeriesSize() - 1; i >= 0; i--) {
                if (getSeries(i) != null) {
                    getSeries(i).draw(g2d, index);
                }
            }
        }
        // Labels get their own pass after every bar, so no bar is painted over them.
        for (int i = getSeriesSize() - 1; i >= 0; i--) {
            if (getSeries(i) != null) {
                getSeries(i).drawLabel(g2d, index);
            }
        }
    }

    /**
     * 堆积柱状图按照分类画
     *
     * @param g2d
     * @param index
     */
    private void drawWhenStacked(Graphics2D g2d, int index) {
        // Each category builds its own array of points across series, reorders it and paints it
        // before the next category.
        int cCount = getCategoryCount();
        int sCount = getSeriesSize();

        for (int i = 0; i < cCount; i++) {
            DataPoint[] points = new DataPoint[sCount];
            for (int j = 0; j < sCount; j++) {
                if (getSeries(j) != null) {
                    points[j] = getSeries(j).getDataPoint(i);
                }
            }
            //将所有负的提前;
            for (int m = 0; m < sCount; m++) {
                // Bubble pass that moves each negative point one slot lower per swap, so every
                // negative ends up before every positive. Example: values 5, -3, 2, -1 become -1,
                // -3, 5, 2. Positives keep their order, but negatives may not.
                for (int j = sCount - 1; j > m; j--) {
                    if(points[j] != null && !points[j].isValueIsNull()){
                        if(points[j].getValue() < 0){
                            DataPoint dp = points[j];
                            points[j] = points[j - 1];
                            points[j - 1] = dp;
                        }
                    }
                }
            }
            for (int j = 0; j < sCount; j++) {
                if (points[j] != null) {
                    points[j].draw(g2d, index);
                }
            }
        }
        // Labels are painted only after the bars of every category.
        for (int i = 0; i < sCount; i++) {
            if (getSeries(i) != null) {
                getSeries(i).drawLabel(g2d, index);
            }
        }
    }

    /**
     * Beyond the superclass, compares deep, seriesIntervalPercent and projection.
     * horizontalDrawBar and deepBase take no part.
     */
    public boolean equals(Object obj) {
        return (obj instanceof Bar3DPlotGlyph) && super.equals(obj) && ((Bar3DPlotGlyph) obj).deep == deep && ((Bar3DPlotGlyph) obj).seriesIntervalPercent == seriesIntervalPercent && ComparatorUtils.equals(((Bar3DPlotGlyph) obj).projection, projection);
    }

    /**
     * The projection is cloned, so setting it up on the copy leaves the original's projection
     * untouched.
     */
    public Object clone() throws CloneNotSupportedException {
        Bar3DPlotGlyph glyph = (Bar3DPlotGlyph) super.clone();
        if (projection != null) {
            glyph.projection = (Projection) projection.clone();
        }
        return glyph;
    }

    /**
     * 获取轴线以下的纯填充区域形状
     *
     * @return
     */
    public java.awt.Shape getOutline4Fill() {
        // For horizontal bars, the fill area is the 3D base rectangle shortened by the y axis
        // height. Vertical plots use the superclass outline.
        if(isHorizontal){
            Point2D basePoint = threeDBase.getBasePoint();
            double width = threeDBase.getWidth();
            double height = threeDBase.getHeight() - getyAxisGlyph().getBounds().getHeight();
            return new Rectangle2D.Double(basePoint.getX(), basePoint.getY(), width, height);
        }
        return super.getOutline4Fill();
    }

    /**
     * Unlike the 2D version, the edge does not depend on the bar's side. Position 5 sits inside
     * the right edge with an 8-pixel gap, 6 starts exactly at the right edge with no gap, and
     * other values centre the label.
     */
    protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D textSize, Rectangle2D barBounds, int position) {
        double x, y;
        switch (position) {
            // 内侧靠底
            case 5:
                x = barBounds.getX() + barBounds.getWidth() - textSize.getWidth() - LABEL_BAR_GAP;
                break;
            // 外侧靠底
            case 6:
                x = barBounds.getX() + barBounds.getWidth();
                break;
            default:
                x = barBounds.getX() + (barBounds.getWidth() - textSize.getWidth()) / 2;
                break;
        }
        //垂直方向放在中间
        y = barBounds.getY() + (barBounds.getHeight() - textSize.getHeight()) / 2;
        return new Rectangle2D.Double(x, y, textSize.getWidth(), textSize.getHeight());
    }

    /**
     * Position 5 sits inside the top edge with the gap, 6 sits directly above the top edge with no
     * gap, and other values centre the label.
     */
    protected Rectangle2D getLabelBoundsInVertical(Dimension2D textSize, Rectangle2D barBounds, int position) {
        double x, y;
        switch (position) {
            // 内侧靠底
            case 5:
                y = barBounds.getY() + LABEL_BAR_GAP;
                break;
            // 外侧靠底
            case 6:
                y = barBounds.getY() - textSize.getHeight();
                break;
            default:
                y = barBounds.getY() + (barBounds.getHeight() - textSize.getHeight()) / 2;
                break;
        }
        //水平方向都放在中间即可
        x = barBounds.getX() + (barBounds.getWidth() - textSize.getWidth()) / 2;
        return new Rectangle2D.Double(x, y, textSize.getWidth(), textSize.getHeight());
    }

    public boolean is3DPlotGlyph() {
        return true;
    }

    /**
     * Helper method to create a JSONObject of Data group
     *
     * @param repository
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        // deep is written as stored, so it is -1 until a layout has computed it.
        JSONObject jo = super.toJSONObject(repository);
        jo.put("deep", deep);
        jo.put("seriesIntervalPercent", seriesIntervalPercent);
        jo.put("horizontalDrawBar", horizontalDrawBar);
        jo.put("isHorizontal", isHorizontal);
        if (projection != null) {
            jo.put("projection", projection.toJSONObject());
        }
        return jo;
    }

    public String getPlotGlyphType() {
        return "Bar3DPlotGlyph";
    }

    /**
     * True in exactly the cases where dealWithDataPoint switches to offset 0 and full depth.
     */
    public boolean isNeedDefaultDeep() {
        // 水平排列或堆积时采用默认深度
        return isHorizontalDrawBar() || isStacked();

    }


}
