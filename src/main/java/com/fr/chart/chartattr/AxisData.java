package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.chart.base.TextAttr;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

/**
 * The settings of an axis that its title, range, units, grid, ticks and labels take.
 */
public class AxisData implements Serializable, Cloneable {

    Title title;
    boolean isCustomMinValue = false;
    Formula minValue;
    boolean isCustomMaxValue = false;
    Formula maxValue;
    boolean isCustomMainUnit = false;
    Formula mainUnit;
    boolean isCustomSecUnit = false;
    Formula secUnit;
    int mainGridStyle = 0;
    Color mainGridColor;
    Formula labelIntervalNumber;
    boolean isShowAxisLabel = true;
    Format format;
    TextAttr textAttr = new TextAttr();
    int tickMarkType = 2;
    int secTickMarkType = 0;

    public Object clone() throws CloneNotSupportedException {
        AxisData cloned = (AxisData) super.clone();
        cloned.title = title == null ? null : (Title) title.clone();
        cloned.minValue = minValue == null ? null : (Formula) minValue.clone();
        cloned.maxValue = maxValue == null ? null : (Formula) maxValue.clone();
        cloned.mainUnit = mainUnit == null ? null : (Formula) mainUnit.clone();
        cloned.secUnit = secUnit == null ? null : (Formula) secUnit.clone();
        cloned.labelIntervalNumber = labelIntervalNumber == null ? null : (Formula) labelIntervalNumber.clone();
        cloned.format = format == null ? null : (Format) format.clone();
        cloned.textAttr = textAttr == null ? null : (TextAttr) textAttr.clone();
        return cloned;
    }
}
