package com.fr.report.module;

import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.TemplateReportlet;

/**
 * Makes the weblets of the engine.
 */
public class EngineModuleFactory {

    private EngineModuleFactory() {
    }

    /**
     * @return the reportlet of a template of the reportlets folder
     */
    public static Reportlet generateReportlet(String reportletPath) {
        return new TemplateReportlet(reportletPath);
    }
}
