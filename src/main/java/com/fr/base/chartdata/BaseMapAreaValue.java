package com.fr.base.chartdata;

/**
 * The values of one area of a map chart.
 */
public interface BaseMapAreaValue {

    void addTitleValue(BaseMapTitleValue titleValue);
}
