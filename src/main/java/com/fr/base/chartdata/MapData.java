package com.fr.base.chartdata;

/**
 * The data of a map chart: for each area, its values by title.
 */
public interface MapData extends ChartData {

    void addMapData(Object area, BaseMapAreaValue areaValue);
}
