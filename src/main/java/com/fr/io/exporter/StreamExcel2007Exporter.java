/*
 * Writes a computed report workbook to an .xlsx stream through a streaming POI workbook that keeps
 * a window of rows in memory. export builds the workbook, and innerExportReports splits each
 * report into sheet-sized tiles, each passed to innerExportReport. iterateReport then applies page
 * settings and hidden rows and columns, writes every cell through iteratorCell, and finally places
 * floating images and charts. Cells that hold formulas are gathered into two parallel lists, one
 * of cells and one of texts, which are written out in batches before new rows are created and once
 * more at the end. Cell styles and fonts are cached in the inherited hash tables, so export clears
 * them before each run.
 */
package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.cache.list.IntList;
import com.fr.file.CustomConfigManager;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POICellAction;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIRichStringAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.PaperSettingWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellWrapper;
import com.fr.io.exporter.POIWrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.XssfFontWrapper;
import com.fr.io.exporter.POIWrapper.XssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.XssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.XssfRichStringWrapper;
import com.fr.io.exporter.POIWrapper.XssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.XssfWorkbookWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * The class exports the workbook to the excel stream.
 */
public class StreamExcel2007Exporter extends AbstractExcelExporter {
    
    /**
     * Shared style for cells whose Style is null, built on first use by createXSSFCellStyle and
     * reset by export so it never outlives the workbook that created it.
     */
    private CellStyle defaultXSSFCellStyle = null;
    /**
     * Data format source read by getXSSFDataFormat; export sets it back to null before each run.
     */
    private DataFormat format = null;
    
    public StreamExcel2007Exporter() {
        // With no paper settings, PaperSettingWrapper in dealWithPageSetting gets a null list for
        // each report.
        this(null);
    }
    
    public StreamExcel2007Exporter(List<PaperSettingProvider> paperSettingList){
       // The list is indexed by report index when dealWithPageSetting builds a
       // PaperSettingWrapper, so its order must match the order of the workbook's reports.
       this.paperSettingList = paperSettingList;
    }

    @Override
    public void export(OutputStream oStream, ResultWorkBook resultWorkBook) throws Exception {
        // Delegates with ignorePW false, which exportBook receives for password handling.
        export(oStream, resultWorkBook, false);
    }

    public void export(OutputStream oStream, ResultWorkBook resultWorkBook, boolean ignorePW) throws Exception {
        // A null workbook fails at once, before any streaming workbook or temporary storage is
        // created.
        if (resultWorkBook == null) throw new Exception("Report can not be null!");
        List<Report> reportList = new ArrayList<Report>();
        // Style and font caches hold objects tied to one workbook, so they are cleared here;
        // reusing a cached style from a previous workbook in a new one would be invalid.
        defaultXSSFCellStyle = null;
        this.hssfFontHash.clear();
        this.hssfCellStyleHash.clear();
        this.format = null;
        SXSSFWorkbook wb = new SXSSFWorkbook(10000);//keep 10000 rows in memory, exceeding rows will be flushed to disk
        try {
            // The default font is set before any sheet is written, so styles created later can
            // build on it.
            setDefaultFont(new XssfWorkbookWrapper(wb));
            List<Cell> formulaCells = new ArrayList<Cell>();//单元格
            List<String> formulaTexts = new ArrayList<String>();
            // iteratorCell flushes and clears the two formula lists whenever it adds rows, so
            // after this call they hold only the formulas found since the last row batch.
            this.exportBook(resultWorkBook, new XssfWorkbookWrapper(wb), formulaCells, formulaTexts, reportList, ignorePW);
            // Writes the formulas still pending from the final batch of rows.
            dealWithFormula(formulaCells, formulaTexts);
            if (StringUtils.isNotEmpty(getPassword(resultWorkBook))) {
                // Only a log entry is written; no workbook-level password is applied, although
                // innerExportReport can still protect each sheet.
                FRContext.getLogger().error(Inter.getLocText("Excel2007-not-support-pwd"));//EXCEL2007暂不支持设置密码.
            }
            wb.write(oStream);
            oStream.flush();
        } finally {
            // dispose releases the temporary files the streaming workbook used for flushed rows,
            // and it runs even when writing fails.
            wb.dispose();
        }
    }

    private void dealWithFormula(List<Cell> cells, List<String> texts) {
        // The two lists are filled in step, so index i of texts always belongs to index i of
        // cells.
        int length = cells.size();
        for (int i = 0; i < length; i++) {
            Cell cell = cells.get(i);
            dealWithFormula(new XssfCellWrapper(cell), texts.get(i));
        }
    }

    /**
     * 此方法用于处理超过单页sheet的最大列数、行数的报表，现将其拆分成多个sheet页显示
     */
    protected void innerExportReports(ResultECReport ec, ResultWorkBook resultWorkbook, POIWorkbookAction wb, List formulaCells, List<String> formulaTexts, List<Report> reportlets, int reportIndex) {
        // The report is cut into tiles no larger than the 2007 sheet limits; the outer loop steps
        // across columns and the inner loop steps down rows.
        int maxColumnNum = ec.getColumnCount();
        int maxRowNum = ec.getRowCount();
        //sheet位置区分和反复累加初始值定义
        Point pos = new Point(0, 0);
        // cnt numbers the tiles across both loops, so the first sheet keeps the plain report name
        // and later ones get "_2", "_3" and so on. For example, a report two tiles wide and one
        // tile high gives the sheets "Sales" and "Sales_2".
        int cnt = 1;
        int columnGap = ExportConstants.MAX_COLS_2007;
        int rowGap = ExportConstants.MAX_ROWS_2007;
        while (pos.x < maxColumnNum) {
            pos.y = 0;
            while (pos.y < maxRowNum) {
                try {
                    // Each tile's size is the limit or whatever remains, whichever is smaller. For
                    // a report of R rows with R just above the row limit, the second tile holds R
                    // minus the limit rows.
                    innerExportReport(new ExcelExporterReport(ec, pos.x, pos.y, Math.min(maxColumnNum - pos.x, columnGap), Math.min(maxRowNum - pos.y, rowGap)),
                            resultWorkbook.getReportExportAttr(), resultWorkbook.getReportName(reportIndex) + (cnt == 1 ? "" : "_" + cnt),
                            (Workbook) wb.getWorkbook(), formulaCells, formulaTexts, reportIndex);
                } catch (Exception e) {
                    // A failing tile is logged and skipped, so the other tiles and reports are
                    // still exported.
                    FRContext.getLogger().error(e.getMessage());
                }
                pos.y = pos.y + rowGap;
                // The counter advances for every tile, including the first tile of each new column
                // band.
                cnt++;
            }
            pos.x = pos.x + columnGap;
        }
    }

    /*
     * Exports the report.
     */
    protected void innerExportReport(Report ec, ReportExportAttr reportExportAttr, String sheetName,
                                     Workbook wb, List formulaCells, List formulaTexts, int reportIndex) throws Exception {
        // With no export attributes, a fresh ExcelExportAttr supplies the defaults.
        ExcelExportAttr excelAttr = (reportExportAttr == null) ? new ExcelExportAttr() : reportExportAttr.getExcelExportAttr();
        Sheet sheet = wb.createSheet();
        //设置密码保护
        if (excelAttr != null &&
                StringUtils.isNotEmpty(excelAttr.getProtectedWord())) {
            // Protection is per sheet, so every tile of a report gets the same protect word.
            sheet.protectSheet(excelAttr.getProtectedWord());
        }
        // The name is set after createSheet, so it applies to the sheet just created, which is the
        // last one in the workbook.
        setSheetName(new XssfWorkbookWrapper(wb), sheetName);
        iterateReport((ElementCase) ec, sheet, wb, formulaCells, formulaTexts, excelAttr, reportIndex);
    }

    /*
     * 处理报表的页面设置.
     */
    protected void dealECReportAndBlockPageSetting(ElementCase ec, Sheet sheet, int reportIndex) {
        dealWithPageSetting((Report) ec, sheet, reportIndex);
    }

    /**
     * 行隐藏列隐藏设置.
     */
    private void dealHid(ElementCase ec, Sheet sheet, IntList hiddenRow, IntList hiddenColumn, DynamicUnitList heightList, DynamicUnitList widthList, boolean isExportHidedrow, boolean isExportHidedcolumn) {
        if (!isExportHidedrow) {
            // Walking from the end means that removing entry i does not shift the indices still to
            // be checked, which are all lower.
            for (int i = heightList.size() - 1; i >= 0; i--) {
                if (ec.getRowHeight(i).equal_zero()) {
                    // Hidden indices are recorded in the report's own numbering; dealWithHiddenCR
                    // later uses them to shift cell positions.
                    hiddenRow.add(i);
                    heightList.remove(i);
                }
            }
        }
        if (!isExportHidedcolumn) {
            for (int i = widthList.size() - 1; i >= 0; i--) {
                if (ec.getColumnWidth(i).equal_zero()) {
                    hiddenColumn.add(i);
                    widthList.remove(i);
                }
            }
        }
        // The freeze point is moved back by one for each hidden row or column before it, because
        // those are removed from the sheet. For example, a freeze at column 3 with column 1 hidden
        // becomes a freeze at column 2.
        if (ec.getReportPageAttr() != null && ec.getReportPageAttr().getFreezeColumnRow() != null) {
            ColumnRow cr = ec.getReportPageAttr().getFreezeColumnRow();//冻结单元格
            int columnnum = cr.getColumn();
            int rownum = cr.getRow();
            // Only indices below the freeze point count, since hidden columns after it do not move
            // it.
            for (int i = 0; i < cr.getColumn(); i++) {
                if (hiddenColumn.contain(i)) {
                    columnnum--;
                }
            }
            for (int i = 0; i < cr.getRow(); i++) {
                if (hiddenRow.contain(i)) {
                    rownum--;
                }
            }
            // Called only when a freeze point exists; the adjusted values count only exported rows
            // and columns.
            sheet.createFreezePane(columnnum, rownum);// 冻结单元格
        }
    }

    /**
     * 开始遍历单元格，写入到实际的单元格
     */
    @SuppressWarnings("unchecked")
    private void iterateReport(ElementCase ec, Sheet sheet, Workbook wb, List formulaCells, List<String> formulaTexts, ExcelExportAttr excelExportAttr, int reportIndex) throws Exception {
        // Page setup comes first and works on the whole report, not on single cells.
        dealECReportAndBlockPageSetting(ec, sheet, reportIndex);
        // Columns that never get an explicit width fall back to this default width.
        sheet.setDefaultColumnWidth(9);

        Iterator<CellElement> it = ec.cellIterator();
        DynamicUnitList heightList = ReportHelper.getRowHeightList(ec);
        DynamicUnitList widthList = ReportHelper.getColumnWidthList(ec);
        IntList hiddenRow = new IntList();
        IntList hiddenColumn = new IntList();
        //是否导出隐藏行,列
        boolean isExportHidedrow = (excelExportAttr == null) ? false : excelExportAttr.isExportHidedRow();
        boolean isExportHidedcolumn = (excelExportAttr == null) ? false : excelExportAttr.isExportHidedColumn();

        // dealHid removes hidden entries from heightList and widthList, so from here on those
        // lists are indexed by sheet position, not report position.
        dealHid(ec, sheet, hiddenRow, hiddenColumn, heightList, widthList, isExportHidedrow, isExportHidedcolumn);

        int max_row = -1;
        int max_column = -1;
        Row row = null;
        // All pictures from cell values and floating elements share this drawing.
        Drawing drawingPatriarch = sheet.createDrawingPatriarch();
        Drawing patriarch = null;
        // A second drawing is made only when this report has postiles; createXSSFCell uses it to
        // attach comments and needs it non-null exactly in that case.
        if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            patriarch = sheet.createDrawingPatriarch();
        }

        Calculator c = Calculator.createCalculator();
        // Prepares the calculator with the hidden-row and hidden-column data, so that formulas
        // evaluated during export see the same layout as the sheet.
        setAttr4ECReportSIL(c, hiddenRow, hiddenColumn, ec);
        iteratorCell(it, hiddenColumn, hiddenRow, max_row, max_column, isExportHidedcolumn, isExportHidedrow,
                ec, sheet, heightList, widthList, row, formulaCells, wb, excelExportAttr, reportIndex, c,
                formulaTexts, patriarch, drawingPatriarch);
        // Floating elements are placed after all cells, using the adjusted height and width lists
        // to find anchor cells.
        dealWithFloatElement(ec, drawingPatriarch, heightList, widthList, max_column, max_row, sheet, wb);
    }


    private void iteratorCell(Iterator<CellElement> it, IntList hiddenColumn, IntList hiddenRow, int max_row, int max_column, boolean isExportHidedcolumn, boolean isExportHidedrow,
                              ElementCase ec, Sheet sheet, DynamicUnitList heightList, DynamicUnitList widthList, Row row, List formulaCells, Workbook wb,
                              ExcelExportAttr excelExportAttr, int reportIndex, Calculator c, List<String> formulaTexts, Drawing patriarch, Drawing drawingPatriarch) {
        while (it.hasNext()) {
            CellElement ce = it.next();
            int col = ce.getColumn();//列位置
            int row_num = ce.getRow();//行位置
            int col_span = ce.getColumnSpan();//列跨度
            int row_span = ce.getRowSpan();//行跨度
            //处理隐藏行和隐藏列
            int[] temp = dealWithHiddenCR(row_num, row_span, hiddenRow);
            int first_row = temp[0];
            row_span = temp[1];
            temp = dealWithHiddenCR(col, col_span, hiddenColumn);
            int first_col = temp[0];
            col_span = temp[1];

            //隐藏区子数字为0表示此区域为隐藏行或隐藏列
            //隐藏区域不导出
            if (row_span <= 0 || col_span <= 0) {
                continue;
            }

            int second_col = first_col + col_span - 1;//终点列位置
            int second_row = first_row + row_span - 1;//终点行位置

            // col
            if (max_column < second_col) {
                // Column settings are applied only to columns not yet configured, from the last
                // configured one up to this cell's last column. On the first cell max_column is
                // -1, so the loop starts at 0.
                max_column = Math.max(0, max_column);
                for (int i = max_column; i <= second_col; i++) {
                    if (widthList.get(i).toFU() <= 0) {
                        // A column of zero width is hidden; when hidden columns are being exported
                        // it is shown again at its zero width.
                        sheet.setColumnHidden((short) i, isExportHidedcolumn);
                    } else {
                        // Widths are taken as pixels at 96 DPI and scaled by the configured Excel
                        // width factor before being cast to short.
                        sheet.setColumnWidth((short) i, (short) (widthList.get(i).toPixD(96) * CustomConfigManager.getInstance().getExcelAdjustWidth()));
                    }
                }
                max_column = second_col;
            }
            // row
            if (max_row < second_row) {
                // rows past the 10000 kept in memory go to disk as new ones come: the formulas of those before go first
                dealWithFormula(formulaCells, formulaTexts);
                formulaCells.clear();
                formulaTexts.clear();
                // Every row up to this cell's last row is created here, so createXSSFCell can
                // assume sheet.getRow returns an existing row.
                max_row = Math.max(0, max_row);
                for (int i = max_row; i <= second_row; i++) {
                    Row tmp = sheet.getRow(i);
                    if (tmp == null) {
                        tmp = sheet.createRow(i);
                    }
                    if (heightList.get(i).toFU() <= 0) {
                        // setZeroHeight(false) keeps a zero-height row visible when hidden rows
                        // are exported.
                        tmp.setZeroHeight(isExportHidedrow);
                    } else {
                        // Row heights are converted to points, scaled by the configured height
                        // factor and cast to short.
                        tmp.setHeight((short) (heightList.get(i).toPTValue4Scale2() * CustomConfigManager.getInstance().getExcelAdjustHeight()));
                    }
                }
                max_row = second_row;
            }

            CellPageAttr cellPageAttr = ce.getCellPageAttr();// 分页
            if (cellPageAttr != null) {
                // A break before the cell goes after the previous column and is only set when
                // first_col is greater than 1; a break after is skipped at the last column the
                // format allows.
                if (cellPageAttr.isPageBeforeColumn() && first_col > 1) {
                    sheet.setColumnBreak((short) (first_col - 1));
                }
                if (cellPageAttr.isPageAfterColumn() && second_col < ExportConstants.MAX_COLS_2007 - 1) {
                    sheet.setColumnBreak((short) second_col);
                }
                // Row breaks follow the same rule as column breaks, with first_row greater than 1
                // and the row limit as bounds.
                if (cellPageAttr.isPageBeforeRow() && first_row > 1) {
                    sheet.setRowBreak(first_row - 1);
                }
                if (cellPageAttr.isPageAfterRow() && second_row < ExportConstants.MAX_ROWS_2007 - 1) {
                    sheet.setRowBreak(second_row);
                }
            }
            CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
            if (cellGUIAttr == null) {
                // Cells without GUI attributes get the shared default, so the print checks below
                // never see null.
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            // 忽略不打印的Cell
            // 既不打印内容也不打印背景的单元格忽略读取
            if (!cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
                continue;
            }
            // 循环创建合并的Cell，然后设置Style，然后对最左上角的cell设置值
            int c_s = first_col, c_e = first_col + col_span;
            // Every cell in the merged area is created so each one carries the style, including
            // its borders and background; only the top-left cell gets the value.
            for (int cur_col = c_s; cur_col < c_e; cur_col++) {
                int r_s = first_row, r_e = first_row + row_span;
                for (int r = r_s; r < r_e; r++) {
                    Cell cell = createXSSFCell(row, sheet, r, cur_col, second_col, first_row, reportIndex, ec, patriarch);
                    //设置CellStyle和CellValue
                    if (cur_col == c_s && r == r_s && (cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground())) {
                        dealWithValue(ce, formulaCells, cell, excelExportAttr, c, formulaTexts, cellGUIAttr, wb, heightList, widthList, first_col, first_row, col_span, row_span, drawingPatriarch);
                    } else {
                        //不是合并的左上角的单元格，只设置CellStyle
                        cell.setCellStyle(createXSSFCellStyle(wb, ce.getStyle()));
                    }
                }
            }

            // 合并单元格
            if (row_span > 1 || col_span > 1) {
                // The merged region spans the same sheet rows and columns as the cells created
                // above, all worked out after hidden rows and columns were removed.
                CellRangeAddress region = new CellRangeAddress(first_row, first_row
                        + row_span - 1, (short) first_col, (short) (first_col
                        + col_span - 1));
                sheet.addMergedRegion(region);
            }
        }
    }

    private Cell createXSSFCell(Row row, Sheet sheet, int r, int c,
                                int second_col,
                                int first_row,
                                int reportIndex, ElementCase ec, Drawing postitlePatriarch) {
        // Rows were already created in iteratorCell, so getRow finds the row; the row argument is
        // used only when it already matches r.
        if ((row == null) || (row.getRowNum() != r))
            row = sheet.getRow(r);
        Cell cell = row.createCell((short) c);
        // 批注挂在首行末列的单元格上, 批注框要足够大以显示全部信息
        if (r == first_row && c == second_col
                && columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            String string = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(second_col, first_row));
            // null means no postile in the position
            if (string != null) {
                int x = second_col;
                int y = first_row;
                long width = 0, height = 0;
                // The comment box grows to the right from the cell until the summed column widths
                // pass the threshold, then takes one more column; if the threshold is never
                // passed, it reaches the report's last column.
                for (; x < ec.getColumnCount(); x++) {
                    width += ec.getColumnWidth(x).getLen();
                    if (width > 3048000L) {
                        x++;
                        break;
                    }
                }
                // The height is found the same way with row heights, starting at the cell's row.
                for (; y < ec.getRowCount(); y++) {
                    height += ec.getRowHeight(y).getLen();
                    if (height > 4572000L) {
                        y++;
                        break;
                    }
                }
                // All four offsets inside the cells are zero, so the box fills exactly from the
                // comment cell to the corner cell (x, y).
                ClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) second_col, first_row, (short) x, y);
                Comment comment = postitlePatriarch.createCellComment(anchor);
                // xssf 所有的text都用RichTextString
                XSSFRichTextString str = new XSSFRichTextString(string);
                comment.setString(str);
                comment.setAuthor("FineReport");
                cell.setCellComment(comment);
            }
        }
        return cell;
    }


    /*
     * 设置打印的纸张大小，边距，方向，页眉页脚等.
     */
    protected void dealWithPageSetting(Report ec, Sheet sheet, int reportIndex) {
        // Margins, paper size and orientation come from the per-report entry of paperSettingList
        // when PaperSettingWrapper finds one, and otherwise from the report's own settings.
        ReportSettingsProvider pageSetting = ReportUtils.getReportSettings(ec);
        PaperSettingWrapper wrapper = new PaperSettingWrapper(paperSettingList, reportIndex, pageSetting);
        dealWithAlignAndMargin(new XssfSheetWrapper(sheet), pageSetting, wrapper.getMargin());
        dealWithPrintSetUp(new XssfPrintSetupWrapper1(sheet.getPrintSetup()), wrapper.getPaperSize(), wrapper.getOrientation(), pageSetting);
        // 页眉页脚.
        if (pageSetting.getHeaderHeight().more_than_zero()) {
            XssfHeaderWrapper headerWrapper = new XssfHeaderWrapper(sheet.getHeader());
            applyReportHFHeader(ec.getHeader(0), headerWrapper);
        }
        if (pageSetting.getFooterHeight().more_than_zero()) {
            XssfFooterWrapper footerWrapper = new XssfFooterWrapper(sheet.getFooter());
            applyReportHFFooter(ec.getFooter(0), footerWrapper);
        }
    }

    /**
     * 浮动元素处理
     */
    private void dealWithFloatElement(final ElementCase ec, Drawing patriarch, final DynamicUnitList heightList, final DynamicUnitList widthList,
                                      final int max_column, final int max_row, final Sheet sheet, final Workbook wb) {
        //对于浮动单元格的处理
        Iterator<FloatElement> fIt = ec.floatIterator();
        while (fIt.hasNext()) {
            FloatElement fe = fIt.next();
            Object object = fe.getValue();
            // locateFloatElementInExcel turns the element's position into anchor cells plus
            // offsets inside them, using the lists from which hidden rows and columns were
            // removed.
            POIPictureLocation pictureLocation = locateFloatElementInExcel(fe, heightList, widthList, ec, object);
            int first_row_flt = pictureLocation.getFirst_cell_row();
            int first_col_flt = pictureLocation.getFirst_cell_col();
            int second_row_flt = pictureLocation.getSecond_cell_row();
            int second_col_flt = pictureLocation.getSecond_cell_col();
            int first_x_flt = pictureLocation.getFirst_cell_x();
            int first_y_flt = pictureLocation.getFirst_cell_y();
            int second_x_flt = pictureLocation.getSecond_cell_x();
            int second_y_flt = pictureLocation.getSecond_cell_y();
            ClientAnchor anchor = new XSSFClientAnchor(first_x_flt, first_y_flt, second_x_flt, second_y_flt, (short) first_col_flt, first_row_flt, (short) second_col_flt, second_row_flt);

            Style style = fe.getStyle();
            if (style == null) {
                style = Style.DEFAULT_STYLE;
            }
            // Images are drawn at the element's size in pixels at 96 DPI.
            int width = fe.getWidth().toPixI(96);
            int height = fe.getHeight().toPixI(96);
            //字符串和数字形式的浮动元素不导出
            if ((object instanceof String) || (object instanceof Number)) {
                continue;
            }
            //处理图片类型的文本
            else if (object instanceof Image) {
                // The image is laid out in a buffer of the element's size according to the style's
                // image layout.
                BufferedImage image = GraphHelper.createBufferedImageFromImageWithLayout((Image) object, width, height, style);
                dealWithBufferImage(object, anchor, patriarch, wb, style, width, height, image);
            } else if (object instanceof BaseChartPainter) {
                BaseChartPainter painter = (BaseChartPainter) object;
                // Charts are drawn straight to an image of the element's size at 96 DPI.
                BufferedImage image = painter.toFloatImage(width, height, 96);
                dealWithBufferImage(object, anchor, patriarch, wb, style, width, height, image);
            }
        }

    }

    @Override
    protected int getFloatLeftMax(double x) {
        // Multiplies the pixel value by 9525 and truncates; for example, 10 gives 95250.
        return (int) (9525.0 * x);
    }

    @Override
    protected int getFloatTopMax(double y) {
        // Same conversion as getFloatLeftMax, applied to the vertical offset.
        return (int) (9525.0 * y);
    }


    private void dealWithBufferImage(Object object, ClientAnchor anchor, Drawing patriarch, Workbook wb, Style style, int width, int height, BufferedImage image) {
        // Wraps the POI objects so the shared base-class picture code can place the image.
        dealWithBufferImage(object, new XssfClientAnchorWrapper(anchor), new XssfPatriarchWrapper(patriarch), style, width,
                height, image, new XssfWorkbookWrapper(wb));
    }

    private STTextAnchoringType.Enum changeVertAlignment(Style style) {
        // Alignments not covered below, including the centered one, all map to centered text
        // anchoring.
        int verticalAlignment = style.getVerticalAlignment();
        // 3: 底端对齐
        if (verticalAlignment == 3) {
            return STTextAnchoringType.B;
        }
        // 1: 顶端对齐
        if (verticalAlignment == 1) {
            return STTextAnchoringType.T;
        }
        return STTextAnchoringType.CTR;
    }


    /*
     * 对POI单元格设值.
     */
    private CellStyle setPOICellValue(Style style, Object obj, Workbook wb,
                                      Cell cell, int row_num, int col_num, int row_span, int col_span,
                                      Drawing drawingPatriarch, DynamicUnitList heightList, DynamicUnitList widthList, Calculator c, List formulaCells,
                                      boolean isExportHidedrow, boolean isExportHidedcolumn, List<String> formulaTexts) {
        Format sf = style.getFormat();

        CellStyle cellStyle = createXSSFCellStyle(wb, style);// xssf
        // checkNumberFormat may change the value according to the style's format before its type
        // is chosen below.
        obj = checkNumberFormat(sf, obj);
        // 对于数字，直接存储值，避免 Excel 程序检测到以字符存储的数字后提示相关错误信息
        if (obj instanceof Formula) {
            // Formulas are handled by dealDateFormula, which sets the cell's own style, so
            // setPOICellStyle later does not override it.
            dealDateFormula(cell, obj, wb, cellStyle, style);
        } else if (!(obj instanceof Formula)) {
            if (obj instanceof Number) {
                // Numbers are stored as numeric values, so Excel does not flag them as numbers
                // stored as text.
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                cell.setCellValue(((Number) obj).doubleValue());
            } else if (obj instanceof Boolean) {
                cell.setCellType(Cell.CELL_TYPE_BOOLEAN);
                cell.setCellValue(((Boolean) obj).booleanValue());
            } else if (obj instanceof Painter || obj instanceof Image) {
                // 如果是图形, 直接缩放大到合适的大小.
                scalePic(col_num, row_num, col_span, row_span, obj, widthList,
                        heightList, style, drawingPatriarch, wb);
            } else if (obj instanceof XSSFRichTextString) {
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue((XSSFRichTextString) obj);
            } else if (obj instanceof Date) {
                // 日期没有格式时使用默认日期格式
                cell.setCellStyle(createXSSFCellStyle(wb,
                        style.deriveFormat(style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat())));
                cell.setCellValue((Date) obj);
            } else {
                //处理特殊字符串,String,现在针对的是以=开头的特殊字符串
                evalStringCellValue(obj, sf, cell, c, formulaCells, isExportHidedrow, isExportHidedcolumn, formulaTexts);
            }
        }
        // Returned so setPOICellStyle can apply it; for Date and Formula values it is not used
        // when backgrounds are printed.
        return cellStyle;
    }

    /**
     * 针对以=开头的特殊字符串
     */
    private void evalStringCellValue(Object obj, Format sf, Cell cell, Calculator c, List formulaCells, boolean isExportHidedrow, boolean isExportHidedcolumn, List<String> formulaTexts) {
        // Text comes from the value and the style's format; a null result leaves the cell empty.
        String objTxt = Style.valueToText(obj, sf);
        if (objTxt != null) {
            if (objTxt.startsWith("=")) {
                String formulaText = objTxt.substring(1);
                // Every text starting with "=" adds a cell to formulaCells and exactly one entry
                // to formulaTexts, which keeps the two lists aligned.
                formulaCells.add(cell);
                // When hidden rows or columns are left out of the sheet, the formula is evaluated
                // here and the value stored, because its references may point at removed cells. On
                // failure or a null result the error marker is stored instead.
                if ((!isExportHidedrow || !isExportHidedcolumn) && StringUtils.isNotBlank(formulaText)) {
                    try {
                        String formulaValue = c.exStatement(null, formulaText);
                        String value = formulaValue == null ? FORMULA_ERROR : formulaValue;
                        formulaTexts.add(value);
                    } catch (Exception e) {
                        formulaTexts.add(FORMULA_ERROR);
                    }
                } else {
                    // With all hidden rows and columns exported, or with a blank formula, the
                    // formula text is stored without its leading "=".
                    formulaTexts.add(formulaText);
                }
            } else if (objTxt.length() > 0) {
                /*
                 * 当将数字格式设为 0.00的时候，希望数字被作为数字类型存储到Excel
                 */
                String s = replaceNewLineChar(objTxt);
                // Under a number format the text is stored as a number when it parses, so "3.50"
                // becomes 3.5; text that does not parse, such as "1,234", stays a string.
                if (sf instanceof NumberFormat) {
                    try {
                        double value = Double.parseDouble(s);
                        cell.setCellValue(value);
                        cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    } catch (NumberFormatException e) {
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        cell.setCellValue(s);
                    }
                } else {
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cell.setCellValue(s);
                }
            }
        }
    }

    /*
     * 处理单元格的值.
     */
    private void dealWithValue(CellElement ce, List formulaCells,
                               Cell cell, ExcelExportAttr excelExportAttr, Calculator c, List<String> formulaTexts,
                               CellGUIAttr cellGUIAttr,
                               Workbook wb,
                               DynamicUnitList heightList, DynamicUnitList widthList,
                               int first_col, int first_row,
                               int col_span,
                               int row_span, Drawing patriarch) {

        Style style = ce.getStyle();
        // A null attribute means neither hidden rows nor hidden columns are exported.
        boolean isExportHidedrow = excelExportAttr != null && excelExportAttr.isExportHidedRow();
        boolean isExportHidedcolumn = excelExportAttr != null && excelExportAttr.isExportHidedColumn();

        // The base class evaluates the cell's value and may record formulas in the two lists,
        // handing the cell to evalFormulaValue.
        Object obj = evalCellValue(ce, isExportHidedrow, isExportHidedcolumn, formulaCells, new XssfCellWrapper(cell), c, style, formulaTexts, cellGUIAttr, heightList, widthList, first_col, first_row, col_span, row_span, new XssfWorkbookWrapper(wb));

        CellStyle cellStyle = setPOICellValue(style, obj,  wb,  cell, first_row,
                first_col,   row_span,  col_span, patriarch, heightList, widthList, c, formulaCells,isExportHidedrow, isExportHidedcolumn, formulaTexts);

        // Styling runs after the value is set, because setPOICellStyle checks the cell's final
        // type and text.
        setPOICellStyle(cell, style, cellGUIAttr, obj, cellStyle, wb);
    }


    /*
     * 对POI样式设置.
     */
    protected void setPOICellStyle(Cell cell, Style style, CellGUIAttr cellGUIAttr, Object obj, CellStyle cellStyle,Workbook wb) {
        /*
         * 单元格内容以两个横杠开头时，格式应为文本而不是 Float。
         */
        if (cell.getCellType() == Cell.CELL_TYPE_STRING && cell.getStringCellValue().startsWith("--")) {
            style = style.deriveFormat(TextFormat.getInstance());
            cellStyle = createXSSFCellStyle(wb, style);
        }

        if (!cellGUIAttr.isPrintBackground()) {
            // When backgrounds are not printed, the style is rebuilt without its background,
            // whatever the value type.
            cell.setCellStyle(createXSSFCellStyle(wb, style.deriveBackground(null)));
        } else {
            // Date and Formula cells already got their own styles in setPOICellValue, so they are
            // skipped here.
            if (!((obj instanceof Date) || obj instanceof Formula)) {
                cell.setCellStyle(cellStyle);
            }
        }
    }

    /*
     * 对图片进行缩放操作.
     */
    private void scalePic(int c_s, int r_s, int c_e, int r_e, Object obj,
                          final DynamicUnitList widthList, final DynamicUnitList heightList, Style style,
                          Drawing drawingPatriarch, Workbook wb) {

        // The anchor runs from the start cell to the start plus the span in each direction.
        ClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) c_s, r_s, (short) (c_s + c_e), r_s
                + r_e);

        if (obj != null) {
            anchor.setAnchorType(0);
            // 根据数据的长宽来进行缩放.

            double width = widthList.getRangeValue(c_s, c_s + c_e).toPixI(96);
            double height = heightList.getRangeValue(r_s, r_s + r_e).toPixI(96);

            double ratio = 1.0d;
            // 2: 图片拉伸布局
            if (obj instanceof Image && style.getImageLayout() == 2) {
                int iw = ((Image) obj).getWidth(null);
                int ih = ((Image) obj).getHeight(null);

                // With stretch layout the ratio is the smaller of the image-to-area ratios. For
                // example, a 400x300 image in a 200x100 area gives min(2, 3) = 2, so the buffer is
                // drawn at 400x200 and the picture is then resized by 0.5.
                ratio = Math.min(iw / width, ih / height);
            }

            int w = (int) (width * ratio);
            int h = (int) (height * ratio);

            // One extra pixel in each direction leaves room for the edge of the content drawn at
            // the scaled size.
            BufferedImage bImage = CoreGraphHelper.createBufferedImage(w + 1, h + 1, 2);
            Graphics2D g2d = bImage.createGraphics();
            // Content is shifted by the left and top border widths and shrunk by the same amounts,
            // so it does not cover the borders.
            g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());

            Style.paintContent(g2d, obj, style, w - style.getBorderLeftWidth(), h - style.getBorderTopWidth(), 96);

            bImage.flush();
            g2d.dispose();
            try {
                Picture pic = drawingPatriarch.createPicture(anchor, loadPicture(bImage, new XssfWorkbookWrapper(wb)));
                // 图片的锚由相对单元格的界来确定：显示公式的单元格的长宽 / 图片需要占据的长宽。
                if (ratio != 1.d) {
                    // The scale is cut to two decimal places; a ratio of 3 gives 0.333, which
                    // becomes 0.33.
                    pic.resize((int) (1.d / ratio * 100) / 100.d);
                }
            } catch (IOException e) {
                // A picture that fails to load is logged and the cell is left without it.
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }


    private void dealDateFormula(Cell cell, Object obj, Workbook wb, CellStyle cellStyle, Style style) {
        cell.setCellType(Cell.CELL_TYPE_FORMULA);
        String formula = ((Formula) obj).getContent();
        // Only "=now()" and "=today()", in any case, are written as live Excel formulas, with
        // date-time and date formats; other formulas get the plain cell style and no formula text
        // here.
        if (formula.equalsIgnoreCase("=now()")) {
            cell.setCellFormula("now()");
            cell.setCellStyle(createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATETIMEFORMAT2)));
        } else if (formula.equalsIgnoreCase("=today()")) {
            cell.setCellFormula("today()");
            cell.setCellStyle(createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATEFORMAT2)));
        } else {
            cell.setCellStyle(cellStyle);
        }
    }

    /*
     * 生成对应于FR样式的XSSF样式.
     */
    private CellStyle createXSSFCellStyle(Workbook wb, Style style) {
        if (style == null) {
            // Null styles all share one lazily created style built from the default Style.
            if (defaultXSSFCellStyle == null) {
                defaultXSSFCellStyle = wb.createCellStyle();
                this.executeXSSFCellStyle(wb, defaultXSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultXSSFCellStyle;
        }

        // 调整字体大小
        Style fontStyle = adjustProperFontSize(style);

        CellStyle cellStyle = null;
        // The cache is searched by comparing each key with ComparatorUtils.equals instead of a
        // direct hash lookup.
        Enumeration elements = hssfCellStyleHash.keys();
        while (elements.hasMoreElements()) {
            Object key = elements.nextElement();
            if (ComparatorUtils.equals(fontStyle, key)) {
                cellStyle = (XSSFCellStyle) hssfCellStyleHash.get(key);
                break;
            }
        }
        if (cellStyle == null) {
            cellStyle = wb.createCellStyle();
            this.executeXSSFCellStyle(wb, cellStyle, fontStyle);
            // New styles are cached, which keeps the number of workbook styles down, since Excel
            // limits how many a file may hold.
            hssfCellStyleHash.put(fontStyle, cellStyle);
        }
        // 4: 右对齐
        if (fontStyle.getHorizontalAlignment() == 4) {
            // Indent comes from right padding for right-aligned cells and from left padding
            // otherwise; padding of 2 or less gives no indent, and 54 gives 54 / 27 = 2. It is
            // reset on every call, even on a cached style.
            cellStyle.setIndention((fontStyle.getPaddingRight() <= 2) ? (short) 0 : (short) (fontStyle.getPaddingRight() / 27));
        } else {
            cellStyle.setIndention((fontStyle.getPaddingLeft() <= 2) ? (short) 0 : (short) (fontStyle.getPaddingLeft() / 27));
        }
        return cellStyle;
    }

    /*
     * 将style的各项属性设置给XSSF样式.
     */
    private void executeXSSFCellStyle(Workbook wb, CellStyle cellStyle, Style style) {
        // Non-XSSF styles are left untouched, including by the shared base-class settings.
        if (!(cellStyle instanceof XSSFCellStyle)) {
            return;
        }
        XSSFCellStyle xssfCellStyle = (XSSFCellStyle) cellStyle;
        // The shared settings are applied first; the border colors and fills below then override
        // what applies only to XSSF.
        executeCellStyle(new XssfWorkbookWrapper(wb), new XssfCellStyleWrapper(cellStyle), style);

        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
        xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));
        // 背景色
        Background background = style.getBackground();
        if (background != null) {
            if (background instanceof ColorBackground) {
                ColorBackground cb = (ColorBackground) background;
                // A solid color fills both foreground and background with the same color.
                xssfCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
                xssfCellStyle.setFillForegroundColor(new XSSFColor(cb.getColor()));
                xssfCellStyle.setFillBackgroundColor(new XSSFColor(cb.getColor()));
            } else if (background instanceof PatternBackground) {
                PatternBackground pb = (PatternBackground) background;
                // Pattern backgrounds keep their own foreground and background colors with a fixed
                // pattern code.
                xssfCellStyle.setFillPattern((short) 16);
                xssfCellStyle.setFillBackgroundColor(new XSSFColor(pb.getBackground()));
                xssfCellStyle.setFillForegroundColor(new XSSFColor(pb.getForeground()));
            }
        }
    }

    protected short getRotation(Style style) {
        int rotation = style.getRotation();
        // poi不支持大于90度的旋转，故而变通一下
        if (rotation > 90 ||
                rotation < -90) {
            rotation = 0;
        }
        // poi不支持小于0的角度
        if (rotation < 0) {
            rotation = 90 - rotation;
        }

        return (short) rotation;
    }

    @Override
    protected POIFontAction createFont(POIWorkbookAction wrapper, Font res_font) {
        return new XssfFontWrapper(createFont((Workbook) wrapper.getWorkbook(), res_font));
    }

    /*
     * 根据res_font，设置生成的XSSFFont的属性.
     */
    private org.apache.poi.ss.usermodel.Font createFont(Workbook wb, Font res_font) {
        // No font is created for a null input, and the wrapper in createFont then holds null.
        if (res_font == null) {
            return null;
        }

        org.apache.poi.ss.usermodel.Font sfont = this.createSimpleXSSFFont(wb, new JavaFontAdapter(res_font), res_font.getName());
        if (!(sfont instanceof XSSFFont)) {
            // Non-XSSF fonts are returned with only the simple settings applied.
            return sfont;
        }
        XSSFFont xfont = (XSSFFont) sfont;

        if (res_font instanceof FRFont) {
            FRFont frFont = (FRFont) res_font;
			/*
			 * 设置文字颜色.
			 */
            Color fontColor = frFont.getForeground();

            // The color is compared by reference, so only the Color.BLACK constant itself keeps
            // the default color, and any other black Color object is set explicitly.
            if (fontColor != Color.BLACK) {
                xfont.setColor(new XSSFColor(fontColor));
            }
            //Rich Text与字体disposition表示上下标等
            createComplexFont4FR(frFont, new XssfFontWrapper(sfont));
        }
        return sfont;
    }

    private DataFormat getXSSFDataFormat(Workbook wb) {
        // Returns the field when set and otherwise asks the workbook for its data format.
        return format == null ? wb.createDataFormat() : format;
    }

    protected short getFormat(POIWorkbookAction wrapper, String format) {
        // Turns a format pattern into the workbook's format index for use in cell styles.
        return getXSSFDataFormat((Workbook) wrapper.getWorkbook()).getFormat(format);
    }

    /*
     * XSSF 单元格的字体，当前样式.
     */
    private org.apache.poi.ss.usermodel.Font createSimpleXSSFFont(Workbook wb, FontAdapter javafont, String fontName) {
        // The base class fills a new XSSF font wrapper from the workbook and the adapted font, and
        // the raw POI font is taken back out of it.
        return (org.apache.poi.ss.usermodel.Font) createSimpleFont(new XssfWorkbookWrapper(wb), javafont, new XssfFontWrapper(), fontName).getFont();
    }


    @Override
    protected POIRichStringAction<XSSFRichTextString> initRichString(String rt) {
        // Rich text built by the base class is stored as XSSF rich text, which setPOICellValue
        // writes directly to the cell.
        return new XssfRichStringWrapper(new XSSFRichTextString(rt));
    }

    @Override
    protected Object evalFormulaValue(Object obj, boolean isExportHidedRow, boolean isExportHidedColumn, List formulaCells, POICellAction action, Calculator c, List formulaTexts) {
        // The wrapped cell is unwrapped so formula cells are recorded as raw POI cells, the same
        // type dealWithFormula wraps again.
        return evalCellFormula(obj, isExportHidedRow, isExportHidedColumn, formulaCells, (Cell) action.getCell(), c, formulaTexts);
    }

    private Object evalCellFormula(Object obj, boolean isExportHidedRow, boolean isExportHidedColumn, List formulaCells, Cell cell, Calculator c, List<String> formulaTexts) {
        Formula formula = (Formula) obj;
        // 公式如果结果中导出, 就加入到列表中
        if (formula.isReserveInResult() && obj instanceof ResultFormula) {
            String content = formula.getContent();
            // Evaluation is needed when hidden rows or hidden columns are left out of the sheet,
            // since references could point at removed cells.
            boolean needCal = !isExportHidedRow || !isExportHidedColumn;
            String formulaStatement = dealWithSumFormula(content, obj, formula, needCal);
            // A null statement from dealWithSumFormula means no Excel formula is written and
            // nothing is added to either list.
            if (formulaStatement != null) {
                if (formulaStatement.startsWith("=")) {
                    formulaStatement = formulaStatement.substring(1);
                }
                // The cell and its text are added together to keep the two lists aligned, with the
                // same rule as evalStringCellValue: a computed value or error marker when
                // evaluating, otherwise the statement without "=".
                formulaCells.add(cell);
                if (needCal && StringUtils.isNotBlank(formulaStatement)) {
                    try {
                        String formulaValue = c.exStatement(null, formulaStatement);
                        String value = formulaValue == null ? FORMULA_ERROR : formulaValue;
                        formulaTexts.add(value);
                    } catch (Exception e) {
                        formulaTexts.add(FORMULA_ERROR);
                    }
                } else {
                    formulaTexts.add(formulaStatement);
                }
            }
        } else {
            // 这里不需要对此公式对应的单元格设置null值, poi会自动处理
            obj = formula.getResult();
        }
        return obj;
    }
}
