/*
 * Defines a single-layer map chart fed by table data. areaName names the column whose cell text
 * becomes the map areas. Each SeriesDefinition in list names, through its value, a column whose
 * numbers are attached to every area under the series name. createChartData walks every row of the
 * DataModel once and fills a new MapChartData. XML persistence follows the report variant and adds
 * an AreaName element. A lone SeriesDefinition element is accepted as well: its series name
 * becomes the area column and it is renamed to the localized "Value".
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图表格定义.
 */
public class MapSingleLayerTableDefinition extends TableDataDefinition {

    private static final long serialVersionUID = -8537307090949351871L;
    public static final String XML_TAG = "MapSingleLayerTableDefinition";

    /**
     * This is a column name, not an area value. If it is null or empty,
     * createMapDataWithLayerIndex produces no areas at all.
     */
    private String areaName;
    private List list = new ArrayList();

    @Override
    public ChartData createChartData(DataModel tableData) {
        MapChartData md = new MapChartData();
        createMapDataWithLayerIndex(md, tableData);
        return md;
    }

    /**
     * 由传入的DataModel计算MapChartData的数据.
     */
    public void createMapDataWithLayerIndex(MapChartData mcd, DataModel data) {
        // Example: areaName "Province" and one series "Sales" whose value is "Amount". A row
        // ("Hubei", 12) then gives area "Hubei" holding title "Sales" with 12.0. Rows whose area
        // cell is null or empty are skipped entirely.
        int size = list.size();

        if (StringUtils.isNotEmpty(getAreaName()) && size > 0) {
            try {
                int rcount = data.getRowCount();
                int catecol = DataCoreUtils.getColumnIndexByName(data, getAreaName());

                // If no column has the area name, the method returns with mcd unchanged and logs
                // nothing.
                if (catecol != -1) {
                    for (int i = 0; i < rcount; i++) {
                        Object obj_c = data.getValueAt(i, catecol);
                        if (obj_c != null && StringUtils.isNotEmpty(Utils.objectToString(obj_c))) {
                            MapAreaValue mapAV = new MapAreaValue();
                            // The area is added to mcd before any series is looked up, so a row
                            // with a valid area still shows up with an empty title list when no
                            // series column matches.
                            mcd.addMapData(Utils.objectToString(obj_c), mapAV);

                            for (int j = 0; j < size; j++) {
                                SeriesDefinition def = (SeriesDefinition) list.get(j);
                                if (def != null && def.getValue() != null) {
                                    Object ser = def.getSeriesName();
                                    // The series value is used as a column name through its string
                                    // form. The lookup is repeated for every row, and a series
                                    // whose column is missing is skipped for that row only.
                                    int valcol = DataCoreUtils.getColumnIndexByName(data, Utils.objectToString(def.getValue()));
                                    if (valcol != -1) {
                                        //先只是用double类型的
                                        Number value = Utils.objectToNumber(data.getValueAt(i, valcol), false);
                                        mapAV.addTitleValue(new MapTitleValue(Utils.objectToString(ser), value.doubleValue()));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (TableDataException e) {
                // A TableDataException ends the walk for every remaining row. Areas already added
                // to mcd stay, and the exception itself is not passed to the logger.
                FRLogger.getLogger().error("Some error In Map Table Data");
            }
        }
    }

    /**
     * 设置区域名
     *@param areaName String，区域的名称.
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * 获取区域名
     *@return 返回区域的名
     */
    public String getAreaName() {
        return this.areaName;
    }

    /**
     *添加标题值
     *@param seriesDef 添加表的名称的定义
     */
    public void addTitleValue(SeriesDefinition seriesDef) {
        this.list.add(seriesDef);
    }

    /**
     *清除标题值
     */
    public void clearTitleValue() {
        this.list.clear();
    }

    /**
     *获取标题值的个数
     *@return 返回标题值的个数
     */
    public int getTitleValueSize() {
        return this.list.size();
    }

    /**
     *根据索引获取序列定义
     *@param index 标题值的编号
     *@return 序列定义
     */
    public SeriesDefinition getTitleValueWithIndex(int index) {
        if (index >= 0 && index < this.list.size()) {
            return (SeriesDefinition) this.list.get(index);
        }
        return null;
    }

    /**
     *判断是否相等
     *@param obj Object
     *@return 如果是返回true
     */
    public boolean equals(Object obj) {
        // The area name and the series list must both match, in order, along with the inherited
        // state.
        return obj instanceof MapSingleLayerTableDefinition
                && ComparatorUtils.equals(((MapSingleLayerTableDefinition) obj).areaName, this.areaName)
                && ComparatorUtils.equals(this.list, ((MapSingleLayerTableDefinition) obj).list)
                && super.equals(obj);
    }

    /**
     *写入XML文档
     *@param xmlPW XML打印作者
     */
    public void writeXML(XMLPrintWriter xmlPW) {
        int i, count;
        xmlPW.startTAG(XML_TAG);
        super.writeXML(xmlPW);
        xmlPW.startTAG("AreaName");
        // The area name is written as an attribute of its own AreaName element, before the series
        // list.
        xmlPW.attr("areaName", getAreaName());
        xmlPW.end();

        count = list.size();
        if (count > 0) {
            for (i = 0; i < count; i++) {
                // Each series is wrapped in its own DefinitionList element, in list order; an
                // empty list writes none.
                xmlPW.startTAG("DefinitionList");
                ((SeriesDefinition) list.get(i)).writeXML(xmlPW);
                xmlPW.end();
            }
        }
        xmlPW.end();
    }

    /**
     *读取XML文档
     *@param reader xml可读的作者
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("AreaName", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // A missing attribute is read as "", which createMapDataWithLayerIndex
                        // treats the same as having no area column.
                        setAreaName(reader.getAttrAsString("areaName", ""));
                    }
                });
            } else if (ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition def = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        addTitleValue(def);
                    }
                });
            } else if (ComparatorUtils.equals("SeriesDefinition", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            return;
                        }
                        SeriesDefinition def = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        // For a lone SeriesDefinition element, the series name becomes the area
                        // column name and the series is renamed to the localized "Value".
                        setAreaName(Utils.objectToString(def.getSeriesName()));
                        def.setSeriesName(Inter.getLocText("Value"));
                        addTitleValue(def);
                    }
                });
            }
        }
    }
}
