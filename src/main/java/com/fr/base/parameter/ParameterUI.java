package com.fr.base.parameter;

import com.fr.json.JSONObject;
import com.fr.web.core.ReportRepositoryDeal;

/**
 * The pane that asks for the parameters of a report.
 */
public interface ParameterUI {

    /**
     * Puts the pane's widgets for a mobile client into the JSON.
     */
    void executeMobileParaWidgets(ReportRepositoryDeal repository, JSONObject jo) throws Exception;
}
