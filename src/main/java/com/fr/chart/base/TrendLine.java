package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A trend line of a series: the straight line fitted to its points by least squares, with its name in the
 * legend and its line style.
 */
public class TrendLine implements XMLable, Cloneable {

    public static final String XML_TAG = "TrendLine";

    private String trendLineName = "";
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

    public String getTrendLineName() {
        return trendLineName;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    /**
     * @return the slope and the intercept of the line fitted to the first count points, null for fewer than two
     * points or points all at one x
     */
    public static double[] fit(double[] x, double[] y, int count) {
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < count; i++) {
            sx += x[i];
            sy += y[i];
            sxx += x[i] * x[i];
            sxy += x[i] * y[i];
        }
        double d = count * sxx - sx * sx;
        if (count < 2 || d == 0) {
            return null;
        }
        double slope = (count * sxy - sx * sy) / d;
        return new double[]{slope, (sy - slope * sx) / count};
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            trendLineName = reader.getAttrAsString("name", "");
        } else if (LineStyleInfo.XML_TAG.equals(reader.getTagName())) {
            lineStyleInfo = (LineStyleInfo) reader.readXMLObject(new LineStyleInfo());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", trendLineName);
        lineStyleInfo.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        TrendLine cloned = (TrendLine) super.clone();
        cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof TrendLine && ComparatorUtils.equals(((TrendLine) o).trendLineName, trendLineName)
                && ComparatorUtils.equals(((TrendLine) o).lineStyleInfo, lineStyleInfo);
    }
}
