package com.fr.chart.chartdata;

import com.fr.chart.base.ChartUtils;
import com.fr.stable.xml.XMLableReader;

/**
 * A series as older documents keep it: its name and value formulas in the name and value attributes of a
 * SeriesEntry element.
 */
public class SeriesEntry extends SeriesDefinition {

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                setSeriesName(ChartUtils.string2FormulaStr(name));
            }
            String value = reader.getAttrAsString("value", null);
            if (value != null) {
                setValue(ChartUtils.string2FormulaStr(value));
            }
        }
    }
}
