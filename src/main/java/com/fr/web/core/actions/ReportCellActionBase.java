/*
 * Base for commands that edit report cells directly in a write session, then recalculate them or
 * render them again. modifyCellElementValue parses a workbook sent by the client and copies its
 * cell values into the session's result workbook through the subclass's saveCellElement. It
 * returns the edited cell, which calculateCell then recalculates. calculateCell sends back JSON
 * for each dependent cell in a report the client has loaded, including extra entries for merged
 * cells whose first row or column is hidden. readContent writes a report pane, after first
 * restoring any stashed edits. present computes and returns the display value of a single cell.
 */
package com.fr.web.core.actions;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.MultiFileEditor;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.performance.PerformanceManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.execute.DependencyRef;
import com.fr.report.core.impl.ShrinkToFitReport;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.FRFile;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 直接编辑单元格的基类。
 */
public abstract class ReportCellActionBase extends ReportWebHelper {

    /**
     * 修改单元格
     *
     * @return 目标单元格
     * @throws Exception
     */
    protected CellElement modifyCellElementValue(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, String content) throws Exception {
        // The request content is a serialized workbook, read as UTF-8 into a scratch WorkBook.
        // Only its cells are used, as the source of values to copy.
        ByteArrayInputStream src = new ByteArrayInputStream(content.getBytes("UTF-8"));
        WorkBook srcEnv = new WorkBook();
        srcEnv.readStream(src);
        // The session's result workbook is the target that the values are copied into.
        ResultWorkBook resultWorkBook = sessionIDInfor.getWorkBook2Show();

        String str_row = WebUtils.getHTTPRequestParameter(req, "editrow");
        CellElement editCE = null;
        // Without an editrow parameter no single cell is being edited, and null is returned;
        // calculateCell then stops at its null check.
        if (str_row != null) {
            String reportName = WebUtils.getHTTPRequestParameter(req, "editReportIndex");
            ECReport report = null;
            // Scans every report without breaking early, so if several reports share the name, the
            // last match wins.
            for (int i = 0; i < srcEnv.getReportCount(); i++) {
                if (ComparatorUtils.equals(reportName, srcEnv.getReportName(i))) {
                    report = (ECReport) srcEnv.getReport(i);
                }
            }

            int row_ = Integer.parseInt(str_row);
            int col

                    = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "editcol"));
            // getCellElement takes the column first, then the row.
            editCE = report.getCellElement(col, row_);
        }

        // 复制单元格值期间暂时关闭性能记录
        boolean isRecord = PerformanceManager.getRecorderManager().isEnabled();
        // Recording is switched off for this thread only while values are copied. The finally
        // block restores the earlier flag even if the copy throws.
        PerformanceManager.getRecorderManager().setThreadEnabled(false);
        try {
            transferCellValues(srcEnv, resultWorkBook);
        } finally {
            PerformanceManager.getRecorderManager().setThreadEnabled(isRecord);
        }
        return editCE;
    }

    private void transferCellValues(WorkBook srcEnv, ResultWorkBook resultWorkBook) {
        for (int i = 0, len = srcEnv.getReportCount(); i < len; i++) {
            ECReport sourceReport = (ECReport) srcEnv.getReport(i);
            // Each source report's name is parsed as an integer index into the result workbook, so
            // a source report named "2" writes into result report 2. A non-numeric name throws
            // NumberFormatException.
            Report targetReport = resultWorkBook.getReport(Integer.valueOf(srcEnv.getReportName(i)));
            Iterator cellIterator = sourceReport.cellIterator();
            CellElement sourceCell =null;
            while (cellIterator.hasNext()) {
                sourceCell = (CellElement) cellIterator.next();
                // The subclass places the source cell into the target report and returns the cell
                // that receives the converted value below.
                CellElement desCE = saveCellElement(targetReport, sourceCell);
                Object value = sourceCell.getValue();
                if (value instanceof Attachment) {
                    Attachment attachment = (Attachment)value;
                    // A multi-file editor cell expects an FArray, so the single attachment is
                    // wrapped in one. Any other cell gets an FRFile built from the attachment's
                    // type, file name and bytes.
                    if(desCE instanceof WidgetAttrElem && ((WidgetAttrElem)desCE).getWidget() instanceof MultiFileEditor){
                        FArray frArray = new FArray();
                        frArray.add(attachment);
                        value = frArray;
                    } else {
                        value = new FRFile(attachment.getType(),attachment.getFilename(),attachment.getBytes());
                    }
                } else if (value instanceof Decrypt) {
                    Decrypt decrypt = (Decrypt) value;
                    // A Decrypt value is replaced by the result of Decrypt.decrypt applied to its
                    // stored password fields before it is set on the cell.
                    value = Decrypt.decrypt(decrypt.getOriginalPassword(), decrypt.getPwd());
                }
                desCE.setValue(value);
            }
            // Shrink-to-fit runs once per report, after all of its cells are updated, so the
            // fitted size reflects the new values.
            if(targetReport instanceof ShrinkToFitReport) {
                ((ShrinkToFitReport)targetReport).shrinkTOFit();
            }
        }
    }

    /**
     * 读取显示内容
     *
     * @param req
     */
    protected void readContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // An expired or unknown session ID is reported through the error handler, and nothing else
        // is written.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String cutStr = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
        int reportPageIndex = WebUtils.receivePageNumber(req);

        // 有分页参数但取不到页码时, 默认第一页
        if (cutStr != null && reportPageIndex == 0) {
            reportPageIndex = 1;
        }
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        ECReport ecBook = (ECReport) sessionIDInfor.getReport2Show(reportIndex);
        //restore stash data
        Object stashDataObject = sessionIDInfor.getAttribute("stash_data");
        // stash_data holds a JSON array string with one object per report index. After this
        // report's entry is applied, that slot is replaced by {} so the stash is restored only
        // once, while the other reports' slots are kept. Any failure here is logged and does not
        // stop the pane from being written.
        if (stashDataObject != null) {
            try {
                JSONArray o = new JSONArray(Utils.objectToString(stashDataObject));
                restoreStashData(o, ecBook, reportIndex);
                o.put(reportIndex, new JSONObject());
                sessionIDInfor.setAttribute("stash_data", String.valueOf(o));
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        // Opens the web-write log declaration with the book path, execution parameters and the
        // subclass's record type. The finally block below always closes it, even when writing
        // fails.
        FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(), getDeclareRecordType());
        ReportWebAttr webAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        boolean viewAtLeft = isWriteViewAtLeft(webAttr);
        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            this.writeECPane(
                    req, writer, ecBook, reportIndex, cutStr, reportPageIndex,
                    new ReportRepositoryDeal(req, sessionIDInfor, 96),
                    viewAtLeft);
            writer.flush();
            writer.close();

        } catch (Exception err) {
            // Errors raised while writing are rethrown wrapped as log-packed exceptions.
            throw FRLogManager.createLogPackedException(err);

        } finally {
            FRLogManager.declareWebWriteEnd();
        }
    }

    public boolean isWriteViewAtLeft(ReportWebAttr webAttr) throws Exception {
        // Falls back in order: the given attributes, then the global ReportWebAttr, then a default
        // of true when neither exists.
        if (webAttr == null) {
           webAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        if (webAttr == null) {
           return true;
        }
        
        //获得ReportWebAttr中的webWrite
        WebWrite webWrite = webAttr.getWebWrite();
        // If the chosen attributes carry no WebWrite, the global attributes' WebWrite is used; if
        // that is missing too, the view stays at the left (true).
        if (webWrite == null) {
            ReportWebAttr globalAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            webWrite = globalAttr == null ? null : globalAttr.getWebWrite();
        }
        return webWrite == null ? true : webWrite.isViewAtLeft();
    }

    /**
     * 获得声明类型
     *
     * @return 声明类型
     */
    protected abstract DeclareRecordType getDeclareRecordType();

    /**
     * 植入处理
     *
     * @return 返回
     */
    protected abstract CellElement saveCellElement(Report targetEnv, CellElement source);


    /**
     * 单单元格计算
     *
     * @param sessionIDInfor 会话信息
     * @param editCE         要编辑的单元格
     * @param req            网络请求
     * @param res            网络回复
     */
    @SuppressWarnings("deprecation")
    protected void calculateCell(ReportSessionIDInfor sessionIDInfor, CellElement editCE, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // On success the body is {"success":true,"array":[...]}; on an exception it is
        // {"error":message}.
        PrintWriter writer = WebUtils.createPrintWriter(res);

        try {
            FineBook book = sessionIDInfor.getWorkBook2Show();

            String reportIdxStr = WebUtils.getHTTPRequestParameter(req, "editReportIndex");
            int reportIdx = Utils.string2Number(reportIdxStr).intValue();
            // A negative editReportIndex or a missing edited cell ends the call without writing
            // any response body.
            if (reportIdx < 0) {
                return;
            }
            if (editCE == null) {
                return;
            }
            JSONArray loadjsonarray = new JSONArray(WebUtils.getHTTPRequestParameter(req, "loadidxs"));
            // Marks the reports the client has loaded with 1. For example, loadidxs "[0,2]" with
            // three reports gives {1,0,1}, so only changes in reports 0 and 2 are returned.
            int[] loadidx = new int[book.getReportCount()];
            for (int i = 0, len = loadjsonarray.length(); i < len; i++) {
                loadidx[loadjsonarray.getInt(i)] = 1;
            }
            JSONArray resultArray = new JSONArray();
            recalculateCells(req, sessionIDInfor, editCE, book, reportIdx, resultArray, loadidx);

            JSONObject responseObj = new JSONObject();
            responseObj.put("success", true);
            responseObj.put("array", resultArray);
            responseObj.write(writer);

        } catch (Exception err) {
            FRContext.getLogger().error(err.getMessage(), err);
            JSONObject responseObj = new JSONObject();
            responseObj.put("error", err.getMessage());
            responseObj.write(writer);
        }
        writer.flush();
        writer.close();
    }


    private void recalculateCells(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor,
                                  CellElement editCE,
                                  FineBook book, int reportIdx, JSONArray array,
                                  int[] loadidx) {
        try {
            // Recalculates the edited cell, placed at its column and row with its current value,
            // using the session's execution parameters. The returned list holds the dependent
            // cells affected by the change; null means there is nothing to send.
            List referenceList = ((CalculatableReport) book.getReport(reportIdx)).
                    recalculateCertainCell(ColumnRow.valueOf(editCE.getColumn(), editCE.getRow()),
                            editCE.getValue(), sessionIDInfor.getParameterMap4Execute());
            if (referenceList == null) {
                return;
            }
            Calculator cal = prepareCalPresent4Recal(sessionIDInfor);
            for (int i = 0, len = referenceList.size(); i < len; i++) {
                DependencyRef referencePointer = (DependencyRef) referenceList.get(i);
                // Cells in reports the client has not loaded are skipped.
                if (loadidx[referencePointer.getReportIndex()] == 1) {
                    JSONObject json = new JSONObject();
                    CellElement ce = referencePointer.getCellElement();
                    json.put("idx", referencePointer.getReportIndex());
                    json.put("col", ce.getColumn());
                    json.put("row", ce.getRow());

                    Object v = referencePointer.getCellElement().getValue();
                    // A formula's computed result is sent instead of the formula. An image result
                    // becomes a base64 PNG data URL under cv.src, and every other value goes
                    // through object2JSONable.
                    if (v instanceof ResultFormula) {
                        v = ((ResultFormula) v).getResult();
                        if (v instanceof Image) {
                            Image image = (Image) v;
                            json.put("cv", new JSONObject().put("src", "data:image/png;base64," + Base64.encode(image, "png")));
                        }
                    }
                    if (!json.has("cv")) {
                        json.put("cv", WebUtils.object2JSONable(v));
                    }
                    // The present and hyperlink hooks may add to the JSON; both do nothing in this
                    // class.
                    doPresent4Recal(json, cal, book, referencePointer, ce, v);
                    doHyperlink4Recal(json, book, referencePointer, ce, new ReportRepositoryDeal(req, sessionIDInfor));
                    // The span copies are added to the array before the cell's own entry, which is
                    // put on the next line.
                    appendRecalcResult(referencePointer, sessionIDInfor, ce, array, json);
                    array.put(json);
                }
            }
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    private void appendRecalcResult(DependencyRef referencePointer, ReportSessionIDInfor sessionIDInfor, CellElement ce, JSONArray array, JSONObject json) {
        // Looks up the write report that the dependent cell belongs to, which is needed for its
        // row heights and column widths. Span errors are only logged, so the cell's own entry is
        // still sent.
        WriteECReport writeECReport = (WriteECReport) ((WriteWorkBook) (sessionIDInfor.getWorkBook2Show())).getWriteReport(referencePointer.getReportIndex());
        try {
            addRowSpanChange(ce, writeECReport, array, json);
            addColumnSpanChange(ce, writeECReport, array, json);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    private void addColumnSpanChange(CellElement ce, WriteECReport writeECReport, JSONArray array, JSONObject json) throws Exception {
        // For a merged cell whose first column has zero width, this finds the first column after
        // it with nonzero width. If that column still lies inside the span, a copy of the entry is
        // sent with col moved to it.
        if (ce.getColumnSpan() > 1 && writeECReport.getColumnWidth(ce.getColumn()).equal_zero()){
            int actualColumn = ce.getColumn() + 1;
            while (writeECReport.getColumnWidth(actualColumn).equal_zero()) {
                actualColumn++;
            }
            if (ce.getColumn() + ce.getColumnSpan() > actualColumn) {
                addSpanChange(array, json, "col", actualColumn);
            }
        }
    }

    private void addRowSpanChange(CellElement ce, WriteECReport writeECReport, JSONArray array, JSONObject json) throws Exception {
        // Example: a cell at row 3 with row span 3 covers rows 3 to 5. If rows 3 and 4 have zero
        // height, actualRow becomes 5, and since 3+3=6>5, a copy with row 5 is added so the value
        // shows in a visible row.
        if (ce.getRowSpan() > 1 && writeECReport.getRowHeight(ce.getRow()).equal_zero()){
            int actualRow = ce.getRow() + 1;
            while (writeECReport.getRowHeight(actualRow).equal_zero()) {
                actualRow++;
            }
            if (ce.getRow() + ce.getRowSpan() > actualRow) {
                addSpanChange(array, json, "row", actualRow);
            }
        }
    }

    private void addSpanChange(JSONArray array, JSONObject json, String rowOrCol, int value) throws Exception {
        // Copies the entry by serializing and reparsing it, so changing row or col does not alter
        // the original JSON.
        JSONObject newJSON = new JSONObject(json.toString());
        newJSON.put(rowOrCol, value);
        array.put(newJSON);
    }

    // 子类可覆盖, 提供重算时present计算用的Calculator
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
        // Returning null means the present hook gets no calculator unless a subclass overrides
        // this.
        return null;
    }

    /**
     * Hook for adding the present result of a recalculated cell to its JSON; it does nothing here.
     */
    protected void doPresent4Recal(JSONObject json, Calculator cal, FineBook workBook, DependencyRef referencePointer, CellElement ce, Object v) throws Exception {
    }

    /**
     * Hook for adding hyperlink data of a recalculated cell to its JSON; it does nothing here.
     */
    protected void doHyperlink4Recal(JSONObject json, FineBook workBook, DependencyRef referencePointer, CellElement ce, ReportRepositoryDeal reportRepositoryDeal) throws Exception {
    }

    /**
     * 进行present计算
     *
     * @param sessionIDInfor 会话信息
     * @param req            网络请求
     * @param res            网络回复
     */
    protected static void present(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Reads rptIdx, col, row and value from the request. Positions that fail the check,
        // missing cells and cells without a present all end with an empty response.
        WriteWorkBook workBook = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();

        String reportIdxStr = WebUtils.getHTTPRequestParameter(req, "rptIdx");
        int reportIdx = Utils.string2Number(reportIdxStr).intValue();
        String columnStr = WebUtils.getHTTPRequestParameter(req, "col");
        int col = Utils.string2Number(columnStr).intValue();
        String rowStr = WebUtils.getHTTPRequestParameter(req, "row");
        int row = Utils.string2Number(rowStr).intValue();


        if (isInvalidPosition(reportIdx, col, row, workBook)) return;

        WriteECReport report = workBook.getWriteReport(reportIdx);
        WriteCellElement c = report.getWriteCellElement(col, row);
        if (c == null) {
            return;
        }

        Present present = c.getPresent();
        if (present == null) {
            return;
        }

        String valueStr = WebUtils.getHTTPRequestParameter(req, "value");
        // The value arrives as JSON text and is decoded before the present runs.
        Object v = BaseUtils.jsonDecode(valueStr);

        // The calculator is given the report, cell-value name lookup, the context book as table
        // data source and the cell's own position. Formulas inside the present are evaluated
        // against these.
        Calculator cal = Calculator.createCalculator();
        cal.setAttribute(Report.class, report);
        cal.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        cal.setAttribute(TableDataSource.class, sessionIDInfor.getContextBook());
        cal.setAttribute(ColumnRow.class, ColumnRow.valueOf(col, row));
        Object presentResult = present.present(v, cal);
        // The present result is stored on the cell before it is converted for the response.
        c.setPresentValue(presentResult);

        Object payLoad = toPresentableValue(c, report, presentResult);
        // A null payload writes nothing to the response.
        if (payLoad != null) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(BaseUtils.jsonEncode(payLoad));
            writer.flush();
            writer.close();
        }
    }

    private static boolean isInvalidPosition(int reportIdx, int col, int row, WriteWorkBook workBook) {
        // Only the lower bounds of col and row are checked here. An out-of-range cell surfaces as
        // a null from getWriteCellElement instead.
        return reportIdx < 0 || workBook.getReportCount() <= reportIdx || col < 0 || row < 0;
    }

    private static Object toPresentableValue(WriteCellElement c, WriteECReport report, Object value) {
        // Images and painters are rendered to the full area of the merged cell. Heights of rows
        // row to row+rowSpan-1 are summed in FU, and likewise the column widths; both are
        // converted to pixels with the same 96 used for rendering. The image is then registered,
        // and its config is returned in place of the raw value.
        if (value instanceof Image || value instanceof Painter) {
            long height = 0;
            for (int i = c.getRow(), end = c.getRowSpan() + c.getRow(); i < end; i++) {
                height += report.getRowHeight(i).toFU();
            }
            long width = 0;
            for (int i = c.getColumn(), end = c.getColumnSpan() + c.getColumn(); i < end; i++) {
                width += report.getColumnWidth(i).toFU();
            }
            Image image = CellUtils.value2Image(value, 96, c.getStyle(), FU.getInstance(width).toPixI(96),
                    FU.getInstance(height).toPixI(96));
            value = ImageResourceRegistry.getInstance().add(image).toConfig();
        }
        return value;
    }

    private void restoreStashData(JSONArray stashDataArray, ECReport report, int reportIndex) {
        // Stash data applies only to write reports; other report types are left untouched.
        if (!(report instanceof WriteECReport)) {
            return;
        }
        try {
            // A report index past the end of the stash array means nothing was stashed for this
            // report.
            if (reportIndex > stashDataArray.length() - 1) {
                return;
            }
            JSONObject stashDataObj = stashDataArray.getJSONObject(reportIndex);
            // An empty object means no stash, which is also the state readContent leaves after a
            // restore. A non-empty one must contain cvs, irs, drs and rs, or
            // getJSONObject/getJSONArray throws.
            if (stashDataObj.length() > 0) {
                JSONObject cvsObj = stashDataObj.getJSONObject("cvs");
                JSONArray irsArr = stashDataObj.getJSONArray("irs");
                JSONArray drsArr = stashDataObj.getJSONArray("drs");
                JSONArray rsArr = stashDataObj.getJSONArray("rs");

                ((WriteECReport) report).importStashData(cvsObj, rsArr, irsArr, drsArr);
            }
        } catch (Exception e) {
            // Failures are rethrown unchecked, and readContent catches and logs them.
            throw new RuntimeException(e);
        }
    }
}
