/*
 * Holds an ordered list of series definitions for a map chart fed from report data, turns them
 * into map chart data, and saves and loads them as XML. createChartData hands this object and the
 * calculator to the inherited dealDefinition4Map, which fills a fresh MapData. On write, the
 * superclass content comes first and then each series is wrapped in its own DefinitionList
 * element. On read, DefinitionList children add series in document order. A lone SeriesDefinition
 * child is also accepted: its series name becomes the category name and it is renamed to the
 * localized "Value". Equality needs an equal list and equal inherited state.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.MapData;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 *地图图表数据定义
 */
public class MapSingleLayerReportDefinition extends ReportDataDefinition implements BaseMapSingleReportDefinition {
    private static final long serialVersionUID = 3472666877272036900L;
    public static final String XML_TAG = "MapSingleLayerReportDefinition";

    /**
     * The raw list is expected to hold only SeriesDefinition objects, because the getter and
     * writeXML cast every element. Duplicates are allowed, and insertion order is the order
     * written to XML.
     */
    private List list = new ArrayList();//SeriesDefinition的集合

    /**
     * 添加标题值的定义
     * @param seriesDefinition SeriesDefinition的定义
     */
    public void addTitleValue(SeriesDefinition seriesDefinition) {
        this.list.add(seriesDefinition);
    }

    /**
     * 清除标题值的定义
     */
    public void clearTitleValue() {
        this.list.clear();
    }

    /**
     * 获取上标题节点的个数
     * @return 返回上标题节点的个数
     */
    public int getTitleValueSize() {
        return this.list.size();
    }

    /**
     * 根据index返回seriesDefinition的定义
     * @param index 索引
     * @return seriesDefinition的定义
     */
    public SeriesDefinition getTitleValueWithIndex(int index) {
        // An index outside the list gives null instead of throwing; for example, with two entries,
        // index 2 and index -1 both return null.
        if (index >= 0 && index < this.list.size()) {
            return (SeriesDefinition) this.list.get(index);
        }
        return null;
    }

    /**
     * 创建图表数据
     * @param cal 计算器
     * @return 返回图表数据
     */
    public ChartData createChartData(Calculator cal) {
        // The object is created through StableFactory under the key "MapData" and cast to MapData.
        // dealDefinition4Map then fills it in place from this definition.
        MapData chartData = (MapData) StableFactory.createNewObject("MapData");
        dealDefinition4Map(this, chartData, cal);
        return chartData;
    }

    /**
     *是否相等
     *@param obj 图表定义
     *@return 如果相等，则返回true；否则，返回false。
     */
    public boolean equals(Object obj) {
        return obj instanceof MapSingleLayerReportDefinition
                && ComparatorUtils.equals(((MapSingleLayerReportDefinition) obj).list, this.list)
                && super.equals(obj);
    }

    /**
     *写入xml
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);

        // An empty list writes no DefinitionList elements, only the wrapper tag and the superclass
        // content.
        int count = list.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                writer.startTAG("DefinitionList");
                ((SeriesDefinition) list.get(i)).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     *读取xml文件
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Child tags that match neither name add nothing here; only the superclass handling
        // applies to them.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition def = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        addTitleValue(def);
                    }
                });
            } else if ("SeriesDefinition".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            return;
                        }
                        SeriesDefinition def = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        // For a lone SeriesDefinition element, the series name moves to the
                        // category name and the series is renamed to the localized "Value" before
                        // it is added.
                        setCategoryName(def.getSeriesName());
                        def.setSeriesName(Inter.getLocText("Value"));
                        addTitleValue(def);
                    }
                });
            }
        }
    }
}
