package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.Condition;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;

/**
 * An ad-hoc report: put together in the browser from the columns of a server data set (its view), described by a
 * JSON spec {"type": 0 simple, 1 crossed, "title", "subtitle", "viewname": a data set of datasource.xml,
 * "summarycolumns": [{"name", "function"}], …}, and made into a workbook that the report view shows.
 */
public abstract class NormalADHOCReport implements Cloneable {

    private String title;
    private String subtitle;
    private String viewName;
    private ADHOCSummaryColumn[] summaryColumns = new ADHOCSummaryColumn[0];

    /**
     * @return the report of the spec's type
     */
    public static NormalADHOCReport createReport(JSONObject jo) throws Exception {
        NormalADHOCReport report = jo.optInt("type", SimpleADHOCReport.TYPE) == SimpleADHOCReport.TYPE
                ? new SimpleADHOCReport() : null;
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

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject().put("title", title).put("subtitle", subtitle).put("viewname", viewName);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < summaryColumns.length; i++) {
            ja.put(summaryColumns[i].createJSON());
        }
        return jo.put("summarycolumns", ja);
    }

    public void parseJSON(JSONObject jo) throws Exception {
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
    }
}
