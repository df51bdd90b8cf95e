package com.fr.adhoc.report.core;

import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.json.JSONObject;

/**
 * A column an ad-hoc report sums up: {"name": column, "function": "sum", "count", "average", "max" or "min"}.
 */
public class ADHOCSummaryColumn extends SimpleADHOCColumn {

    private static final String[] NAMES = {"sum", "count", "average", "max", "min"};
    private static final Class[] FUNCTIONS = {SumFunction.class, CountFunction.class, AverageFunction.class,
            MaxFunction.class, MinFunction.class};

    private String functionName = NAMES[0];
    private DataFunction function = new SumFunction();

    public DataFunction getFunction() {
        return function;
    }

    /**
     * @return the name of the function, as the spec writes it
     */
    public String getFunctionName() {
        return functionName;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        String name = jo.optString("function", NAMES[0]);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                functionName = NAMES[i];
                function = (DataFunction) FUNCTIONS[i].newInstance();
            }
        }
    }

    public JSONObject createJSON() throws Exception {
        return super.createJSON().put("function", functionName);
    }
}
