package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.privilege.Authentication;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * A session of a template: executed once by its actor, then shown page by page.
 */
public class ReportSessionIDInfor extends SessionIDInfor implements ReportSession {

    private final TemplateWorkBook workBook;
    private final TemplateWorkBook contextBook;
    private final String bookPath;
    private final Actor actor;
    private ResultWorkBook resultWorkBook;
    private PageSetProvider pageSet;
    private float[] offset;

    public ReportSessionIDInfor(String remoteAddress, Map parameterMap, TemplateWorkBook workBook, String bookPath, Actor actor) {
        this(remoteAddress, parameterMap, workBook, null, bookPath, actor, null);
    }

    /**
     * A session for the user the authentication proves (none for null): his name is its parameter fr_username.
     *
     * @param contextBook the book the session's formulas and page read, null for the workbook itself
     */
    public ReportSessionIDInfor(String remoteAddress, Map parameterMap, TemplateWorkBook workBook, TemplateWorkBook contextBook,
                                String bookPath, Actor actor, Authentication authentication) {
        super(remoteAddress, parameterMap);
        this.workBook = workBook;
        this.contextBook = contextBook == null ? workBook : contextBook;
        this.bookPath = bookPath;
        this.actor = actor;
        if (authentication != null && authentication.isAuthenticated() && authentication.getPrincipal() != null) {
            getParameterMap4Execute().put("fr_username", authentication.getPrincipal().toString());
        }
    }

    public TemplateWorkBook getWorkBookDefine() {
        return workBook;
    }

    /**
     * @return the template the session was opened with
     */
    public TemplateWorkBook getContextBook() {
        return contextBook;
    }

    public TableDataSource getTableDataSource() {
        return contextBook;
    }

    public String getBookPath() {
        return bookPath;
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * @return the executed workbook, executed the first time it is asked for, the template's parameters that the
     * session does not give taking their defaults
     */
    public synchronized ResultWorkBook getWorkBook2Show() {
        if (resultWorkBook == null) {
            resultWorkBook = workBook.execute(getParameterMap4Execute(), actor);
        }
        return resultWorkBook;
    }

    public Report getReport2Show(int index) {
        return getWorkBook2Show().getReport(index);
    }

    public int getReportCount() {
        return getWorkBook2Show().getReportCount();
    }

    public String getReportName(int index) {
        return getWorkBook2Show().getReportName(index);
    }

    /**
     * @return the pages of all sheets of the executed workbook, on the paper of each sheet
     */
    public synchronized PageSetProvider getReportPageSet() {
        if (pageSet == null) {
            pageSet = getWorkBook2Show().generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(getWorkBook2Show()));
        }
        return pageSet;
    }

    /**
     * @param pageIndex from 0
     */
    public ReportPageProvider getReportPage(int pageIndex) {
        return getReportPageSet().getPage(pageIndex);
    }

    /**
     * @param pageIndex from 0
     * @return the page as it prints
     */
    public ReportPageProvider getPrintPreviewReportPage(int pageIndex) {
        return getReportPage(pageIndex);
    }

    /**
     * @return the pages as they print, for a print that reads them once from the first to the last
     */
    public PageSetProvider getPrintPreviewPageSet4Traversing() {
        return getReportPageSet().traverse4Export();
    }

    /**
     * @return the name of the template without its folders and extension
     */
    public String getWebTitle() {
        String title = bookPath == null ? "" : bookPath.replace('\\', '/');
        title = title.substring(title.lastIndexOf('/') + 1);
        return title.lastIndexOf('.') > 0 ? title.substring(0, title.lastIndexOf('.')) : title;
    }

    /**
     * @return a copy of the parameters the session executes with, for a log record
     */
    public Map getParameterMap4Execute4Consisent() {
        return new java.util.HashMap(getParameterMap4Execute());
    }

    /**
     * @return the offset (x, y in millimetres) a print of the session is shifted by
     */
    public float[] getoffset() {
        return offset;
    }

    public void setoffset(float[] offset) {
        this.offset = offset;
    }
}
