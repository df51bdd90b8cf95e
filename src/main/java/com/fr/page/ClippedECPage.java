/*
 * Presents one printed page cut from a computed report grid. The page is the cross product of a
 * set of source row ranges and a set of source column ranges, each an FT with inclusive from and
 * exclusive to. Page rows and columns are numbered by joining those ranges end to end, and two
 * index lists map each page index back to a source index for sizes. Cell iteration walks row
 * ranges, then rows, then column ranges, clipping each source cell to the current range, placing
 * it at page coordinates and resolving its value, including page formulas evaluated by a
 * calculator with a page namespace. Pixel work uses the shared resolution field, which the
 * pixel-list getters overwrite, so those getters set the scale that later clipping and image
 * rendering use.
 */
package com.fr.page;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.cache.list.IntList;
import com.fr.data.DataUtils;
import com.fr.data.TableDataSource;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.stable.ReportPageAttr;
import com.fr.parser.ColumnRowRangeInPage;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.formula.RangeHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FCloneable;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.output.Outlet;
import com.fr.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Counts, sizes and iterators here all work in page indices; source indices appear only inside the
 * index lists, the line arrays and the clipping code.
 */
public class ClippedECPage extends ClippedPage implements ElementGetter, Serializable, FCloneable {

    //xml标签名称
    protected static final String XML_TAG = "ClippedPage";
    /**
     * Supplies the workbook parameters, table data source and report settings used by the
     * calculator and the minimum-width pass.
     */
    protected ResultReport source_report; // 结果报表（分页）.
    /**
     * Source grid the page is cut from; every range in the two line arrays indexes into it.
     */
    protected ResultElementCase source_element_case; // 结果格子数组.
    /**
     * Column ranges of the page in source coordinates, in page order; from is inclusive and to is
     * exclusive.
     */
    private FT[] column_line_array; // 页面的列数组.
    /**
     * Row ranges of the page in source coordinates, in page order, with the same bounds rule as
     * the columns.
     */
    private FT[] row_line_array; // 页面的行数组.
    /**
     * Maps each page row to its source row; built once, and its size is the page row count.
     */
    private IntList row_height_index_list = null;//行高索引值
    /**
     * Maps each page column to its source column; built once, and its size is the page column
     * count.
     */
    private IntList column_width_index_list = null;//列宽索引值


    //这两个是原始的引用，不要修改其中的任何值.
    private DynamicPixList columnWidthList;
    /**
     * Pixel sizes of the whole source grid; page lists are built by picking entries through the
     * index lists, and float and cell clipping read pixel offsets from them directly.
     */
    private DynamicPixList rowHeightList;

    /**
     * Minimum pixel width per source column, null until output runs with a non-empty web path.
     */
    private int[] minColWidths;

    /**
     * When null, the web page size falls back to the content size and every margin is zero.
     */
    private PaperSettingProvider paperSetting;

    //通用空迭代器.
    private static Iterator emptyIterator = new Iterator() {
        public void remove() {
        }

        public Object next() {
            return null;
        }

        public boolean hasNext() {
            return false;
        }
    };

    /**
     * Constructor
     */
    public ClippedECPage() {
        // Leaves the line arrays, index lists and pixel lists null; XMLClippedReportPage and
        // EmptyClippedReportPage use this constructor and replace the methods that read those
        // fields.
        super(UNIT.ZERO, UNIT.ZERO, 0, 0);
    }

    /**
     * 创建结果分页.
     *
     */
    public ClippedECPage(ResultReport report
            , ResultElementCase element_case
            , int totalCount
            , PaperSettingProvider paperSetting
            , FT[] row_line_array
            , FT[] column_line_array
            , int firstPageNumber
            , int currentPageNumber) {

        // Delegates with zero x and y offsets.
        this(report, element_case, totalCount, paperSetting, row_line_array, column_line_array, UNIT.ZERO, UNIT.ZERO, firstPageNumber, currentPageNumber);
    }

    /**
     * 创建结果分页.
     * @param report 结果报表
     * @param element_case 结果格子数组
     * @param totalCount 总页数
     * @param paperSetting 纸张设置
     * @param row_line_array 行分页
     * @param column_line_array 列分页
     * @param offset_x
     * @param offset_y
     */
    public ClippedECPage(ResultReport report
            , ResultElementCase element_case
            , int totalCount
            , PaperSettingProvider paperSetting
            , FT[] row_line_array
            , FT[] column_line_array
            , UNIT offset_x
            , UNIT offset_y
            , int firstPageNumber
            , int currentPageNumber) {

        super(offset_x, offset_y, firstPageNumber, currentPageNumber);

        this.source_report = report;
        this.source_element_case = element_case;
        // totalPageNumber is inherited and feeds the $$totalPage_number variable of the page
        // namespace.
        this.totalPageNumber = totalCount;
        this.row_line_array = row_line_array;
        this.column_line_array = column_line_array;
        this.paperSetting = paperSetting;

        // Whole-grid lists are converted once; lookups take a resolution argument, so the same
        // lists serve any output scale.
        columnWidthList = ReportHelper.getColumnWidthList(source_element_case).toDynamicPixList();
        rowHeightList = ReportHelper.getRowHeightList(source_element_case).toDynamicPixList();
        // Built eagerly so the counts and size getters work right after construction.
        initRowHeightArray();
        initColumnWidthArray();
    }

    /**
     * 取实际宽度
     */
    public UNIT getActualWidth() {
        // Sums the FU widths of the page columns only, so floats sticking out past the cells are
        // ignored; getContentWidth includes them.
        UNIT ret = UNIT.ZERO;
        for (int i = 0; i < getColumnCount(); i++) {
            ret = ret.add(getColumnWidth(i));
        }
        return ret;
    }

    /**
     * 取实际高度
     */
    public UNIT getActualHeight() {
        // Sums the FU heights of the page rows only, ignoring floats below the last row.
        UNIT ret = UNIT.ZERO;
        for (int i = 0; i < getRowCount(); i++) {
            ret = ret.add(getRowHeight(i));
        }
        return ret;
    }

    private void initColumnWidthArray() {
        // Flattens the column ranges: ranges [0,3) and [10,12) give 0,1,2,10,11, so page column 3
        // reads source column 10. The null check keeps the first result on repeated calls.
        if (column_width_index_list == null) {
            column_width_index_list = new IntList();
            for (int i = 0; i < column_line_array.length; i++) {
                FT ft = column_line_array[i];
                for (int j = ft.from; j < ft.to; j++) {
                    column_width_index_list.add(j);
                }
            }
        }
    }

    private void initRowHeightArray() {
        // Same flattening for rows; a range whose from equals its to adds nothing.
        if (row_height_index_list == null) {
            row_height_index_list = new IntList();
            for (int i = 0; i < row_line_array.length; i++) {
                FT ft = row_line_array[i];
                for (int j = ft.from; j < ft.to; j++) {
                    row_height_index_list.add(j);
                }
            }
        }
    }

    /**
     *返回ElementCase的Intersect范围内的cell的迭代器.
     */
    private Iterator cellIterator(Rectangle rect) {

        // The rectangle is in source cells; returned cells keep their source positions and spans
        // and are clipped afterwards by intersectCell.
        return source_element_case.intersect(rect.x, rect.y, rect.width, rect.height);
    }

    public void paintPage(PagePainterProvider painHolder, Graphics2D g2d, int resolution) {

        // These calls also store resolution on the page, so clipping and rendering done while
        // preparing cells and floats use the same scale as the size lists.
        DynamicNumberList columnWidthList = getColumnWidthDynamicPixList(resolution);
        DynamicNumberList rowHeightList = getRowHeightDynamicPixList(resolution);
        // Offsets are converted at the same resolution as the size lists so positions line up.
        int offx = getOffsetX().toPixI(resolution);
        int offy = getOffsetY().toPixI(resolution);

        // Cells and floats get the same size lists and offsets so their positions agree.
        painHolder.prepareCell(this, columnWidthList, rowHeightList, offx, offy);
        painHolder.prepareFloat(this, columnWidthList, rowHeightList, offx, offy);
    }

    /**
     * 取得最小列宽
     */
    public int[] getMinColWidths() {
        return minColWidths;
    }

    /**
     * 输出
     */
    public <T> T output(Outlet<T> outlet, T outWriter,  Repository repository, String webPath) throws Exception {

        // Minimum widths are computed only for web output; otherwise minColWidths keeps its
        // earlier value, which may be null.
        if (StringUtils.isNotEmpty(webPath)) {
            executeMinColumnWidth();
        }
        return outlet.clippedPageOutput(this, outWriter, webPath);
    }

    private void executeMinColumnWidth() {
        // With no source grid, minColWidths is left as it was.
        if (source_element_case == null) {
            return;
        }
        // One slot per source column, not per page column, each starting at zero.
        int columnCount = source_element_case.getColumnCount();
        int defaultW = 0;
        IntList intList = new IntList(columnCount);
        for (int i = 0, len = columnCount; i < len; i++) {
            intList.add(defaultW);
        }

        DynamicUnitList rh = ReportHelper.getRowHeightList(source_element_case);
        DynamicUnitList cw = ReportHelper.getColumnWidthList(source_element_case);
        Iterator cei = source_element_case.cellIterator();
        // The report shrink mode decides, per cell, whether the preferred width may exceed the
        // actual width.
        int shrinkMode = ReportUtils.getReportSettings(source_report).getShrinkToFitMode();
        while (cei.hasNext()) {
            iteratorEachCell((CellElement) cei.next(), intList, rh, cw, shrinkMode);
        }
        minColWidths = intList.toArray();
    }

    /**
     * Raises the minimum of the cell's first column to the cell's needed pixel width divided
     * evenly by its column span. Example: a cell spanning two columns whose capped width is 150
     * pixels raises its first column to 75 if that is larger; the second column is not touched
     * here.
     */
    private void iteratorEachCell(CellElement ce, IntList intList, DynamicUnitList rh, DynamicUnitList cw, int shrinkToFitMode) {
        int col = ce.getColumn();
        int colEnd = ce.getColumn() + ce.getColumnSpan();
        int col_from = ce.getColumn();

        int row = ce.getRow();
        int colSpan = ce.getColumnSpan();
        int rowSpan = ce.getRowSpan();

        // Actual FU size of the cell summed over its spanned columns and rows; a cell whose
        // columns have zero total width contributes nothing.
        long width = cw.getRangeValue(col, colEnd).toFU();
        long height = rh.getRangeValue(row, row + rowSpan).toFU();
        if (width == 0) {
            return;
        }
        CellGUIAttr cellAttr = ce.getCellGUIAttr();
        // A missing GUI attribute is replaced by a default one so needFitWidth can still be asked.
        cellAttr = cellAttr == null ? new CellGUIAttr() : cellAttr;

        long preferwidth = PaintUtils.getPreferredWidth(ce, PT.valueOfFU(height)).toFU();
        // The preferred width, computed for the cell's real height, is capped at the actual width
        // unless the cell needs its width fitted under the shrink mode, in which case the full
        // preferred width is kept.
        long realwidth = preferwidth > width && !cellAttr.needFitWidth(shrinkToFitMode) ? width : preferwidth;

        // Converted with the page's current resolution field, so the result depends on the last
        // pixel-list call.
        int realPixWidth = FU.getInstance(realwidth).toPixI(resolution);
        intList.set(col_from, Math.max(intList.get(col_from), realPixWidth / colSpan));
    }


    /**
     * 得到该分页所在的页的格子计算相关的页面设置.
     *
     */
    public ReportPageAttrProvider getReportPageAttr() {

        return source_element_case.getReportPageAttr();
    }

    /**
     * 取得某列的宽度.
     */
    public FU getColumnWidth(int column) {

        // Maps the page column to its source column before reading the FU width from the source
        // grid.
        return source_element_case.getColumnWidth(column_width_index_list.get(column));
    }

    /**
     * 取得某行的高度.
     */
    public FU getRowHeight(int row) {

        // Maps the page row to its source row before reading the FU height from the source grid.
        return source_element_case.getRowHeight(row_height_index_list.get(row));
    }

    /**
     * 得到列宽迭代器
     * @param resolution
     * @return DynamicNumberList 列宽迭代器
     * @see com.fr.base.DynamicNumberList
     */
    public DynamicNumberList getColumnWidthDynamicPixList(int resolution) {
        // Side effect: this becomes the page resolution used by later clipping, float iteration,
        // web page sizing and minimum widths.
        this.resolution = resolution;
        return getColumnWidthDynamicPixList();
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        // Builds a fresh list sized to the page column count, picking each source pixel width
        // through the index list at the current resolution.
        int size = column_width_index_list.size();
        DynamicNumberList newDynamicNumberList = new DynamicNumberList(0, size);
        for (int i = 0; i < size; i++) {
            newDynamicNumberList.set(i, columnWidthList.get(
                    column_width_index_list.get(i), resolution));
        }
        return newDynamicNumberList;
    }

    /**
     * 设置列宽迭代器
     * @param columnWidthDynamicPixList 列宽迭代器
     */
    public void setColumnWidthDynamicPixList(DynamicPixList columnWidthDynamicPixList) {
        // Replaces the whole-grid list; later page lists, float clipping and broken-cell sizes
        // read the new one.
        this.columnWidthList = columnWidthDynamicPixList;
    }

    /**
     * 取得行高迭代器
     * @param resolution g2d分辨率
     * @return 行高迭代器
     */
    public DynamicNumberList getRowHeightDynamicPixList(int resolution) {
        this.resolution = resolution;
        return getRowHeightDynamicPixList();
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        // Builds the row index list if it is absent; it needs row_line_array to be set.
        if (row_height_index_list == null) {
            initRowHeightArray();
        }
        int size = row_height_index_list.size();
        DynamicNumberList newDynamicNumberList = new DynamicNumberList(0, size);
        for (int i = 0; i < size; i++) {
            // With no whole-grid row list, entries are left as the new list created them.
            if (rowHeightList != null) {
                newDynamicNumberList.set(i, rowHeightList.get(
                        row_height_index_list.get(i), resolution));
            }
        }
        return newDynamicNumberList;
    }

    /**
     * 设置行高迭代器
     * @param rowHeightDynamicPixList 行高迭代器
     */
    public void setRowHeightDynamicPixList(DynamicPixList rowHeightDynamicPixList) {
        this.rowHeightList = rowHeightDynamicPixList;
    }

    /**
     * 返回CellElement的迭代器.
     * 每次返回的是一个新的ClippedCellElement对象.
     */
    public Iterator cellIterator() {

        // Each call starts a fresh traversal with its own calculator, statement cache and
        // merged-cell record.
        return new PageCellIterator();
    }

    /**
     * 取得取得列数组大小.
     */
    public int getColumnCount() {

        // Total length of all column ranges.
        return column_width_index_list.size();
    }

    /**
     * 获得RowIterator.
     */
    public Iterator getRow(int row) {

        // The row is a page row index; the iterator yields only that row's cells across all column
        // ranges.
        return new PageRowIterator(row);
    }

    public int getRowCount() {

        return row_height_index_list.size();
    }

    /**
     * 返回当前分页内浮动元素的迭代器.
     */
    public Iterator floatIterator() {

        // Each call starts a new pass over every float of the source grid.
        return new PageFloatIterator();
    }

    /**
     * Paper width at the current resolution when paper settings exist; otherwise the content width
     * at 96 pixels per inch.
     */
    public int getWebPageWidth() {
        if (paperSetting != null) {
            return ReportUtils.getPaperWidth(paperSetting).toPixI(resolution);
        }
        return getContentWidth();
    }

    /**
     * 取得内容宽度, 包括超出格子范围的浮动元素.
     */
    public int getContentWidth() {
        // At least one pixel even with no columns; each float then widens it to its left offset in
        // the page plus its width plus one pixel, truncated. Example: left 100.4 and width 50 give
        // 151.
        int width = Math.max(ReportHelper.createColumnWidthList(this).getRangeValueFromZero(getColumnCount()).toPixI(96), 1);
        Iterator it = floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            width = Math.max(width, (int) (fe.getLeftDistance_inClippedPage().toPixF(96) + (fe.getWidth().toPixF(96) + 1.0F)));
        }
        return width;
    }

    public int getWebPageHeight() {
        if (paperSetting != null) {
            return ReportUtils.getPaperHeight(paperSetting).toPixI(resolution);
        }
        return getContentHeight();
    }

    /**
     * 取得内容高度, 包括超出格子范围的浮动元素.
     */
    public int getContentHeight() {
        // Same rule vertically: at least one pixel, widened by each float's top offset in the page
        // plus its height plus one.
        int height = Math.max(ReportHelper.createRowHeightList(this).getRangeValueFromZero(getRowCount()).toPixI(96), 1);
        Iterator it = floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            height = Math.max(height, (int) (fe.getTopDistance_inClippedPage().toPixF(96) + (fe.getHeight().toPixF(96) + 1.0F)));
        }
        return height;
    }

    public UNIT getMarginTop() {
        if (paperSetting != null) {
            // Margins come straight from the paper settings, with no unit conversion.
            return paperSetting.getMargin().getTop();
        }
        return UNIT.ZERO;
    }

    public UNIT getMarginLeft() {
        if (paperSetting != null) {
            return paperSetting.getMargin().getLeft();
        }
        return UNIT.ZERO;
    }

    public UNIT getMarginBottom() {
        if (paperSetting != null) {
            return paperSetting.getMargin().getBottom();
        }
        return UNIT.ZERO;
    }

    public UNIT getMarginRight() {
        if (paperSetting != null) {
            return paperSetting.getMargin().getRight();
        }
        return UNIT.ZERO;
    }

    /**
     * 大概实现思想如下：
     * 遍历form列分页，再逐条遍历form行分页。在每个分页内对浮动元素进行intersectFloatElement，返回相交的浮动元素，设置当前页浮动元素
     */
    private class PageFloatIterator implements Iterator {

        /**
         * Walks every float element of the source grid.
         */
        private Iterator current_it;

        private FloatElement next = null;

        /**
         * Snapshot of the page resolution at construction, so later changes to the page field
         * don't affect this pass.
         */
        private int resolution;

        private PageFloatIterator() {

            resolution = ClippedECPage.this.resolution;
            current_it = source_element_case.floatIterator();

            // Prefetches so hasNext is only a null check.
            findNext();
        }

        public boolean hasNext() {

            return next != null;
        }

        public Object next() {

            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }

            FloatElement ret = next;
            findNext();
            return ret;
        }

        public void remove() {

            throw new UnsupportedOperationException();
        }

        /**
         * 查找下一个cell.
         */
        private void findNext() {

            // Each source float is tested against column ranges in order and, within each, row
            // ranges in order; the first range whose pixel rectangle it overlaps produces the page
            // element and the remaining ranges are not tried, so each source float yields at most
            // one page element.
            while (current_it.hasNext()) {

                Point offsetPoint = new Point(0, 0);
                FloatElement floatElement = (FloatElement) current_it.next();
                
                for (int ci = 0; ci < column_line_array.length; ci++) {

                    FT column_ft = column_line_array[ci];

                    for (int ri = 0; ri < row_line_array.length; ri++) {

                        FT row_ft = row_line_array[ri];

                        //pageCellRecPlusOffset. 保证在ElementCase中原始坐标.区分于即将分页的elementCase逻辑坐标
                        Rectangle pageCellRecPlusOffset = new Rectangle(column_ft.from, row_ft.from, column_ft.to - column_ft.from, row_ft.to - row_ft.from);

                        // The range's pixel rectangle in source space: x and y are the summed
                        // widths and heights before the range start, width and height the summed
                        // sizes across it. Example: 20-pixel columns and range [3,5) give x 60 and
                        // width 40.
                        FloatElement clipedFloatElement = intersectFloatElement(
                                floatElement,
                                pageCellRecPlusOffset,
                                new Rectangle(
                                        columnWidthList.getRangeValueFromZero(pageCellRecPlusOffset.x, resolution),
                                        rowHeightList.getRangeValueFromZero(pageCellRecPlusOffset.y, resolution),
                                        columnWidthList.getRangeValue(pageCellRecPlusOffset.x, pageCellRecPlusOffset.x + pageCellRecPlusOffset.width, resolution),
                                        rowHeightList.getRangeValue(pageCellRecPlusOffset.y, pageCellRecPlusOffset.y + pageCellRecPlusOffset.height, resolution)
                                ), offsetPoint,
                                columnWidthList,
                                rowHeightList
                        );
                        if (clipedFloatElement != null) {
                            next = clipedFloatElement;
                            return;
                        }
                        offsetPoint.y += row_ft.to - row_ft.from;
                    }
                    offsetPoint.y = 0;
                    offsetPoint.x += column_ft.to - column_ft.from;
                }
            }

            // Source floats exhausted; hasNext now reports false.
            next = null;
        }

        /**
         * 当前浮动元素与分页区域相交
         *
         * @param floatElement
         * @param pageCellRecPlusOffset
         * @param pageRectInPage
         * @param offsetPoint           当前格子分页元素插入新的分页的坐标.
         * @return 返回相交的当前页的浮动元素.
         */
        private FloatElement intersectFloatElement(FloatElement floatElement, Rectangle pageCellRecPlusOffset, Rectangle pageRectInPage, Point offsetPoint, DynamicPixList widthDLPixList, DynamicPixList heightDLPixList) {

            // Float bounds in source pixels at this iterator's resolution.
            Rectangle floatRectangle =
                    new Rectangle(floatElement.getLeftDistance().toPixI(resolution), floatElement.getTopDistance().toPixI(resolution), floatElement.getWidth().toPixI(resolution), floatElement.getHeight().toPixI(resolution));

            Rectangle intersectRectangle = pageRectInPage.intersection(floatRectangle);

            // No overlap, including edges that only touch, means the float is not on this range.
            if (intersectRectangle.width <= 0 || intersectRectangle.height <= 0) {
                return null;
            }

            try {
                // The derived copy gets the overlap rectangle, still in source pixels, converted
                // back to FU.
                floatElement = floatElement.deriveFloatElement(FU.valueOfPix(intersectRectangle.x, resolution), FU.valueOfPix(intersectRectangle.y, resolution), FU.valueOfPix(intersectRectangle.width, resolution), FU.valueOfPix(intersectRectangle.height, resolution));

                // A float that starts above the range top and reaches into it gets a one-FU top
                // distance in the clipped page; the next check does the same for a float cut on
                // its left.
                if (floatRectangle.y < pageRectInPage.y && floatRectangle.y + floatRectangle.height > pageRectInPage.y) {
                    floatElement.setTopDistance_inClippedPage(FU.getInstance(1));
                }

                if (floatRectangle.x < pageRectInPage.x && floatRectangle.x + floatRectangle.width > pageRectInPage.x) {
                    floatElement.setLeftDistance_inClippedPage(FU.getInstance(1));
                }
            } catch (CloneNotSupportedException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
                floatElement.setLeftDistance(FU.valueOfPix(intersectRectangle.x, resolution));
                floatElement.setTopDistance(FU.valueOfPix(intersectRectangle.y, resolution));
                floatElement.setWidth(FU.valueOfPix(intersectRectangle.width, resolution));
                floatElement.setHeight(FU.valueOfPix(intersectRectangle.height, resolution));
            }
            return floatElement;
        }

    }

    /**
     * Yields the cells of one page row by finding the row range that holds it and walking the
     * column ranges for that row only.
     */
    private class PageRowIterator extends RPCellIterator {

        /**
         * Stays -1 when the requested row lies past the last range, and then nothing is returned.
         */
        private int current_ri = -1;

        /**
         * Row offset inside the located range.
         */
        private int row_offset = -1;

        private PageRowIterator(int row) {

            offsetColumnRow = new Point(0, initial_row_of_offset_columnrow(row));

            findNext();
        }

        /**
         * 根据传进来的row 初始化当前的row行分页的位置及偏移量和X轴偏移量.
         */
        protected int initial_row_of_offset_columnrow(int row) {

            // Subtracts range heights until one is taller than what is left. Example: ranges
            // [0,10) and [20,25) with row 12: 12 is not under 10, leaving 2; 2 is under 5, so
            // range 1 with offset 2 is chosen and 10, the page row where that range starts,
            // becomes the y origin.
            int leftRowOffset = row;
            for (int ri = 0; ri < row_line_array.length; ri++) {

                FT row_ft = row_line_array[ri];

                int row_ft_height = row_ft.to - row_ft.from;
                if (row_ft_height > leftRowOffset) {
                    current_ri = ri;
                    row_offset = leftRowOffset;
                    break;
                }
                leftRowOffset -= row_ft_height;
            }
            // When no range is found, the result is the total page row count.
            return row - leftRowOffset;
        }

        /**
         * 得到cell元素后进行合并.
         */
        protected void findNext() {

            if (current_ri == -1) {
                return;
            }

            FT row_ft = row_line_array[current_ri];
            // False means every column range is done for this row, so iteration ends.
            if (iterate_columns_by_row(row_ft, row_offset)) {
                return;
            }
            next = null;
        }

        /**
         * Checked by dealMergeRec: a cut cell that also overlaps a column range before the current
         * one is dropped from this row's result.
         */
        protected boolean isCellBelongToThisColumnArea(int ci) {
            return current_ci <= ci;
        }

        /**
         * Likewise, a cut cell that also overlaps a row range before the located one is dropped.
         */
        protected boolean isCellBelongToThisRowArea(int ri) {
            return current_ri <= ri;
        }

    }

    /**
     * 并不是遍历所有的CELL. 而是先按分页进行遍历. 再遍历cell.
     */
    private class PageCellIterator extends RPCellIterator {

        /**
         * Resume position across findNext calls, together with current_ci and the live strip
         * iterator.
         */
        private int current_ri = 0;
        private int current_row = 0;

        private PageCellIterator() {

            offsetColumnRow = new Point(0, 0);

            findNext();
        }

        protected void findNext() {

            // Resumes where the previous call stopped; iterate_columns_by_row continues from
            // current_ci with its live iterator, so no cell is produced twice.
            for (int ri = current_ri; ri < row_line_array.length; ri++) {

                FT row_ft = row_line_array[ri];

                current_ri = ri;

                for (int rr = current_row; rr < row_ft.to - row_ft.from; rr++) {

                    current_row = rr;

                    if (iterate_columns_by_row(row_ft, rr)) {
                        return;
                    }
                    // Row done: the next row starts at the first column range and page column
                    // zero.
                    current_ci = 0;
                    offsetColumnRow.x = 0;
                }
                // The y origin advances once per range; intersectCell adds the row offset inside
                // the range itself.
                current_row = 0;
                offsetColumnRow.y += row_ft.to - row_ft.from;
            }

            next = null;
        }

        /**
         * The whole page is traversed, so no cut cell is dropped for touching an earlier range;
         * mergedCellList alone keeps it from appearing twice.
         */
        protected boolean isCellBelongToThisColumnArea(int ci) {
            return true;
        }

        protected boolean isCellBelongToThisRowArea(int ri) {
            return true;
        }

    }

    /**
     * 报表页的cell迭代器.
     */
    private abstract class RPCellIterator implements Iterator {

        //当前正在执行的cell, 处理公式等的时候防止死循环.
        private Set executing_cr_set = null;

        //已经执行过的statement map, 避免重复执行， 提高计算效率.
        private Map executed_statement_map = null;

        //计算器.
        private Calculator calculator;

        //当前的cell迭代器.
        private Iterator current_it;

        //当前列分页的位置
        protected int current_ci = 0;

        //下一个元素
        protected Cell next = null;

        //当前CELL左上角本应该呆的坐标.
        protected Point offsetColumnRow;

        /**
         * Source cells already emitted as one combined element spanning all ranges they overlap;
         * later encounters of the same cell are skipped.
         */
        private List mergedCellList;

        public RPCellIterator() {

            // Each iterator has its own calculator, with workbook execution parameters when a
            // workbook exists, then the page namespace, plus report, grid and table data source
            // attributes for formulas.
            calculator = Calculator.createCalculator();

            if (source_report.getResultWorkBook() != null) {
                calculator.pushNameSpace(ParameterMapNameSpace.create(source_report.getResultWorkBook().getExecuteParameters()));
            }
            calculator.pushNameSpace(new PageCalNameSpace());

            calculator.setAttribute(Report.class, source_report);
            calculator.setAttribute(ElementCase.class, source_element_case);
            calculator.setAttribute(TableDataSource.class, source_report.getTableDataSource());
            mergedCellList = new ArrayList();
        }

        public boolean hasNext() {

            return next != null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns the prefetched cell and fetches the next, so value resolution runs one step
         * ahead of the caller.
         */
        public Object next() {

            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }

            Cell ret = next;
            findNext();
            return ret;
        }


        protected abstract void findNext();

        /**
         * 遍历列的时候继续那个cell的迭代号处理的实现.，.
         */
        protected boolean iterate_columns_by_row(FT row_ft, int rr) {

            /*对每条行分页遍历其列分页*/
            for (int ci = current_ci; ci < column_line_array.length; ci++) {

                // Saved so a later call resumes in this column range.
                this.current_ci = ci;

                FT column_ft = column_line_array[ci];

                //rectanglePlusOffset. 保证在ElementCase中一直存放同一个坐标.
                Rectangle rectanglePlusOffset = new Rectangle(column_ft.from, row_ft.from, column_ft.to - column_ft.from, row_ft.to - row_ft.from);

                // The strip iterator survives a true return, so the next call continues inside the
                // same range instead of restarting it.
                if (current_it == null) {
                    // A one-row strip at source row from plus rr, across the range's columns.
                    Rectangle preRR = new Rectangle(column_ft.from, row_ft.from + rr, column_ft.to - column_ft.from, 1);
                    current_it = cellIterator(preRR);
                }

                while (current_it.hasNext()) {

                    CellElement ce = (CellElement) current_it.next();
                    // Past the range's first row, cells that start higher were already produced
                    // from an earlier row they span; on the first row such cells are kept, because
                    // they were cut at the range top.
                    if (rr > 0 && ce.getRow() < row_ft.from + rr) {
                        continue;
                    }

                    PageExportCellElement cellElementClone = intersectCell(
                            ce,
                            rectanglePlusOffset,
                            offsetColumnRow,
                            column_line_array,
                            row_line_array,
                            columnWidthList,
                            rowHeightList
                    );

                    // Null means the cell was skipped: already merged, or rejected by the area
                    // checks.
                    if (cellElementClone != null) {
                        next = cellElementClone;
                        return true;
                    }
                }

                // Range exhausted: drop the strip iterator and move the x origin past this range's
                // columns.
                current_it = null;

                offsetColumnRow.x += column_ft.to - column_ft.from;
            }

            return false;
        }


        /**
         * Counts every column range and every row range on the page that the full cell overlaps,
         * summing the overlap in columns and rows. Example: a cell on rows 8 to 22 with row ranges
         * [0,10) and [20,25) overlaps 2 rows in each, so the height is 4. Returns null when an
         * overlapped range fails the area check.
         */
        private IntersectObejct dealMergeRec(Rectangle pageCellRecPlusOffset) {
            int checkTmpI = 0;
            int tmpW = 0;
            int tmpH = 0;


            for (int checkI = 0; checkI < column_line_array.length; checkI++) {
                FT column_tmp = column_line_array[checkI];
                if (pageCellRecPlusOffset.x < column_tmp.to && column_tmp.from < pageCellRecPlusOffset.x + pageCellRecPlusOffset.width) {
                    if (!isCellBelongToThisColumnArea(checkI)) {
                        return null;
                    }
                    checkTmpI++;
                    tmpW += Math.min(column_tmp.to, pageCellRecPlusOffset.x + pageCellRecPlusOffset.width) - Math.max(pageCellRecPlusOffset.x, column_tmp.from);
                }
            }

            for (int checkJ = 0; checkJ < row_line_array.length; checkJ++) {
                FT row_tmp = row_line_array[checkJ];
                if (pageCellRecPlusOffset.y < row_tmp.to && row_tmp.from < pageCellRecPlusOffset.y + pageCellRecPlusOffset.height) {
                    if (!isCellBelongToThisRowArea(checkJ)) {
                        return null;
                    }
                    checkTmpI++;
                    tmpH += Math.min(row_tmp.to, pageCellRecPlusOffset.y + pageCellRecPlusOffset.height) - Math.max(pageCellRecPlusOffset.y, row_tmp.from);
                }
            }

            IntersectObejct obejct = new IntersectObejct();
            obejct.setCount(checkTmpI);
            obejct.setTmpHeight(tmpH);
            obejct.setTmpWidth(tmpW);
            return obejct;
        }


        /**
         * 获取合并后的值
         *
         * @param cellElementClone
         * @param intersectObejct
         * @param ce
         * @param cellRectangle
         * @param pageCellRecPlusOffset
         * @return
         */
        private PageExportCellElement getValueFromMergeResult(PageExportCellElement cellElementClone, IntersectObejct intersectObejct, CellElement ce, Rectangle cellRectangle, Rectangle pageCellRecPlusOffset) {
            int checkTmpI = intersectObejct.getCount();
            int tmpW = intersectObejct.getTmpWidth();
            int tmpH = intersectObejct.getTmpHeight();

            // The count adds column and row hits, so a cell overlapping one range in each
            // direction already counts 2.
            if (checkTmpI > 1) {
                // Recorded first, so any later range showing part of this cell skips it.
                mergedCellList.add(ce);

                // Placed at the visible part's page position but sized to the total overlap; a
                // zero total falls back to the visible size.
                cellElementClone = createPageExportCellElement(
                        ce,
                        offsetColumnRow.x + cellRectangle.x - pageCellRecPlusOffset.x,
                        offsetColumnRow.y + cellRectangle.y - pageCellRecPlusOffset.y,
                        tmpW == 0 ? cellRectangle.width : tmpW,
                        tmpH == 0 ? cellRectangle.height : tmpH
                );
            }
            return cellElementClone;
        }

        /**
         * 跟pageCellRecPlusOffset相交的ce部分.
         *
         * @param ce                    - Page对应的原始的cell对象.
         * @param pageCellRecPlusOffset - Page在ElementCase中包含偏移量的原始矩形
         * @param offsetColumnRow       - 当前格子分页元素插入新的分页的坐标.
         * @param column_line_array     - 列分页坐标.
         * @param row_line_array        - 行分页坐标.
         * @param widthDLPixList        - 列分页的宽度.
         * @param heightDLPixList       - 行分页的高度.
         * @return - 返回相交的部分对应的ClippedCellElement
         */
        protected PageExportCellElement intersectCell(CellElement ce
                , Rectangle pageCellRecPlusOffset
                , Point offsetColumnRow
                , FT[] column_line_array
                , FT[] row_line_array
                , DynamicPixList widthDLPixList
                , DynamicPixList heightDLPixList) {

            //当前cr, 代表了ce在elementcase中的偏移量和大小
            Rectangle cellRectangle = new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());

            // The part of the cell inside the current range, in source cells; equal to the whole
            // cell unless it crosses a range edge.
            Rectangle cellRectInPage = cellRectangle.intersection(pageCellRecPlusOffset);

            PageExportCellElement cellElementClone = null;

            CellPageAttr cellPageAttr = ce.getCellPageAttr();
            if (cellPageAttr == null) {
                cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
            }
            // Repeat cells are not given broken-cell geometry, unless their value is a subreport.
            boolean isClone = cellPageAttr.isRepeat() && !(ce.getValue() instanceof ResultSubReport);

            Rectangle brokenRect = null;
            Rectangle oldBrokenRect = null;

            // Only cut cells need broken geometry and merge handling.
            if (!ComparatorUtils.equals(cellRectInPage, cellRectangle)) {

                if (!isClone) {
                    int rp_resolution = ClippedECPage.this.resolution;

                    // brokenRect holds the pixel distance between the visible part's origin and
                    // the whole cell's origin, and the whole cell's pixel size.
                    brokenRect = new Rectangle(
                            widthDLPixList.getRangeValue(cellRectInPage.x, cellRectangle.x, rp_resolution),
                            heightDLPixList.getRangeValue(cellRectInPage.y, cellRectangle.y, rp_resolution),
                            widthDLPixList.getRangeValue(cellRectangle.x, cellRectangle.x + cellRectangle.width, rp_resolution),
                            heightDLPixList.getRangeValue(cellRectangle.y, cellRectangle.y + cellRectangle.height, rp_resolution)
                    );

                    // oldBrokenRect holds the negated offset and the visible part's pixel size;
                    // resolveStringValue sizes its image from it.
                    oldBrokenRect = new Rectangle(
                            -brokenRect.x,
                            -brokenRect.y,
                            widthDLPixList.getRangeValue(cellRectInPage.x, cellRectInPage.x + cellRectInPage.width, rp_resolution),
                            heightDLPixList.getRangeValue(cellRectInPage.y, cellRectInPage.y + cellRectInPage.height, rp_resolution)
                    );
                }

                // Already emitted as a combined element from an earlier range.
                if (mergedCellList.contains(ce)) {
                    return null;
                }
                IntersectObejct intersectObejct = dealMergeRec(cellRectangle);
                if (intersectObejct == null) {
                    return null;
                } else {
                    cellElementClone = getValueFromMergeResult(cellElementClone, intersectObejct, ce, cellRectInPage, pageCellRecPlusOffset);
                }
            }

            // Uncut cells, and cut cells the merge step did not combine, are placed at the range's
            // page origin plus their offset in the range. Example: page x origin 3 for range [5,9)
            // puts source column 6 at page column 4.
            if (cellElementClone == null) {
                cellElementClone = createPageExportCellElement(
                        ce,
                        offsetColumnRow.x + cellRectInPage.x - pageCellRecPlusOffset.x,
                        offsetColumnRow.y + cellRectInPage.y - pageCellRecPlusOffset.y,
                        cellRectInPage.width,
                        cellRectInPage.height
                );

            }
            // Lets renderers draw only the visible slice of the full cell.
            if (brokenRect != null) {
                cellElementClone.setBrokenCellInfo(new BrokenCellInfo(brokenRect, oldBrokenRect, ce.getValue()));
            }
            // Value resolution comes after geometry so cut strings can be rendered with the broken
            // rectangles.
            checkCellElementValue(cellElementClone, ce, cellRectInPage, cellRectangle, brokenRect, oldBrokenRect);
            return cellElementClone;
        }

        protected abstract boolean isCellBelongToThisRowArea(int ri);

        protected abstract boolean isCellBelongToThisColumnArea(int ci);


        /**
         * Image files are decoded from their bytes; on a read error the file itself stays the
         * value, and ImageIO.read gives null for an unrecognized format.
         */
        private Object resolveFRFile(FRFile frFile, CellElement ce) {
            // 图片类型的文件读取为图片, 其余原样返回.
            if (ComparatorUtils.equals("image", frFile.getType())) {
                try {
                    return ImageIO.read(new ByteArrayInputStream(frFile.getBytes()));
                } catch (IOException ex) {
                    FRContext.getLogger().error(ex.getMessage(), ex);
                    return frFile;
                }
            }
            return frFile;
        }


        /**
         * Resolves the display value in a fixed order: show value, formula result, page formula,
         * file, CLOB text, then rendering of cut strings; each step feeds the next.
         */
        private void checkCellElementValue(CellElement cellElmentClone
                , CellElement originalCe
                , Rectangle cellRectInPage
                , Rectangle originalCR
                , Rectangle brokenRect
                , Rectangle oldBrokenRect) {

            Object v = cellElmentClone.getValue();

            // Reference comparison: whenever the original's show value is a different object, it
            // replaces the clone's value.
            if (originalCe.getShowValue() != v) {
                v = originalCe.getShowValue();
            }

            if (v instanceof Formula) {
                v = ((Formula) v).getResult();
            }

            // The original cell is passed as the key for cycle detection.
            if (v instanceof PageCalObj) {
                /*OK,在elementcase中原始的CELL中去执行分页后相应的表达式. Very Interesting Isn't It！*/
                v = resolvePageCalObj(originalCe, (PageCalObj) v);
            }

            if (v instanceof FRFile) {
                v = resolveFRFile((FRFile) v, cellElmentClone);
            }

            if (v instanceof Clob) {
                v = DataUtils.clob2String((Clob) v);
            }

            v = resolveStringValue(brokenRect, oldBrokenRect, v, cellElmentClone, originalCe);

            cellElmentClone.setValue(v);

            //ce被分页后,超链也应该做相应的设置.
            NameJavaScriptGroup njsg = originalCe.getNameHyperlinkGroup();
            // Page-formula hyperlink parameters are replaced with their evaluated values.
            if (njsg != null) dealWithNameJSGroup(njsg);
        }

        /**
         * As called, origianlRect receives brokenRect and cr receives oldBrokenRect; only strings
         * in cut cells change, and any other value passes through.
         */
        private Object resolveStringValue(Rectangle origianlRect
                , Rectangle cr
                , Object v
                , CellElement ce_result
                , CellElement ce_analysis) {
            if (
                    origianlRect != null
                            && v instanceof String) {//简单内容，如果可以横向的话，就不横向了。
                // Equal full and visible widths mean a purely vertical cut, so the text is clipped
                // as a block rather than drawn to an image.
                if (origianlRect.width == cr.width && !(v instanceof Image)) {
                    return PaintUtils.clipBlockValue(v, ce_result.getStyle(), origianlRect, cr, ClippedECPage.this.resolution);
                }
                boolean isHtml = ce_analysis.getCellGUIAttr() != null && ce_analysis.getCellGUIAttr().isShowAsHTML();
                // Otherwise the string is painted into an image the size of the visible part, over
                // the cell background or white, as HTML or plain content.
                BufferedImage image = CoreGraphHelper.createBufferedImage(cr.width, cr.height, 2);
                Graphics2D g2d = image.createGraphics();
                g2d.setPaint(Color.white);
                Background background = ce_analysis.getStyle().getBackground();
                if (background == null) {
                    background = ColorBackground.getInstance(Color.white);
                }
                background.paint(g2d, new Rectangle2D.Double(0, 0, cr.width, cr.height));

                if (isHtml) {
                    PaintUtils.paintHTMLContent(g2d, (String) v, ClippedECPage.this.resolution, ce_analysis.getStyle(), origianlRect, cr);
                } else {
                    Style.paintContent(g2d, v, ClippedECPage.this.resolution, ce_analysis.getStyle(), origianlRect, cr);
                }

                image.flush();
                g2d.dispose();
                return image;
            } else {
                return v;
            }
        }

        /**
         * Only parameters whose formula result is the PageCalObj marker are replaced; on an
         * evaluation error the parameter keeps its formula.
         */
        private void dealWithNameJSGroup(NameJavaScriptGroup njsg) {
            for (int i = 0; i < njsg.size(); i++) {
                NameJavaScript njs = njsg.getNameHyperlink(i);
                if (njs == null || njs.getJavaScript() == null) continue;
                ParameterProvider[] pps = njs.getJavaScript().getParameters();
                for (int j = 0; j < pps.length; j++) {
                    if (pps[j].getValue() instanceof Formula
                            && ((Formula) pps[j].getValue()).getResult() == PageCalObj.MARK) {
                        // A fresh PageCalObj from the formula text, evaluated with this iterator's
                        // calculator; this path skips the statement cache and cycle check.
                        PageCalObj pco = new PageCalObj(((Formula)pps[j].getValue()).getContent());
                        try {
                            pps[j].setValue(pco.resolve(calculator));
                        } catch (UtilEvalError ex) {
                            FRContext.getLogger().error(ex.getMessage());
                        }
                    }
                }
            }
        }

        /**
         * 计算PageCalObj. 按原值原样显示超过一个值的都是数组. 那为何计算值得针对整个结果表格.
         *
         * @param ce_result
         * @param v
         * @return
         */
        private Object resolvePageCalObj(CellElement ce_result, PageCalObj v) {

            // Blank formula content yields null.
            if (v == null || StringUtils.isBlank(v.getContent())) {
                return null;
            }

            // Locks on the page, so iterators of one page take turns evaluating page formulas,
            // although cache and cycle set belong to each iterator.
            synchronized (ClippedECPage.this) {

                //当前公式内容.
                String statement = v.getContent();

                //查看当前的statement是否执行过.
                if (executed_statement_map == null) {
                    executed_statement_map = new HashMap(4);
                }
                // The cache key is the statement text, so two cells with the same page formula
                // share one result within this iterator.
                if (executed_statement_map.containsKey(statement)) {
                    //执行过就直接返回.
                    return executed_statement_map.get(statement);
                }

                //检查当前cell是不是已经执行过了.
                if (executing_cr_set == null) {
                    executing_cr_set = new HashSet(8);
                }
                // A cell is in the set only while its own formula is being evaluated, so meeting
                // it again means evaluation looped back through the page namespace.
                if (executing_cr_set.contains(ce_result)) {
                    //执行过了, 说明有死循环.
                    throw new DeathCycleException("Death cycle exists: " + executing_cr_set);
                }
                //增加当前的CELL.
                executing_cr_set.add(ce_result);

                //必须存在当前的Statement当中, 避免重复运算, 提供运算速度.
                Object result;
                try {
                    result = v.resolve(calculator);
                } catch (UtilEvalError evalError) {
                    String errmsg = "error happens at calculating formula\n"
                            + "cell is " + ce_result + "\n"
                            + "formula expression is " + v.getContent() + "\n"
                            + "error message is " + evalError.getMessage();
                    FRContext.getLogger().error(errmsg);
                    // Failures are logged and cached as null, so the same statement is not
                    // retried.
                    result = null;
                }
                executing_cr_set.remove(ce_result);
                executed_statement_map.put(statement, result);

                return result;
            }
        }

        /**
         * 用以支撑$res_column_row_in_page的Namespace.
         */
        private class PageCalNameSpace extends AbstractNameSpace {

            PageCalNameSpace() {
            }

            /**
             * Answers in-page ranges, the total and current page numbers, and plain result ranges;
             * any other name gives null.
             */
            public Object getVariable(Object name, CalculatorProvider provider) {

                if (name instanceof ColumnRowRangeInPage) {//$res_column_row_in_page[?, ?; ?, ?]
                    Atom atom = ((ColumnRowRangeInPage) name).getAtom();
                    if (atom instanceof ColumnRowRange) {
                        ColumnRowRange columnrowrange = (ColumnRowRange) atom;
                        int[] crArr = RangeHelper.getBounds(columnrowrange);
                        // A first bound of Integer.MAX_VALUE yields Primitive.NULL.
                        if (crArr[0] == Integer.MAX_VALUE) {
                            return Primitive.NULL;
                        } else {
                            return resolveColumnRowInPageIntersect(provider, crArr[0], crArr[1], crArr[2], crArr[3]);
                        }
                    } else {
                        return null;
                    }
                }

                else if (ComparatorUtils.equals("$$totalPage_number", name)) {
                    // Page numbers are shifted by the first page number minus one. Example: first
                    // page number 5 and total 3 give 7; current page 2 gives 6.
                    return new Integer(ClippedECPage.this.getTotalPageNumber() + ClippedECPage.this.getFirstPageNumber() - 1);
                } else if (ComparatorUtils.equals("$$page_number", name)) {
                    return new Integer(ClippedECPage.this.getCurrentPageNumber() + ClippedECPage.this.getFirstPageNumber() - 1);
                }

                else if (name instanceof ColumnRowRange) {//$res_column_row[?, ?; ?, ?]
                    ColumnRowRange columnrowrange = (ColumnRowRange) name;
                    int[] crArr = RangeHelper.getBounds(columnrowrange);
                    if (crArr[0] == Integer.MAX_VALUE) {
                        return Primitive.NULL;
                    } else {
                        return resolveColumnRowIntersect(provider, crArr[0], crArr[1], crArr[2], crArr[3]);
                    }
                }

                else {
                    return null;
                }
            }

            /**
             * Resolves formula results and page formulas only, without show values, files or
             * CLOBs; page formulas recurse through resolvePageCalObj, where cycles are caught.
             */
            private Object dealWithCellElemenetValue(CellElement ce) {
                Object result = ce.getValue();
                if (result instanceof Formula) {
                    result = ((Formula) result).getResult();
                }
                if (result instanceof PageCalObj) {
                    result = resolvePageCalObj(ce, (PageCalObj) result);
                }
                return result;
            }

            /**
             * $res_column_row_in_page用以得到当前页的值.
             *
             */
            private Object resolveColumnRowInPageIntersect(CalculatorProvider provider, int columnIndex, int r, int columnSpan, int rowSpan) {
                // Both mapping arrays are needed to match result rows and columns against the
                // requested range; without them the answer is Primitive.NULL.
                int[] rowMappingArray = source_element_case.getRowMappingArray();
                int[] columnMappingArray = source_element_case.getColumnMappingArray();
                if (rowMappingArray != null && columnMappingArray != null) {
                    List cellElementList = new ArrayList();
                    IntList rowIntList = new IntList(getRowCount());
                    IntList columnIntList = new IntList(getColumnCount());
                    // Collects every result row on this page whose mapped value falls in the
                    // requested range, in page order; columns follow the same rule. Example:
                    // requested rows 3 and 4, with result rows 7 and 8 mapping to 3 and lying in a
                    // page range, give 7 and 8.
                    for (int i = r; i < r + rowSpan; i++) {
                        for (int row = 0; row < row_line_array.length; row++) {
                            FT row_ft = row_line_array[row];
                            for (int index = row_ft.from; index < row_ft.to; index++) {
                                if (rowMappingArray[index] == i) {
                                    rowIntList.add(index);
                                }
                            }
                        }
                    }
                    for (int j = columnIndex; j < columnIndex + columnSpan; j++) {
                        for (int column = 0; column < column_line_array.length; column++) {
                            FT column_ft = column_line_array[column];
                            for (int index = column_ft.from; index < column_ft.to; index++) {
                                if (columnMappingArray[index] == j) {
                                    columnIntList.add(index);
                                }
                            }
                        }
                    }
                    addCellToList(cellElementList, rowIntList, columnIntList);
                    return validResult(cellElementList);

                } else {
                    return Primitive.NULL;
                }
            }

            /**
             * No values give Primitive.NULL, one gives that value or Primitive.NULL if it is null,
             * and more give an FArray in collection order.
             */
            private Object validResult(List cellElementList) {
                Object result = null;
                switch (cellElementList.size()) {
                    case 0:
                        result = Primitive.NULL;
                        break;
                    case 1:
                        result = cellElementList.get(0);
                        break;
                    default:
                        result = new FArray(cellElementList);
                        break;
                }
                if (result == null) result = Primitive.NULL;
                return result;
            }

            /**
             * 得到指定范围内格子的值.
             * @param provider 计算环境.
             * @param columnIndex 指定范围的开始格子的列索引.
             * @param r 指定范围的开始格子的行索引.
             * @param columnSpan 指定范围的格子列数量.
             * @param rowSpan 指定范围的格子行数量.
             * @return 结果数组或者单值.
             */
            protected Object resolveColumnRowIntersect(CalculatorProvider provider, int columnIndex, int r, int columnSpan, int rowSpan) {
                // Unlike the in-page variant, this reads the whole result grid regardless of page
                // ranges, skipping cells that do not exist.
                List cellElementList = new ArrayList();
                Iterator it = source_element_case.intersect(columnIndex, r, columnSpan, rowSpan);
                while (it.hasNext()) {
                    CellElement result_ce = (CellElement) it.next();
                    if (result_ce.isExist() == false) {
                        //隐藏的cellelement.
                        continue;
                    }
                    cellElementList.add(dealWithCellElemenetValue(result_ce));
                }

                return validResult(cellElementList);
            }

            /**
             * Reads the cell at every collected row and column pair, row by row. Cells spanning
             * several rows are remembered so they are added once; other cells are added each time
             * they are reached.
             */
            private void addCellToList(List cellElementList, IntList rowIntList, IntList columnIntList) {
                Set addedCellSet = new HashSet();
                for (int i = 0; i < rowIntList.size(); i++) {
                    for (int j = 0; j < columnIntList.size(); j++) {
                        CellElement ce = source_element_case.getCellElement(columnIntList.get(j), rowIntList.get(i));
                        if (ce.isExist() && !addedCellSet.contains(ce)) {
                            if (ce.getRowSpan() > 1) {
                                addedCellSet.add(ce);
                            }
                            cellElementList.add(dealWithCellElemenetValue(ce));
                        }
                    }
                }
            }

        }
    }

    /**
     * Column and row are page coordinates, width and height are in cells; being protected, a
     * subclass can supply its own element type.
     */
    protected PageExportCellElement createPageExportCellElement(CellElement ce, int column, int row, int width, int height) {
        return new PageExportCellElement(ce, column, row, width, height);
    }

    /**
     * 根据Reader XML来生成XMLClippedReportPage.
     */
    public static class XMLClippedReportPage extends ClippedECPage implements XMLReadable {

        /**
         * Cells read back from XML, already in page coordinates, so iteration and counts come from
         * here rather than the line arrays.
         */
        private CellCase cellCase;

        private List floatElementList;

        /**
         * FU width per page column from the WIDTH tag; getColumnWidth indexes it directly.
         */
        private long[] columnWidthArray;

        private long[] rowHeightArray;

        /**
         * Pixel lists as stored in XML; they are returned as is, whatever resolution is requested.
         */
        private DynamicNumberList colPixList;

        private DynamicNumberList rowPixList;

        public XMLClippedReportPage() {

            super();

            cellCase = new DefaultCellCase();

            floatElementList = new ArrayList();
        }

        public Iterator cellIterator() {

            return cellCase.cellIterator();
        }

        public int getColumnCount() {

            return cellCase.getColumnCount();
        }

        public FU getColumnWidth(int columnIndex) {

            return FU.getInstance(columnWidthArray[columnIndex]);
        }

        public Iterator getRow(int rowIndex) {

            return cellCase.getRow(rowIndex);
        }

        public DynamicNumberList getColumnWidthDynamicPixList() {
            return colPixList;
        }

        public DynamicNumberList getRowHeightDynamicPixList() {
            return rowPixList;
        }

        public int getRowCount() {

            return cellCase.getRowCount();
        }

        public FU getRowHeight(int rowIndex) {

            return FU.getInstance(rowHeightArray[rowIndex]);
        }

        public Iterator floatIterator() {

            return floatElementList.iterator();
        }

        //////////////////////////////////////////////////////////////////

        /**
         * Reads the text description in parameter <code>XMLTools</code>.
         */
        public void readXML(XMLableReader xmlr) {

            // Dispatches on child tags; unknown tags are ignored, and a list whose tag is absent
            // stays null or empty.
            xmlr.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {

                    if (reader.isChildNode()) {

                        String tagName = reader.getTagName();

                        if ("CellElementList".equals(tagName)) {

                            reader.readXMLObject(new XMLReadable() {
                                public void readXML(XMLableReader reader) {

                                    if (reader.isChildNode()) {

                                        PageExportCellElement pce = new PageExportCellElement();
                                        reader.readXMLObject(pce);

                                        cellCase.add(pce, true);
                                    }
                                }
                            });

                        } else if ("FloatElementList".equals(tagName)) {

                            //读float element.
                            ReportXMLUtils.readFloatElementList(reader, floatElementList, XMLClippedReportPage.this);

                        } else if ("WIDTH".equals(tagName)) {
                            // Comma-separated FU values, the format writeXML produces.
                            columnWidthArray = BaseUtils.toLongArrayFromStr(reader.getElementValue(), ',');
                        } else if ("HEIGHT".equals(tagName)) {
                            rowHeightArray = BaseUtils.toLongArrayFromStr(reader.getElementValue(), ',');
                            //读取整数型像素
                        } else if ("PixWidth".equals(tagName)) {
                            colPixList = BaseXMLUtils.readDynamicNumberList(reader);
                        } else if ("PixHeight".equals(tagName)) {
                            rowPixList = BaseXMLUtils.readDynamicNumberList(reader);
                        } else if ("ClippedAttr".equals(tagName)) {

                            // Offsets are read in FU, defaulting to zero when an attribute is
                            // missing.
                            offsetX = FU.getInstance(reader.getAttrAsLong("x", 0L));
                            offsetY = FU.getInstance(reader.getAttrAsLong("y", 0L));
                        }
                    }
                }
            });
        }

    }

    /**
     * 写XMl.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the tags readXML consumes: cells, floats, FU sizes, then pixel sizes.
        writer.startTAG("CellElementList");

        for (Iterator it = cellIterator(); it.hasNext(); ) {

            Object oc = it.next();
            if (!(oc instanceof CellElement)) {
                continue;
            }

            // Non-cells were skipped above; each remaining item is cast to PageExportCellElement,
            // the type cellIterator produces.
            PageExportCellElement pec = (PageExportCellElement) oc;
            ReportXMLUtils.writeReportPageCellElement(writer, pec);
        }
        writer.end();

        writer.startTAG("FloatElementList");
        for (Iterator it = floatIterator(); it.hasNext(); ) {

            Object of = it.next();
            if (!(of instanceof FloatElement)) {
                continue;
            }
            FloatElement fe = (FloatElement) of;
            ReportXMLUtils.writeFloatElement(writer, fe);            
        }
        writer.end();

        long[] widthArray = new long[getColumnCount()];
        for (int i = 0; i < widthArray.length; i++) {
            widthArray[i] = getColumnWidth(i).toFU();
        }
        writer.startTAG("WIDTH").textNode(BaseUtils.toLongArrayString(widthArray, ',')).end();
        long[] heightArray = new long[getRowCount()];
        for (int i = 0; i < heightArray.length; i++) {
            heightArray[i] = getRowHeight(i).toFU();
        }
        writer.startTAG("HEIGHT").textNode(BaseUtils.toLongArrayString(heightArray, ',')).end();
        
			//记录整数型像素
        writer.startTAG("PixWidth");
        // Passing 96 also sets the page resolution field to 96 as a side effect.
        BaseXMLUtils.writeDynamicNumberList(writer, getColumnWidthDynamicPixList(96));
        writer.end();
        writer.startTAG("PixHeight");
        BaseXMLUtils.writeDynamicNumberList(writer, getRowHeightDynamicPixList(96));
        writer.end();

        
    }

    /**
     * Returns the superclass clone with no extra copying of this class's fields.
     */
    public Object clone() throws CloneNotSupportedException {

        ClippedECPage rp = (ClippedECPage) super.clone();

        return rp;
    }
    
    /**
     * Result of dealMergeRec: overlapped range count across both directions and the summed overlap
     * in columns and rows.
     */
    private static class IntersectObejct{
        protected  int count =0;  //相交的分页数量
        protected int tmpWidth = 0;
        protected  int tmpHeight = 0;

        public IntersectObejct(){

        }
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getTmpWidth() {
            return tmpWidth;
        }

        public void setTmpWidth(int tmpWidth) {
            this.tmpWidth = tmpWidth;
        }

        public int getTmpHeight() {
            return tmpHeight;
        }

        public void setTmpHeight(int tmpHeight) {
            this.tmpHeight = tmpHeight;
        }
    } 
    
    /**
     * 空一页
     */
    public static class EmptyClippedReportPage extends ClippedECPage {

        /**
         * A fresh default attribute object on each call.
         */
        public ReportPageAttrProvider getReportPageAttr() {
            return new ReportPageAttr();
        }

        public DynamicNumberList getColumnWidthDynamicPixList() {
            return new DynamicNumberList(0, 0);
        }

        public DynamicNumberList getRowHeightDynamicPixList() {
            return new DynamicNumberList(0, 0);
        }

        /**
         * Shares the static empty iterator, whose next returns null.
         */
        public Iterator cellIterator() {
            return emptyIterator;
        }

        public int getColumnCount() {

            return 0;
        }

        public FU getColumnWidth(int columnIndex) {

            return UNIT.ZERO;
        }

        public Iterator getRow(int rowIndex) {

            return emptyIterator;
        }

        public int getRowCount() {

            return 0;
        }

        public FU getRowHeight(int rowIndex) {

            return UNIT.ZERO;
        }

        public Iterator floatIterator() {

            return emptyIterator;
        }

    }
}
