package com.fr.main;

import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;

import java.util.Map;

/**
 * A template workbook: executed with parameters it gives a result workbook.
 */
public interface TemplateWorkBook extends FineBook {

    ReportParameterAttr getReportParameterAttr();

    ResultWorkBook execute(Map parameters);
}
