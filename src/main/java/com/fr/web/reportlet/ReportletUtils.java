package com.fr.web.reportlet;

import com.fr.stable.Actor;

import java.util.Map;

/**
 * Helpers for reportlets.
 */
public class ReportletUtils {

    private ReportletUtils() {
    }

    /**
     * @return the reportlet of a template the server holds on its class path, shown by the actor with the parameters
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String path, Actor actor, Map parameterMap) {
        return new EmbeddedTplReportlet(path, actor, parameterMap);
    }
}
