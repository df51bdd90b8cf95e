package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.GisMapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A map of a GIS service (Baidu maps where gisType is set, else Google maps, with the service's key), showing
 * the areas or, where addressType is set, the addresses of the data. The web client draws it; an image shows
 * its placeholder picture.
 */
public class GisMapPlot extends MapPlot {

    private boolean gisType = false;
    private boolean addressType = false;
    private String googleKey = "";
    private String baiduKey = "";

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        GisMapPlotGlyph glyph = new GisMapPlotGlyph();
        glyph.setGeneralInfo(this);
        glyph.setGisType(gisType);
        glyph.setAddressType(addressType);
        glyph.setGoogleKey(googleKey);
        glyph.setBaiduKey(baiduKey);
        return glyph;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof GisMapPlot;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_GisMap");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "GisMapAttr".equals(reader.getTagName())) {
            gisType = reader.getAttrAsBoolean("gisType", false);
            addressType = reader.getAttrAsBoolean("addressType", false);
            googleKey = reader.getAttrAsString("googleKey", "");
            baiduKey = reader.getAttrAsString("baiduKey", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("GisMapAttr").attr("gisType", gisType).attr("addressType", addressType)
                .attr("googleKey", googleKey).attr("baiduKey", baiduKey).end();
    }

    public boolean equals(Object o) {
        return o instanceof GisMapPlot && super.equals(o) && ((GisMapPlot) o).gisType == gisType
                && ((GisMapPlot) o).addressType == addressType && ComparatorUtils.equals(((GisMapPlot) o).googleKey, googleKey)
                && ComparatorUtils.equals(((GisMapPlot) o).baiduKey, baiduKey);
    }
}
