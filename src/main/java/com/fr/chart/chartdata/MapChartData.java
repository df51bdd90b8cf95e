package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.MapData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a map chart: the values of each area, the areas in the order they were added.
 */
public class MapChartData implements MapData {

    private final Map areas = new LinkedHashMap();

    public void addMapData(Object area, BaseMapAreaValue areaValue) {
        areas.put(area, areaValue);
    }

    /**
     * @return the values of the area, null when the data has none for it
     */
    public MapAreaValue getAreaValue(Object area) {
        return (MapAreaValue) areas.get(area);
    }

    public Object[] getAreaNames() {
        return areas.keySet().toArray();
    }
}
