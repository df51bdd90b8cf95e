package com.fr.chart.base;

import com.fr.stable.xml.XMLable;

/**
 * An attribute of data series (a colour, a line style, a label…) that a condition of the plot may give
 * some series and the plot's default attributes give the others.
 */
public abstract class DataSeriesCondition implements XMLable, Cloneable {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }
}
