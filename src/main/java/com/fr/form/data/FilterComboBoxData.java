package com.fr.form.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The choices of a combo box: the items ({value, text}) of getJSONData whose text holds the typed filter, from
 * startIndex on, at most limitIndex of them (all when 0), written as a JSON array.
 */
public abstract class FilterComboBoxData {

    protected abstract JSONArray getJSONData();

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String filter = getFilter(WebUtils.getHTTPRequestParameter(req, "filter"));
        int start = WebUtils.getHTTPRequestIntParameter(req, "startIndex", 0);
        int limit = WebUtils.getHTTPRequestIntParameter(req, "limitIndex", 0);
        JSONArray data = getJSONData();
        JSONArray result = new JSONArray();
        for (int i = 0, matched = 0; i < data.length() && (limit == 0 || result.length() < limit); i++) {
            JSONObject item = data.getJSONObject(i);
            if ((filter == null || item.optString("text").toUpperCase().contains(filter.toUpperCase())) && matched++ >= start) {
                result.put(item);
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result.toString());
        writer.flush();
        writer.close();
    }

    /**
     * @return the text the items are filtered by, null for all
     */
    protected String getFilter(String typed) {
        return typed;
    }
}
