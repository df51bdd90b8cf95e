package com.fr.web.core;

import com.fr.main.parameter.ReportParameterAttr;

/**
 * Helpers for the pages of reports.
 */
public class ReportWebUtils {

    private ReportWebUtils() {
    }

    /**
     * @return whether the report's page shows its parameter pane: the template has one
     */
    public static boolean isShowParameterPanel(ReportRepositoryDeal repository) {
        ReportParameterAttr attr = ((ReportSessionIDInfor) repository.getSessionIDInfor()).getWorkBookDefine().getReportParameterAttr();
        return attr != null && attr.getParameterUI() != null;
    }
}
