package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCAddColumn;
import com.fr.adhoc.report.core.ADHOCGroupColumn;
import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.Condition;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ad-hoc report: put together in the browser from the columns of a server data set (its view), described by a
 * JSON spec {"type": 0 simple, 1 crossed, "title", "subtitle", "viewname": a data set of datasource.xml,
 * "summarycolumns": [{"name", "function"}], "groupcolumns": [how columns group, see ADHOCGroupColumn],
 * "addcolumns": {cell key: [columns added right of the cell, see ADHOCAddColumn]}, "cellsettings": {cell index:
 * settings, see ADHOCUtils}, "chart": {"content": a kind of chart (Bar, Line, Pie, Radar), "type": its variant},
 * …}, and made into a workbook that the report view shows. In XML the spec is the text of {@code <ADHOC>}.
 */
public abstract class NormalADHOCReport implements Cloneable, XMLable {

    /**
     * The rows of the title and the subtitle, and those of the chart under them.
     */
    private static final int TITLE_ROWS = 2;
    private static final int CHART_ROWS = 14;

    private String title;
    private String subtitle;
    private String viewName;
    private ADHOCSummaryColumn[] summaryColumns = new ADHOCSummaryColumn[0];
    private JSONArray groupColumnsJSON;
    private JSONObject addColumnsJSON;
    private JSONObject cellSettingsJSON;
    private JSONObject chartJSON;
    private Map groupColumnMap = new HashMap();
    private Map addColumnMap = new HashMap();
    private int addedColumns;

    protected ChartDefine chartDefine;
    /**
     * The settings of the cells, by cell index.
     */
    protected Map cellSettingMap = new HashMap();
    protected Format decimalFormat = new DecimalFormat("#,##0.00");
    protected Format percentFormat = new DecimalFormat("0.00%");
    /**
     * While the workbook is made: the column of each cell key, and the place (A1) of each summary by its index.
     */
    protected Map addedCellMap = new HashMap();
    private List addedCells = new ArrayList();
    private List addedTitleCells = new ArrayList();
    private List addedBottomCells = new ArrayList();

    /**
     * @return the report of the spec's type
     */
    public static NormalADHOCReport createReport(JSONObject jo) throws Exception {
        int type = jo.optInt("type", SimpleADHOCReport.TYPE);
        NormalADHOCReport report = type == SimpleADHOCReport.TYPE ? new SimpleADHOCReport()
                : type == CrossedADHOCReport.TYPE ? new CrossedADHOCReport() : null;
        if (report == null) {
            throw new IllegalArgumentException("Unknown ad-hoc report type: " + jo.opt("type"));
        }
        report.parseJSON(jo);
        return report;
    }

    public abstract WorkBook createWorkBook();

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getViewName() {
        return viewName;
    }

    public ADHOCSummaryColumn[] getSummaryColumns() {
        return summaryColumns;
    }

    /**
     * @return the filter of the view's rows: the spec names none, so null (all rows)
     */
    public Condition getCondition() {
        return null;
    }

    /**
     * @return the server data set the report is made of
     */
    protected TableData getADHOCData() {
        return DatasourceManager.getInstance().getTableData(viewName);
    }

    /**
     * @return how the column groups, null when the spec doesn't say
     */
    protected ADHOCGroupColumn getGroupColumn(String columnName) {
        return (ADHOCGroupColumn) groupColumnMap.get(columnName);
    }

    /**
     * @return the columns added right of the cell of the key (or right of the added column of the name)
     */
    protected ADHOCAddColumn getADHOCAddColumn(String key) {
        return (ADHOCAddColumn) addColumnMap.get(key);
    }

    /**
     * @return the number of columns the spec adds
     */
    protected int getAddedColumns() {
        return addedColumns;
    }

    /**
     * @return the rows above the report's cells: the title's, the subtitle's and the chart's
     */
    protected int titleAppend() {
        return TITLE_ROWS + (chartDefine == null ? 0 : CHART_ROWS);
    }

    protected void addCell(Object key, Object value) {
        addedCellMap.put(key, value);
    }

    /**
     * @return the place (A1) of the summary of the index
     */
    protected String getCellCal(Long index) {
        return (String) addedCellMap.get(index);
    }

    protected void addAddCell(CellElement cell) {
        addedCells.add(cell);
    }

    protected void addAddedTitle(CellElement cell) {
        addedTitleCells.add(cell);
    }

    protected void addAddedBottom(CellElement cell) {
        addedBottomCells.add(cell);
    }

    /**
     * @return the cells of the added columns in the cross
     */
    protected List getAddedCells() {
        return addedCells;
    }

    protected List getAddedTitleCells() {
        return addedTitleCells;
    }

    /**
     * @return the cells of the added columns in the summary row
     */
    protected List getAddedBottomCells() {
        return addedBottomCells;
    }

    public JSONObject createJSON() throws Exception {
        return createNormalJSON();
    }

    private JSONObject createNormalJSON() throws Exception {
        JSONObject jo = new JSONObject().put("title", title).put("subtitle", subtitle).put("viewname", viewName);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < summaryColumns.length; i++) {
            ja.put(summaryColumns[i].createJSON());
        }
        return jo.put("summarycolumns", ja).put("groupcolumns", groupColumnsJSON).put("addcolumns", addColumnsJSON)
                .put("cellsettings", cellSettingsJSON).put("chart", chartJSON);
    }

    public void parseJSON(JSONObject jo) throws Exception {
        parseNormalJSON(jo);
    }

    private void parseNormalJSON(JSONObject jo) throws Exception {
        title = jo.optString("title", null);
        subtitle = jo.optString("subtitle", null);
        viewName = jo.getString("viewname");
        if (jo.has("summarycolumns")) {
            JSONArray ja = jo.getJSONArray("summarycolumns");
            summaryColumns = new ADHOCSummaryColumn[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                summaryColumns[i] = new ADHOCSummaryColumn();
                summaryColumns[i].parseJSON(ja.getJSONObject(i));
            }
        }
        groupColumnsJSON = jo.optJSONArray("groupcolumns");
        for (int i = 0; groupColumnsJSON != null && i < groupColumnsJSON.length(); i++) {
            ADHOCGroupColumn groupColumn = new ADHOCGroupColumn();
            groupColumn.parseJSON(groupColumnsJSON.getJSONObject(i));
            groupColumnMap.put(groupColumn.getColumnName(), groupColumn);
        }
        addColumnsJSON = jo.optJSONObject("addcolumns");
        for (Iterator it = addColumnsJSON == null ? null : addColumnsJSON.keys(); it != null && it.hasNext(); ) {
            String key = (String) it.next();
            ADHOCAddColumn addColumn = new ADHOCAddColumn();
            addColumn.parseJSON(new JSONObject().put("name", key).put("addcolumns", addColumnsJSON.getJSONArray(key)));
            addColumn.register(addColumnMap);
            addedColumns += addColumn.getAddColumns();
        }
        cellSettingsJSON = jo.optJSONObject("cellsettings");
        for (Iterator it = cellSettingsJSON == null ? null : cellSettingsJSON.keys(); it != null && it.hasNext(); ) {
            String index = (String) it.next();
            cellSettingMap.put(index, cellSettingsJSON.get(index));
        }
        chartJSON = jo.optJSONObject("chart");
        chartDefine = chartJSON == null ? null : new ChartDefine(chartJSON.optString("content", "Bar"), chartJSON.optInt("type", 0));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ADHOC".equals(reader.getTagName())) {
            try {
                parseNormalJSON(new JSONObject(reader.getElementValue()));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        try {
            writer.startTAG("ADHOC").textNode(createNormalJSON().toString()).end();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The chart of a report: the variant (type) of a kind of chart (content), drawn from the report's cells.
     */
    protected static class ChartDefine {

        private final String chartContent;
        private final int chartType;

        private ChartDefine(String chartContent, int chartType) {
            this.chartContent = chartContent;
            this.chartType = chartType;
        }

        public String getChartContent() {
            return chartContent;
        }

        public int getChartType() {
            return chartType;
        }
    }
}
