package com.fr.main;

import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.web.attr.ReportWebAttr;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * A template workbook: executed with parameters it gives a result workbook.
 */
public interface TemplateWorkBook extends FineBook {

    ReportParameterAttr getReportParameterAttr();

    /**
     * @return how the template's pages look in the browser, null when it does not say
     */
    ReportWebAttr getReportWebAttr();

    ResultWorkBook execute(Map parameters);

    /**
     * @return the template executed with the parameters, in the actor's way
     */
    ResultWorkBook execute(Map parameters, Actor actor);
}
