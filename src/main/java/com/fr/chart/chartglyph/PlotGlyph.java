package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.TrendLine;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The plot of a chart laid out with its data: the series and their points, styled by the plot's conditions,
 * drawn in the plot's area. The subclasses lay out their axes and the shapes of their points.
 */
public abstract class PlotGlyph extends RectangleGlyph {

    private List seriesList = new ArrayList();
    private ConditionCollection conditionCollection = new ConditionCollection();
    private NameJavaScriptGroup hotHyperLink;
    private String hotHyperLinkContent;
    private AttrContents hotTooltipStyle;
    private boolean isNullValueBreak = true;
    private int autoRefreshPerSecond = 0;
    private AttrFillStyle plotFillStyle;
    protected int plotStyle = 0;
    private boolean seriesDragEnable = false;

    public void addSeries(DataSeries series) {
        seriesList.add(series);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    public DataSeries getSeries(int index) {
        return (DataSeries) seriesList.get(index);
    }

    /**
     * @return the number of categories, those of the first series
     */
    public int getCategoryCount() {
        return getSeriesSize() == 0 ? 0 : getSeries(0).getDataPointCount();
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    public void setIsNullValueBreak(boolean isNullValueBreak) {
        this.isNullValueBreak = isNullValueBreak;
    }

    public boolean isNullValueBreak() {
        return isNullValueBreak;
    }

    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        this.plotFillStyle = plotFillStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    /**
     * @return the palette the series take their colours from in turn
     */
    public Color[] createColors4Series() {
        return plotFillStyle == null ? ChartUtils.DEFAULT_COLORS : plotFillStyle.getColors();
    }

    /**
     * @return the palette the categories take their colours from where the fill style colours by category,
     * else null
     */
    public Color[] createColors4Cate() {
        return plotFillStyle != null && plotFillStyle.isColorByCategory() ? plotFillStyle.getColors() : null;
    }

    /**
     * Lays out the plot's axes in its area, shrinking it to what the data take.
     */
    public abstract void layoutAxisGlyph(int resolution);

    /**
     * Lays out the shapes and labels of the points.
     */
    public abstract void layoutDataSeriesGlyph(int resolution);

    /**
     * @return the kind of the plot the web client draws
     */
    public abstract String getPlotGlyphType();

    /**
     * @return the order the series are drawn in, by index
     */
    public int[] getDrawSequence() {
        int[] sequence = new int[getSeriesSize()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        return sequence;
    }

    /**
     * @return the data sheet of the plot's values under it; a plot without categories has none
     */
    public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheet, LegendItem[] legendItems) {
        return null;
    }

    /**
     * Paints the plot's area: its background and border.
     */
    public void drawInfo(Graphics g) {
        paint(g);
    }

    /**
     * Limits the drawing of the points; the plots whose shapes may leave their area clip them.
     */
    protected void resetClip(Graphics2D g2d) {
    }

    /**
     * Draws the series in their order, then the labels of their points, from the plot's corner.
     */
    public void draw(Graphics g, int resolution) {
        if (bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g.create();
        resetClip(g2d);
        g2d.translate(bounds.getX(), bounds.getY());
        int[] sequence = getDrawSequence();
        for (int i = 0; i < sequence.length; i++) {
            getSeries(sequence[i]).draw(g2d, resolution);
        }
        g2d.dispose();
        g2d = (Graphics2D) g.create();
        g2d.translate(bounds.getX(), bounds.getY());
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g2d, resolution);
        }
        g2d.dispose();
    }

    /**
     * Places the label of the point by its shape and the label's position.
     */
    protected void dealDataPointLabel(DataPoint point, int resolution) {
        TextGlyph label = point.getDataLabel();
        if (label == null || point.getShape() == null) {
            return;
        }
        Dimension2D size = GlyphUtils.calculateTextDimensionWithRotation(label.getText(), label.getTextAttr(), resolution);
        int position = ((AttrContents) conditionCollection.getDataSeriesCondition(AttrContents.class, point, null)).getPosition();
        label.setBounds(getDataPointLabelBoundsWithPosition(size, point.getShape().getBounds2D(), position));
    }

    /**
     * @return the label's bounds in the middle of the shape
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D size, Rectangle2D shapeBounds, int position) {
        return new Rectangle2D.Double(shapeBounds.getCenterX() - size.getWidth() / 2, shapeBounds.getCenterY() - size.getHeight() / 2,
                size.getWidth(), size.getHeight());
    }

    /**
     * @return the label's bounds at a point of a line: above it (position 6), below it (5), else on it
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition4Line(Dimension2D size, Rectangle2D pointBounds, int position) {
        double y = pointBounds.getCenterY() - size.getHeight() / 2;
        if (position == 6) {
            y = pointBounds.getMinY() - size.getHeight();
        } else if (position == 5) {
            y = pointBounds.getMaxY();
        }
        return new Rectangle2D.Double(pointBounds.getCenterX() - size.getWidth() / 2, y, size.getWidth(), size.getHeight());
    }

    /**
     * Hides the labels that overlap a label of an earlier point, series by series.
     */
    protected void dealLabelBoundsInOrder() {
        GeneralPath placed = new GeneralPath();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                TextGlyph label = series.getDataPoint(j).getDataLabel();
                if (label == null || label.getBounds() == null) {
                    continue;
                }
                if (placed.intersects(label.getBounds())) {
                    label.setBounds(null);
                } else {
                    placed.append(label.getBounds(), false);
                }
            }
        }
    }

    /**
     * Fits the trend lines the conditions give the series to the first points of x and y, and gives the
     * series the lines across their x range.
     */
    protected void trendLineFitting(double[] x, double[] y, DataSeries series) {
        AttrTrendLine attr = (AttrTrendLine) conditionCollection.getDataSeriesCondition(AttrTrendLine.class, series);
        List lines = new ArrayList();
        double[] fit = TrendLine.fit(x, y, x.length);
        for (int i = 0; fit != null && i < attr.size(); i++) {
            ConditionTrendLine trendLine = attr.get(i);
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            for (int j = 0; j < x.length; j++) {
                minX = Math.min(minX, x[j]);
                maxX = Math.max(maxX, x[j]);
            }
            GeneralPath path = new GeneralPath();
            path.moveTo((float) minX, (float) (fit[0] * minX + fit[1]));
            path.lineTo((float) maxX, (float) (fit[0] * maxX + fit[1]));
            FoldLine line = new FoldLine(path);
            LineStyleInfo style = trendLine.getLine().getLineStyleInfo();
            line.getLineStyleInfo().setAttrLineColor(style.getAttrLineColor());
            line.getLineStyleInfo().setAttrLineStyle(style.getAttrLineStyle());
            line.getLineStyleInfo().setSeriesAttrAlpha(style.getSeriesAttrAlpha());
            lines.add(line);
        }
        series.setTrendLines(lines);
    }

    /**
     * @return whether the plot's hyperlinks are to be written for the web client
     */
    public boolean isNeedDealHotHyperlink() {
        return hotHyperLink != null;
    }

    /**
     * Writes the plot's hyperlinks as the web client runs them.
     */
    public void dealPlotHotAttr(Repository repository) {
        try {
            hotHyperLinkContent = BaseUtils.writeJSLinkContent(hotHyperLink, repository);
        } catch (JSONException e) {
            hotHyperLinkContent = null;
        }
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONArray series = new JSONArray();
        for (int i = 0; i < getSeriesSize(); i++) {
            series.put(getSeries(i).toJSONObject());
        }
        JSONObject jo = super.toJSONObject(repository).put("series", series).put("plotStyle", plotStyle)
                .put("isNullValueBreak", isNullValueBreak).put("autoRefreshPerSecond", autoRefreshPerSecond)
                .put("seriesDragEnable", seriesDragEnable);
        if (hotTooltipStyle != null) {
            jo.put("tooltip", hotTooltipStyle.getSeriesLabel());
        }
        if (hotHyperLinkContent != null) {
            jo.put("hyperlink", hotHyperLinkContent);
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        PlotGlyph cloned = (PlotGlyph) super.clone();
        cloned.seriesList = new ArrayList();
        for (int i = 0; i < getSeriesSize(); i++) {
            cloned.seriesList.add(getSeries(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof PlotGlyph && super.equals(o) && ((PlotGlyph) o).getSeriesSize() == getSeriesSize()
                && ((PlotGlyph) o).plotStyle == plotStyle;
    }
}
