package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapTitleValue;

/**
 * One value of an area of a map chart, under its title.
 */
public class MapTitleValue implements BaseMapTitleValue {

    private String title;
    private double value;

    public MapTitleValue() {
    }

    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
