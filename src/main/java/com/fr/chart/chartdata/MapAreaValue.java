package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.BaseMapTitleValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one area of a map chart, by title, in the order they were added.
 */
public class MapAreaValue implements BaseMapAreaValue {

    private final List titleValues = new ArrayList();

    public void addTitleValue(BaseMapTitleValue titleValue) {
        titleValues.add(titleValue);
    }

    public int getTitleValueSize() {
        return titleValues.size();
    }

    public MapTitleValue getTitleValue(int index) {
        return (MapTitleValue) titleValues.get(index);
    }
}
