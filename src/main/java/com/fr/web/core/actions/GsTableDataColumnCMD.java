/*
 * Lists the columns of a named server data set as a JSON array of {"text": column name, "value":
 * column index} objects for command "gs_tabledata_column", without needing a session.
 */
package com.fr.web.core.actions;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据集的列
 */
public class GsTableDataColumnCMD extends ActionNoSessionCMD {
    public GsTableDataColumnCMD() {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");

        TableData table = DatasourceManager.getInstance().getTableData(name);
        JSONArray ja = new JSONArray();
        // An unknown name gives a null table and therefore a null model, so count is 0 and "[]" is
        // written.
        DataModel dm = table == null ? null : table.createDataModel(null);
        try {
            int count = dm != null ? dm.getColumnCount() : 0;

            // For example, columns id and title produce
            // [{"text":"id","value":0},{"text":"title","value":1}].
            for (int r = 0; r < count; r++) {
                String value = dm.getColumnName(r);
                JSONObject jo = new JSONObject()
                    .put("text", value)
                    .put("value", r);

                ja.put(jo);
            }
        } finally {
            // The finally block releases the model even when reading a column name throws; the
            // null check covers unknown names.
            if(dm!=null) {
                dm.release();
            }
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(ja.toString());
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "gs_tabledata_column";
    }

}
