package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * One value of a series at a category: the value and its names, the glyph that draws it (a bar, a sector, a
 * marker), a plot style drawn instead, and its label.
 */
public class DataPoint implements Glyph, Serializable, Cloneable {

    private double value;
    private boolean valueIsNull = false;
    private double percentValue;
    private int categoryIndex;
    private int seriesIndex;
    private String categoryName;
    private String categoryOriginalName;
    private String seriesName;
    private String seriesOriginalName;
    private String secondCate;
    private String thirdCate;
    private TextGlyph dataLabel;
    private Glyph drawImpl;
    private ChartStyle dataPointStyle;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void setSeriesOriginalName(String seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }

    public void setSecondCate(String secondCate) {
        this.secondCate = secondCate;
    }

    public void setThirdCate(String thirdCate) {
        this.thirdCate = thirdCate;
    }

    public TextGlyph getDataLabel() {
        return dataLabel;
    }

    public void setDataLabel(TextGlyph dataLabel) {
        this.dataLabel = dataLabel;
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public ChartStyle getDataPointStyle() {
        return dataPointStyle;
    }

    public void setDataPointStyle(ChartStyle dataPointStyle) {
        this.dataPointStyle = dataPointStyle;
    }

    /**
     * @return the shape of the glyph that draws the point, null when it has none
     */
    public Shape getShape() {
        return drawImpl instanceof ShapeGlyph ? ((ShapeGlyph) drawImpl).getShape() : null;
    }

    /**
     * @return the kind of the point, the simple name of its class
     */
    public String getType() {
        return getClass().getSimpleName();
    }

    /**
     * Draws the point: its plot style, else its glyph; a point whose shape was dropped draws nothing.
     */
    public void draw(Graphics g, int resolution) {
        if (drawImpl instanceof ShapeGlyph && getShape() == null) {
            return;
        }
        if (dataPointStyle != null) {
            dataPointStyle.paintStyle(g);
        } else if (drawImpl != null) {
            drawImpl.draw(g, resolution);
        }
    }

    public void drawLabel(Graphics g, int resolution) {
        if (dataLabel != null && dataLabel.getBounds() != null) {
            dataLabel.draw(g, resolution);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject().put("value", value).put("valueIsNull", valueIsNull).put("percentValue", percentValue)
                .put("categoryIndex", categoryIndex).put("seriesIndex", seriesIndex).put("categoryName", categoryName)
                .put("seriesName", seriesName).put("categoryOriginalName", categoryOriginalName)
                .put("seriesOriginalName", seriesOriginalName);
        if (secondCate != null) {
            jo.put("secondCate", secondCate);
        }
        if (thirdCate != null) {
            jo.put("thirdCate", thirdCate);
        }
        if (dataLabel != null) {
            jo.put("label", dataLabel.getText());
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
