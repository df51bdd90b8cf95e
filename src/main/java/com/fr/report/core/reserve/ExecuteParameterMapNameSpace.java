package com.fr.report.core.reserve;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.script.NameSpace;

import java.util.Map;

/**
 * The parameters a report is executed with.
 */
public class ExecuteParameterMapNameSpace {

    private ExecuteParameterMapNameSpace() {
    }

    public static NameSpace create(Map parameterMap) {
        return ParameterMapNameSpace.create(parameterMap);
    }
}
