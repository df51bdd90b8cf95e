package com.fr.form;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;

/**
 * An executed element case of a form, which the session keeps by the name of its widget.
 */
public interface FormElementCaseResultProvider {

    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * @return the executed element case cut into pages of the paper
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);
}
