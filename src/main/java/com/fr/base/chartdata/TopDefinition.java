package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The definition of a chart's data, and how its categories and series are shown (by presents). The
 * subclasses make the data (from the report's cells or from a data set); createTopChartData then applies the
 * presents.
 */
public abstract class TopDefinition implements XMLable, Cloneable {

    private static final String CATEGORY_PRESENT = "CategoryPresent";
    private static final String SERIES_PRESENT = "SeriesPresent";

    private Present categoryPresent;
    private Present seriesPresent;

    /**
     * @return the number of category levels above the first; none here
     */
    public int getMoreCateSize() {
        return 0;
    }

    public Present getCategoryPresent() {
        return categoryPresent;
    }

    public void setCategoryPresent(Present categoryPresent) {
        this.categoryPresent = categoryPresent;
    }

    public Present getSeriesPresent() {
        return seriesPresent;
    }

    public void setSeriesPresent(Present seriesPresent) {
        this.seriesPresent = seriesPresent;
    }

    /**
     * @return the data with its categories and series shown by the presents
     */
    public ChartData createTopChartData(ChartData chartData, Calculator calculator) {
        if (chartData instanceof NormalData) {
            ((NormalData) chartData).dealPresent(categoryPresent, seriesPresent, calculator);
        }
        return chartData;
    }

    /**
     * Rewrites the cell references of the definition's formulas; a definition without formulas has none.
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (CATEGORY_PRESENT.equals(tagName)) {
                categoryPresent = (Present) GeneralXMLTools.readXMLable(reader);
            } else if (SERIES_PRESENT.equals(tagName)) {
                seriesPresent = (Present) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (categoryPresent instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) categoryPresent, CATEGORY_PRESENT);
        }
        if (seriesPresent instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) seriesPresent, SERIES_PRESENT);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof TopDefinition && ComparatorUtils.equals(((TopDefinition) o).categoryPresent, categoryPresent)
                && ComparatorUtils.equals(((TopDefinition) o).seriesPresent, seriesPresent);
    }
}
