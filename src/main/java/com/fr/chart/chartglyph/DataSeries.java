package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A series of a plot: its points, the glyph drawn for the whole series (a line, a filled polygon) and the trend
 * lines fitted to it.
 */
public class DataSeries implements Glyph, Serializable, Cloneable {

    private final int seriesIndex;
    private String seriesName;
    private List dataPoints = new ArrayList();
    private Glyph drawImpl;
    private List trendLines = new ArrayList();
    private boolean seriesDragEnable = false;

    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void addDataPoint(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public int getDataPointCount() {
        return dataPoints.size();
    }

    public DataPoint getDataPoint(int index) {
        return (DataPoint) dataPoints.get(index);
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    /**
     * Replaces the trend lines drawn with the series.
     */
    public void setTrendLines(List trendLines) {
        this.trendLines = trendLines;
    }

    /**
     * Draws the series' glyph, then its points, then its trend lines.
     */
    public void draw(Graphics g, int resolution) {
        if (drawImpl != null) {
            drawImpl.draw(g, resolution);
        }
        for (int i = 0; i < dataPoints.size(); i++) {
            getDataPoint(i).draw(g, resolution);
        }
        for (int i = 0; i < trendLines.size(); i++) {
            ((Glyph) trendLines.get(i)).draw(g, resolution);
        }
    }

    public void drawLabel(Graphics g, int resolution) {
        for (int i = 0; i < dataPoints.size(); i++) {
            getDataPoint(i).drawLabel(g, resolution);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONArray points = new JSONArray();
        for (int i = 0; i < dataPoints.size(); i++) {
            points.put(getDataPoint(i).toJSONObject());
        }
        return new JSONObject().put("seriesIndex", seriesIndex).put("seriesName", seriesName)
                .put("seriesDragEnable", seriesDragEnable).put("points", points);
    }

    public Object clone() throws CloneNotSupportedException {
        DataSeries cloned = (DataSeries) super.clone();
        cloned.dataPoints = new ArrayList();
        for (int i = 0; i < dataPoints.size(); i++) {
            cloned.dataPoints.add(getDataPoint(i).clone());
        }
        return cloned;
    }
}
