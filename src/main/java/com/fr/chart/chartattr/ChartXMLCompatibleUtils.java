package com.fr.chart.chartattr;

import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the data definitions of charts by the names of their elements.
 */
public class ChartXMLCompatibleUtils {

    private ChartXMLCompatibleUtils() {
    }

    /**
     * @return the definition the reader's element holds, null for an element of no definition
     */
    public static TopDefinition readDefinition(XMLableReader reader) {
        String tagName = reader.getTagName();
        TopDefinition definition = null;
        if (NormalReportDataDefinition.XML_TAG.equals(tagName)) {
            definition = new NormalReportDataDefinition();
        } else if (MapSingleLayerReportDefinition.XML_TAG.equals(tagName)) {
            definition = new MapSingleLayerReportDefinition();
        } else if (MapSingleLayerTableDefinition.XML_TAG.equals(tagName)) {
            definition = new MapSingleLayerTableDefinition();
        } else if (OneValueCDDefinition.XML_TAG.equals(tagName)) {
            definition = new OneValueCDDefinition();
        } else if (MoreNameCDDefinition.XML_TAG.equals(tagName)) {
            definition = new MoreNameCDDefinition();
        }
        return definition == null ? null : (TopDefinition) reader.readXMLObject(definition);
    }
}
