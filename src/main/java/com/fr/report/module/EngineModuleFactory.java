package com.fr.report.module;

import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.TemplateReportlet;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the weblets of the engine.
 */
public class EngineModuleFactory {

    private static final List<ReportletGenerator> GENERATORS = new ArrayList<ReportletGenerator>();
    private static final List<TemplateWorkBookSearch> SEARCHES = new ArrayList<TemplateWorkBookSearch>();

    private EngineModuleFactory() {
    }

    /**
     * @return the reportlet of a template of the reportlets folder
     */
    public static Reportlet generateReportlet(String reportletPath) {
        return new TemplateReportlet(reportletPath);
    }

    public static synchronized void registerReportletGenerator(ReportletGenerator generator) {
        if (!GENERATORS.contains(generator)) {
            GENERATORS.add(generator);
        }
    }

    public static synchronized void registerTemplateWorkBookSearch(TemplateWorkBookSearch search) {
        if (!SEARCHES.contains(search)) {
            SEARCHES.add(search);
        }
    }
}
