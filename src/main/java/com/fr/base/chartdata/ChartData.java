package com.fr.base.chartdata;

import java.io.Serializable;

/**
 * The data a chart is drawn from.
 */
public interface ChartData extends Serializable {
}
