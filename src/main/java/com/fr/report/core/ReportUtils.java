package com.fr.report.core;

import com.fr.general.Background;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the settings of reports.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * @return the settings of the report, the default settings when it has none
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        ReportSettingsProvider settings = report == null ? null : report.getReportSettings();
        return settings == null ? new ReportSettings() : settings;
    }

    /**
     * @return the width of the paper as it lies (a landscape paper is as wide as it is high upright)
     */
    public static UNIT getPaperWidth(PaperSettingProvider paperSetting) {
        return paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? paperSetting.getPaperSize().getHeight() : paperSetting.getPaperSize().getWidth();
    }

    public static UNIT getPaperHeight(PaperSettingProvider paperSetting) {
        return paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? paperSetting.getPaperSize().getWidth() : paperSetting.getPaperSize().getHeight();
    }

    /**
     * @return the paper of each sheet of the book, in order
     */
    public static List getPaperSettingListFromWorkBook(FineBook book) {
        List list = new ArrayList();
        for (int i = 0; i < book.getReportCount(); i++) {
            list.add(getReportSettings(book.getReport(i)).getPaperSetting());
        }
        return list;
    }

    /**
     * @return the background of the browser window behind the book's pages: its web attributes give none
     */
    public static Background getBrowserBackgroundFromWorkBook(TemplateWorkBook book) {
        return null;
    }
}
