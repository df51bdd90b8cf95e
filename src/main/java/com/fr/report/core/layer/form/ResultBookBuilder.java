package com.fr.report.core.layer.form;

import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultECReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gathers the executed element cases of a form, by their place in the form, into a book whose reports are named
 * by their widgets.
 */
public class ResultBookBuilder {

    private final FormProvider provider;
    private final Map parameterMap;
    List results;

    public ResultBookBuilder(FormProvider provider, Map parameterMap, int count) {
        this.provider = provider;
        this.parameterMap = parameterMap;
        this.results = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            results.add(null);
        }
    }

    public void setResult(int index, Object result) {
        results.set(index, result);
    }

    public ResultWorkBook build() {
        PageRWorkBook book = new PageRWorkBook(null, parameterMap);
        ElementCaseEditor[] editors = provider.getElementCases();
        for (int i = 0; i < results.size(); i++) {
            book.addReport(editors[i].getWidgetName(), (ResultECReport) results.get(i));
        }
        return book;
    }
}
