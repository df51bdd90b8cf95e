package com.fr.web.core.actions;

import com.fr.base.Parameter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The parameters of a report's session, as its page shows them.
 */
public class ParameterJsonBuilder {

    private ParameterJsonBuilder() {
    }

    /**
     * @param all whether the session's other parameters (those of its request) come too
     * @return [{name, value}]: the parameters the template declares, then the others, with the session's values
     */
    public static JSONArray build(Repository repository, boolean all) {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
        Map values = infor.getParameterMap4Execute();
        Set names = new LinkedHashSet();
        Parameter[] declared = ((WorkBook) infor.getWorkBookDefine()).getParameters();
        for (int i = 0; i < declared.length; i++) {
            names.add(declared[i].getName());
        }
        if (all) {
            names.addAll(values.keySet());
        }
        JSONArray parameters = new JSONArray();
        for (Object name : names) {
            parameters.put(new JSONObject().put("name", name).put("value", values.get(name)));
        }
        return parameters;
    }
}
