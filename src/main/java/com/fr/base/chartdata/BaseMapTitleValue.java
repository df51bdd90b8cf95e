package com.fr.base.chartdata;

/**
 * One value of an area of a map chart, under its title.
 */
public interface BaseMapTitleValue {

    void setTitle(String title);

    void setValue(double value);
}
