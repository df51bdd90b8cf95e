package com.fr.web.reportlet;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.request.ReportletRequest;

import java.util.List;

/**
 * Several templates opened by one request: reportlets=[{"reportlet": path, name: value...}, ...].
 */
public class MultiTemplateReportlet {

    private MultiTemplateReportlet() {
    }

    /**
     * Reads the templates the request's reportlets name: each template (.cpt) into the reports, with its parameters
     * (its reportlet among them), any other file (a form) into the other paths.
     *
     * @param bookPath the template of the session the request comes from
     */
    public static void createReportsFromReportlets(String bookPath, List reportList, List otherReportPathList,
                                                   List reportParamMapList, ReportletRequest request) {
        JSONArray reportlets = new JSONArray(Utils.objectToString(request.getParameter("reportlets")));
        for (int i = 0; i < reportlets.length(); i++) {
            JSONObject reportlet = reportlets.getJSONObject(i);
            String path = reportlet.getString("reportlet");
            if (!path.endsWith(".cpt")) {
                otherReportPathList.add(path);
                continue;
            }
            reportList.add(path);
            reportParamMapList.add(reportlet.toMap());
        }
    }
}
