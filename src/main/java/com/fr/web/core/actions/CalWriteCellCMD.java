/*
 * Recalculates a fill-in (write) report cell for a session: after checking the session, it may
 * apply a submitted report XML to a cell element, then calls the inherited calculateCell. The
 * other methods override ReportCellActionBase hooks. saveCellElement keeps a write cell and its
 * original value, and prepareCalPresent4Recal builds the calculator used to present values.
 * doPresent4Recal and doHyperlink4Recal add "pv" and "hy" entries to a cell's JSON result. The
 * background, miscellaneous, record-type, cell-writer and frozen-cell hooks do nothing or return
 * null here.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.execute.DependencyRef;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CalWriteCellCMD extends ReportCellActionBase implements ActionCMD {

    public String getCMD() {
        return "cal_write_cell";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // A null lookup means the session has expired, so an error is reported and the method
        // returns without calculating anything.
        ReportSessionIDInfor idInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (idInfor == null) {
            ErrorHandlerHelper.getErrorHandler().
                    error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String latestReportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
        //过来一个报表的xml
        CellElement cellElement = null;
        // Only a non-empty reportXML parameter changes a cell; otherwise cellElement stays null
        // and calculateCell receives null.
        if (StringUtils.isNotEmpty(latestReportXML)) {
            cellElement = modifyCellElementValue(idInfor, req, latestReportXML);
        }

        calculateCell(idInfor, cellElement, req, res);
    }

    /**
     * 写入单元格原始值
     */
    @Override
    protected CellElement saveCellElement(Report report, CellElement ce) {
        // The cast throws ClassCastException when the report is not a WriteECReport.
        WriteECReport wr = (WriteECReport) report;//一定是写入报表，否则抛出异常
        WriteCellElement wce = wr.getWriteCellElement(ce.getColumn(), ce.getRow());
        // When no write cell exists at that column and row, a new one is created at the same
        // position and added to the report, so the return value is never null.
        if (wce == null) {
            wce = new DefaultWriteCellElement(ce.getColumn(), ce.getRow());
            wr.addCellElement(wce, false);
        }
        // Keeps the first value seen as the original, because oriValue is set only while it still
        // holds the Constants.INIT_NULL sentinel. Example: value 5 with oriValue INIT_NULL gives
        // oriValue 5; if the value later becomes 8 and is saved again, oriValue stays 5.
        if (wce.getOriValue() == Constants.INIT_NULL) {
            wce.setOriValue(wce.getValue());
        }
        return wce;
    }

    /**
     * 什么也不做
     */
    @Override
    protected void miscellaneous(Tag td, Repository reportRepository) {

    }

    @Override
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor idInfor) {
        // The calculator gets the session's context book as its TableDataSource and a
        // SimpleCellValueNameSpace, so formulas can resolve cell values.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(TableDataSource.class, idInfor.getContextBook());
        c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        return c;
    }

    /**
     * 填报报表不做单元格格式
     */
    @Override
    protected void decorateBackgroundTag(Tag td) {

    }

    @Override
    protected void doPresent4Recal(JSONObject jo, Calculator c, FineBook book,
                                   DependencyRef ref, CellElement ce, Object value) throws Exception {
        WriteCellElement wce = (WriteCellElement) ce;
        // Only cells with a present get a "pv" entry. The report at ref's index and the cell's
        // ColumnRow are set on the calculator first, so the present is evaluated in the context of
        // that cell's report and position.
        if (wce.getPresent() != null) {
            c.setAttribute(Report.class, book.getReport(ref.getReportIndex()));
            c.setAttribute(ColumnRow.class, ColumnRow.valueOf(wce.getColumn(), wce.getRow()));
            jo.put("pv", WebUtils.object2JSONable(wce.getPresent().present(value, c)));
        }
    }

    /**
     * 输出单元格的超链接, 移动端为JSON数组, 否则为js调用
     */
    @Override
    protected void doHyperlink4Recal(JSONObject jo, FineBook book, DependencyRef ref, CellElement ce, ReportRepositoryDeal t) throws Exception {
        // A cell without a hyperlink group gets no "hy" key at all.
        if (ce.getNameHyperlinkGroup() == null) {
            return;
        }

        // A mobile device gets a JSON array. A null t or a non-mobile device gets a JavaScript
        // call string that passes the event, the link content and true.
        if (t != null && t.getDevice().isMobile()) {
            jo.put("hy", BaseUtils.createJSONArray4Mobile(ce.getNameHyperlinkGroup(), t));
        } else {
            jo.put("hy",
                    "FR.doHyperlink(event||window.event, "
                            + BaseUtils.writeJSLinkContent(ce.getNameHyperlinkGroup(), t)
                            + ", true)");
        }
    }

    /**
     * 获取单元格对应的录入记录类型
     *
     * @return 录入记录类型
     */
    @Override
    protected DeclareRecordType getDeclareRecordType(){
        return null;
    }

    /**
     * 创建单元格标签
     *
     * @param repo repo
     * @param ri   row index
     * @param r    report
     * @return cell writer
     */
    @Override
    protected CellHtmlWriter createCellWriter(Repository repo, int ri, Report r) {
        return null;
    }

    /**
     * 获取冻结单元格
     *
     * @param report report
     * @return column row
     */
    @Override
    protected ColumnRow getFrozenColumnRow(Report report) {
        return null;
    }
}
