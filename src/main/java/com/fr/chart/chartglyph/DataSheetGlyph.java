/*
 * Draws a data table under a category or stock chart. The top band holds the category names, and
 * below it each series gets one row: its legend item or name on the left, then each data point's
 * value centred in that category's column. Series are taken by reference from a PlotGlyph through
 * initSeriesList, and legend items are cloned. The calls must run in order. getPrefferedSize fills
 * seriesRowHeight, endLegendWidth and cateRowCout, using whatever unitLength is already set.
 * doLayout, or the setters, supplies beginX, unitLength, crossValue and arrowValue. draw reads all
 * of these fields and computes none of them.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * data sheet
 */
public class DataSheetGlyph extends RectangleGlyph {


    private static final long serialVersionUID = -6888178799836147561L;

    /**
     * Space added above and below every row, and on each side of the legend column, so a row is
     * seriesRowHeight + 8 tall.
     */
    private static final double PADDING_GAP = 4;

    /**
     * Upper bound on how many lines a category name may wrap onto in the header band.
     */
    private static final double MAX_CATE_LINE = 4;

    private final static double MAX_WIDTH = 4;
    /**
     * Holds the plot's DataSeries in plot order; series 0 alone supplies the category names and
     * the category count.
     */
    private List seriesList = new ArrayList();
    /**
     * Used instead of plain series names only when its length equals the series count; otherwise
     * names are measured and drawn as text.
     */
    private LegendItem[] items;
    private FRFont font = null;

    private Format format = null;

    // 第一个类别名开始绘制时的x坐标位置.
    private double beginX;

    // 一个类别占据的宽度.
    private double unitLength;

    // 一行系列的高度.
    private double seriesRowHeight;

    // 系列名的宽度
    private double endLegendWidth;

    // x轴上 交点的x坐标位置.
    private double crossValue;

    // 每一页x轴显示的最大类别值.
    private double arrowValue;

    // category占据的行数
    private double cateRowCout;

    public DataSheetGlyph() {
    }

    public DataSheetGlyph(PlotGlyph plotGlyph) {
        this(plotGlyph, null);
    }

    public DataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] items) {
        setDataWithLegendItems(plotGlyph, items);
    }

    public int getSeriesSize() {
        return seriesList == null ? 0 : seriesList.size();
    }

    private DataSeries getSeries(int i) {
        // Returns null for any index outside the list, so callers on an empty sheet get null
        // rather than an exception.
        return (i > -1 && i < getSeriesSize()) ? (DataSeries) seriesList.get(i) : null;
    }

    public int getCategoryCount() {
        return getSeries(0) == null ? 0 : getSeries(0).getDataPointCount();
    }

    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public FRFont getFont() {
        // Falls back to the default FRFont on every call while no font is set, so measuring and
        // drawing still work.
        return font == null ? FRFont.getInstance() : font;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return this.format;
    }

    public double getBeginX() {
        return this.beginX;
    }

    public void setBeginX(double x) {
        this.beginX = x;
    }

    public double getHeight() {
        return this.seriesRowHeight;
    }

    public void setHeight(double height) {
        this.seriesRowHeight = height;
    }

    public void setCrossValue(double crossValue) {
        this.crossValue = crossValue;
    }

    public void setArrowValue(double arrowValue) {
        this.arrowValue = arrowValue;
    }

    public void setUnitLength(double unitLength) {
        this.unitLength = unitLength;
    }


    /**
     * 得到datasheetGlyph显示占用的diminsion，不包括外延.
     */
    public Dimension2D getPrefferedSize(ChartGlyph chartGlyph, int mutipleNum) {
        // With no series there is nothing to size, so the result is a zero-size Dimension and the
        // row fields are left untouched.
        if (getSeriesSize() < 1) {
            return new Dimension();
        }
        //根据系列数、类别名的行数，得到总的高度和宽度
        _initSeriesRowHeightAndEndLegendWidth(chartGlyph, mutipleNum);
        //一行最多能放几个字.
        String maxCateString = getMaxCateString(mutipleNum);
        // unitLength is truncated to int here, so a column narrower than one pixel yields 0
        // characters and a single header line.
        double charNumber = getCharNumber(new TextAttr(getFont()), (int) unitLength, mutipleNum);
        if (charNumber == 0) {
            cateRowCout = 1;
        } else {
            // Header lines are the widest name's length divided by characters per line, rounded
            // up, then clamped to 1..4. For example, a 10-character name at 4 characters per line
            // needs 3 lines, and a 20-character name needs 5, which is capped to 4.
            cateRowCout = Math.min(MAX_CATE_LINE, Math.max(Math.ceil(maxCateString.length() / charNumber), 1.0));
        }
        // Width covers only the legend column plus padding; doLayout later stretches it to the
        // axis. Height for 3 series, 12-pixel rows and 2 header lines is (12+8)*3 + 2*12 + 8 = 92.
        return new DoubleDimension2D(endLegendWidth + PADDING_GAP * 2,
                (seriesRowHeight + PADDING_GAP * 2) * seriesList.size() + cateRowCout * seriesRowHeight + PADDING_GAP * 2);
    }

    /**
     * 得到宽度最大的类别名, 作为cate行的最大的string.
     *
     * @param mutipleNum int
     * @return String
     */
    private String getMaxCateString(int mutipleNum) {
        // Measures rendered width rather than character count, and a later name must be strictly
        // wider to win, so the first of equally wide names is kept; with no points the result
        // stays empty.
        int dataPointCount = ((DataSeries) seriesList.get(0)).getDataPointCount();
        Dimension2D dim = new Dimension(), d = dim;
        String maxCateString = "";
        for (int i = 0; i < dataPointCount; i++) {
            String dataPointName = ((DataSeries) seriesList.get(0)).getDataPoint(i).getCategoryName();
            d = GlyphUtils.calculateTextDimensionWithNoRotation(dataPointName, new TextAttr(getFont()), mutipleNum);
            if (d.getWidth() > dim.getWidth()) {
                dim = d;
                maxCateString = dataPointName;
            }
        }

        return maxCateString;
    }

    /**
     * 初始化seriesRowHeight和endLeagendWidth.
     */
    private void _initSeriesRowHeightAndEndLegendWidth(ChartGlyph chartGlyph, int mutipleNum) {
        // Starting at the smallest positive double lets the first measured size always replace
        // these values.
        double maxLegendHeight = Double.MIN_VALUE;
        double legendWidth = Double.MIN_VALUE;
        double maxChartWidth = chartGlyph.getBounds().getWidth();
        // No legend cell may take more than a quarter of the chart's width.
        double maxLegendItemWidth = maxChartWidth / 4;
        for (int i = 0; i < (getSeriesSize()); i++) {
            //下面生成legend的格式，
            Dimension2D dim = null;
            // Legend items are used only when there is exactly one per series, matching the check
            // in drawSeriese so that sizing and drawing agree.
            if (this.items != null && getSeriesSize() == items.length) {
                dim = this.items[i].prefferedSize(getFont(), mutipleNum);
            } else
                dim = GlyphUtils.calculateTextDimensionWithNoRotation(getSeries(i).getSeriesName(), new TextAttr(getFont()), mutipleNum);
            if (dim.getWidth() > legendWidth) {
                // The cap is applied as each wider entry is found, so endLegendWidth never exceeds
                // maxLegendItemWidth.
                legendWidth = Math.min(dim.getWidth(), maxLegendItemWidth);
            }
            if (dim.getHeight() > maxLegendHeight) {
                maxLegendHeight = dim.getHeight();
            }
        }
        // The tallest legend entry sets the height of every row, including each header line.
        seriesRowHeight = maxLegendHeight;
        endLegendWidth = legendWidth;
    }

    private int getCharNumber(TextAttr textAttr, int unitLength, int mutipleNum) {
        if (unitLength <= 0) {
            return 0;
        }
        // Counts how many copies of the localized sample text fit across one column, rounded down;
        // a 50-pixel column and 12-pixel-wide sample give 4.
        return (int) (unitLength / GlyphUtils.calculateTextDimensionWithNoRotation(Inter.getLocText("Chart_Test"), textAttr, mutipleNum).getWidth());
    }

    /**
     * 初始化data，并复制LegendItem.
     */
    private void setDataWithLegendItems(PlotGlyph plotGlyph, LegendItem[] items) {
        // Series are refreshed before items are copied, so the item count can be compared with the
        // new series count.
        initSeriesList(plotGlyph);
        if (items != null) {
            try {
                this.items = new LegendItem[items.length];
                for (int i = 0; i < items.length; i++) {
                    // Items are cloned because drawSeriese changes their bounds and drawInCut
                    // flag, and those changes must not reach the caller's legend.
                    this.items[i] = (LegendItem) items[i].clone();
                }
            } catch (CloneNotSupportedException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
    }

    public void setDataWithoutLegendItems(PlotGlyph plotGlyph) {
        initSeriesList(plotGlyph);
    }

    private void initSeriesList(PlotGlyph plotGlyph) {
        // Clearing first makes repeated calls replace the series instead of appending; a null plot
        // leaves the sheet empty.
        seriesList.clear();
        if (plotGlyph != null) {
            int size = plotGlyph.getSeriesSize();
            for (int i = 0; i < size; i++) {
                seriesList.add(plotGlyph.getSeries(i));
            }
        }
    }

    /*
    * 进行布局.
    */
    public void doLayout(PlotGlyph plotGlyph) {
        Rectangle2D bounds = getBounds();
        if (plotGlyph instanceof CategoryPlotGlyph) {
            AxisGlyph xAxisGlyph = ((CategoryPlotGlyph) plotGlyph).getxAxisGlyph();
            AxisGlyph yAxisGlyph = ((CategoryPlotGlyph) plotGlyph).getyAxisGlyph();
            // When the x axis position is 1 or 3, columns start at the x axis's left edge and
            // share its width equally. Otherwise they start at the y axis's x position and run to
            // this glyph's current right edge.
            if (xAxisGlyph.position == 1 || xAxisGlyph.position == 3) {
                beginX = xAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
                unitLength = (xAxisGlyph.getBounds().getWidth()) / plotGlyph.getCategoryCount();
                // Stretches the width so the right edge lands at the axis end; with x = 10, beginX
                // = 60 and axisLength = 300 the width becomes 350.
                bounds.setFrame(bounds.getX(), bounds.getY(), (beginX + xAxisGlyph.axisLength - getBounds().getX()), bounds.getHeight());
            } else {
                beginX = yAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
                unitLength = (getBounds().getX() + getBounds().getWidth() - beginX) / plotGlyph.getCategoryCount();
                bounds.setFrame(bounds.getX(), bounds.getY(), (beginX + yAxisGlyph.axisLength - getBounds().getX()), bounds.getHeight());
            }
            // Both values come from the x axis: crossValue shifts which category is drawn in the
            // first column, and arrowValue caps the categories shown.
            crossValue = xAxisGlyph.getCrossValue();
            arrowValue = xAxisGlyph.getArrowValue();
        } else if (plotGlyph instanceof StockPlotGlyph) {
            AxisGlyph xAxisGlyph = ((StockPlotGlyph) plotGlyph).getxAxisGlyph();

            beginX = xAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
            // Stock plots already know their column width, so the axis's unitLength is used
            // directly instead of dividing by the category count.
            unitLength = (xAxisGlyph.unitLength);
            bounds.setFrame(bounds.getX(), bounds.getY(), (beginX + xAxisGlyph.axisLength - getBounds().getX()), bounds.getHeight());
            crossValue = xAxisGlyph.getCrossValue();
            arrowValue = xAxisGlyph.getArrowValue();
        }
        // For other plot types the bounds are written back unchanged, and the column fields keep
        // their earlier values.
        setBounds(bounds);
    }

    /**
     * 绘制表格线和各种label.
     */
    @Override
    public void draw(Graphics g, int mutipleNum) {
        if (getSeriesSize() < 1) {
            return;
        }
        Color oldColor = g.getColor();
        g.setColor(getBorderColor());
        Rectangle2D bounds = getBounds();
        // Height of the header band: one seriesRowHeight per category line plus top and bottom
        // padding.
        double tempHeight = seriesRowHeight * cateRowCout + 2 * PADDING_GAP;
        //画四周的边框，跳过Title部分
        _newLine(g, bounds.getX(), bounds.getY() + tempHeight,
                bounds.getX(), bounds.getY() + bounds.getHeight());
        _newLine(g, bounds.getX(), bounds.getY() + bounds.getHeight(),
                bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());
        _newLine(g, bounds.getX() + bounds.getWidth(), bounds.getY(),
                bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());
        _newLine(g, beginX, bounds.getY(), bounds.getX() + bounds.getWidth(), bounds.getY());
        //画列线
        for (double tempx = beginX; unitLength > 0 && tempx < bounds.getX() + bounds.getWidth(); tempx += unitLength) {
            _newLine(g, tempx, bounds.getY(), tempx, bounds.getY() + bounds.getHeight());
        }
        //画行线.
        for (double i = 0; i < seriesList.size(); i += 1) {
            // Marks the top of each series row, where the first one closes the header band.
            double tempy = bounds.getY() + tempHeight + (seriesRowHeight + 2 * PADDING_GAP) * i;
            _newLine(g, bounds.getX(), tempy, bounds.getX() + bounds.getWidth(), tempy);
        }
        //把各种label都画了.
        drawSeriese(g, mutipleNum);
        drawLabel4Category(g, mutipleNum);
        drawLabel4DataPoint(g, mutipleNum);
        // Restores the caller's colour after drawing with the border colour.
        g.setColor(oldColor);
    }

    private void _newLine(Graphics g, double x1, double y1, double x2, double y2) {
        GraphHelper.draw(g, new Line2D.Double(x1, y1, x2, y2), 1);
    }

    private void drawSeriese(Graphics g, int mutipleNum) {
        Rectangle2D bounds = getBounds();
        double tempHeight = seriesRowHeight * cateRowCout + 2 * PADDING_GAP;
        for (int i = 0; i < getSeriesSize(); i++) {
            // Top of series row i plus the inner padding; drawLabel4DataPoint uses the same
            // formula so values line up with their series label.
            double tempy = tempHeight + bounds.getY() + (seriesRowHeight + 2 * PADDING_GAP) * i + PADDING_GAP;
            if (this.items != null && getSeriesSize() == items.length) {
                //下面生成legend的格式，
                Dimension2D dim = this.items[i].prefferedSize(getFont(), mutipleNum);

                // The item keeps its own preferred height, but its width is capped to the legend
                // column measured in getPrefferedSize.
                items[i].setBounds(new Rectangle2D.Double(bounds.getX() + PADDING_GAP, tempy,
                        Math.min(dim.getWidth(), endLegendWidth), dim.getHeight()));
                boolean oldCut = items[i].isDrawInCut();
                // drawInCut is forced on only for this draw and then put back, so the item's own
                // setting survives.
                items[i].setDrawInCut(true);
                items[i].draw(g, getFont(), mutipleNum);
                items[i].setDrawInCut(oldCut);
            } else {
                String seriesName = getSeries(i).getSeriesName();
                Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(seriesName, new TextAttr(getFont()), mutipleNum);
                GlyphUtils.drawStrings(g, seriesName, new TextAttr(getFont()), new Rectangle2D.Double(bounds.getX() + PADDING_GAP, tempy, dim.getWidth(), dim.getHeight()), mutipleNum);
            }
        }
    }

    /**
     * 画列类别Label.
     */
    private void drawLabel4Category(Graphics g, int mutipleNum) {
        TextAttr textAttr = new TextAttr(getFont());
        int charNumber = getCharNumber(textAttr, (int) unitLength, mutipleNum);
        // A column too narrow for one sample character gets no category labels at all.
        if (charNumber <= 0) return;
        String text = "";
        Dimension2D d = new DoubleDimension2D(0, 0);
        int tempi = 0;
        String dataPointName = null;
        double tempx;
        for (int i = 0; i < getCategoryCount() && i < arrowValue; i++) {
            // Categories before crossValue are skipped, and the rest are shifted left so that
            // category crossValue lands in column 0; the loop also stops at arrowValue.
            if ((int) (i - crossValue) >= 0) {
                tempi = (int) (i - crossValue);
            } else {
                continue;
            }

            for (int j = 0; j < MAX_CATE_LINE; j++) {
                dataPointName = getSeries(0).getDataPoint(i).getCategoryName();
                //这里是截成charNumber个字一行来显示；
                int end = Math.min((j + 1) * charNumber, dataPointName.length());
                text = dataPointName.substring(j * charNumber, end);
                d = GlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr, mutipleNum);
                // Centres the chunk horizontally inside its column.
                tempx = beginX + tempi * unitLength + (unitLength - d.getWidth()) / 2;
                GlyphUtils.drawStrings(
                        g, text,
                        textAttr,
                        new Rectangle2D.Double(
                                tempx,
                                bounds.getY() + (seriesRowHeight - d.getHeight()) / 2 + seriesRowHeight * j + PADDING_GAP,
                                d.getWidth(),
                                d.getHeight()
                        ),
                        mutipleNum
                );
                // Stops as soon as the last chunk reaches the end of the name, so short names use
                // fewer lines.
                if (end >= dataPointName.length()) {
                    break;
                }
            }
        }
    }

    /**
     * 画出每个Series的DataPoint中间的label.
     *
     * @param g       Graphics
     * @param quality int
     */
    private void drawLabel4DataPoint(Graphics g, int quality) {
        Rectangle2D bounds = getBounds();
        double tempHeight = seriesRowHeight * cateRowCout + 2 * PADDING_GAP;
        int tempi = 0;
        for (int j = 0; j < getSeriesSize(); j++) {
            DataSeries dataSeries = getSeries(j);
            double tempy = tempHeight + bounds.getY() + (seriesRowHeight + 2 * PADDING_GAP) * j + PADDING_GAP;
            for (int i = 0; i < getCategoryCount() && i < arrowValue; i++) {
                DataPoint d = dataSeries.getDataPoint(i);
                // Same column mapping as the category labels, so each value sits under its
                // category name.
                if ((int) (i - crossValue) >= 0) {
                    tempi = (int) (i - crossValue);
                } else {
                    continue;
                }
                // Points with no value leave their cell empty.
                if (!d.isValueIsNull()) {
                    String datapoint4Cate = String.valueOf(d.getValue());
                    if (d instanceof DataPoint4Stock) {
                        // Stock points show the fifth entry of their stock values instead of the
                        // single value.
                        datapoint4Cate = String.valueOf(((DataPoint4Stock) d).getStockValues()[4]);
                    }
                    if (format != null) {
                        // The text is parsed back to a Double before formatting, because the
                        // format works on numbers, not on the default string form.
                        datapoint4Cate = format.format(Double.valueOf(datapoint4Cate));
                    }
                    Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(datapoint4Cate, new TextAttr(getFont()), quality);
                    double tempx = beginX + tempi * unitLength + (unitLength - dim.getWidth()) / 2;
                    GlyphUtils.drawStrings(g, datapoint4Cate, new TextAttr(getFont()), new Rectangle2D.Double(tempx, tempy, dim.getWidth(), dim.getHeight()), quality);
                }
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Legend items are deep-copied below so that laying out or drawing the copy does not move
        // the original's items.
        DataSheetGlyph newdataSheet = (DataSheetGlyph) super.clone();
        if (items != null) {
            newdataSheet.items = new LegendItem[items.length];
            for (int i = 0; i < items.length; i++) {
                newdataSheet.items[i] = (LegendItem) items[i].clone();
            }
        }
        return newdataSheet;
    }

    @Override
    public boolean equals(Object rhs) {
        // Compares series, legend items, font, format and the parent's state; layout fields such
        // as beginX and unitLength take no part.
        return rhs instanceof DataSheetGlyph
                && super.equals(rhs)
                && ComparatorUtils.equals(((DataSheetGlyph) rhs).seriesList, this.seriesList)
                && ComparatorUtils.equals(((DataSheetGlyph) rhs).items, this.items)
                && ComparatorUtils.equals(((DataSheetGlyph) rhs).font, this.font)
                && ComparatorUtils.equals(((DataSheetGlyph) rhs).format, this.format);
    }


    /**
     * 转成json
     *
     * @param repository 资源库
     * @return json
     * @throws JSONException JSON异常
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {

        JSONObject jo = super.toJSONObject(repository);
        // Each part is written only when present; a font left unset is omitted, not replaced by
        // the default font.
        if (this.items != null && this.items.length > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < items.length; i++) {
                array.put(this.items[i].toJSONObject(repository));
            }
            jo.put("items", array);

        }

        if (font != null) {
            jo.put("font", font.toJSONObject());
        }
        if (format != null) {
            jo.put("format", ChartBaseUtils.format2JS(format, repository));
        }
        return jo;
    }
}
