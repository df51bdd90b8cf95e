/*
 * Builds a one-sheet report template from a column setup, given through the setters or parseJSON:
 * group columns on the left, then detail columns, an optional sort column, and one summary column
 * on the right. Each data cell is a DSColumn that reads the view's table data. createWorkBook
 * gathers the title, header, data and summary cells from four builders and adds them all to the
 * sheet. The builders share the layout arithmetic of totalWidth, titleHeight and the cached detail
 * list, so the column order must match in each of them. Only the first entry of
 * getSummaryColumns() is used anywhere.
 */
package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCColumn;
import com.fr.adhoc.report.core.SimpleADHOCColumn;
import com.fr.base.BrowserI18N;
import com.fr.base.Formula;
import com.fr.data.util.function.CountFunction;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.SheetUtils;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.actions.EmbedResourceAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单报表
 */
public class SimpleADHOCReport extends NormalADHOCReport {
	public static int TYPE = 0;

	/**
	 * All chosen columns in input order; those that are not grouping, summary or sort columns
	 * become the detail columns.
	 */
	private SimpleADHOCColumn[] displayColumns;// 显示列

	private ADHOCColumn[] groupColumns;// 分组列

	private ADHOCColumn sortColumn;// 排序列

	private SimpleADHOCStyle simpleADHOCStyle = new SimpleADHOCStyle();// 样式

	/**
	 * Lazily filled cache. Once built, later calls to the setters do not change it, so all columns
	 * must be set before the first layout call.
	 */
	private List detailColumns;// 细节列

	/**
	 * 设置简单报表风格
	 * 
	 * @param simpleADHOCStyle
	 *            简单报表风格
	 */
	public void setSimpleADHOCStyle(SimpleADHOCStyle simpleADHOCStyle) {
		this.simpleADHOCStyle = simpleADHOCStyle;
	}

	/**
	 * 设置显示列
	 * 
	 * @param displayColumns
	 *            显示列
	 */
	public void setDisplayColumns(SimpleADHOCColumn[] displayColumns) {
		this.displayColumns = displayColumns;
	}

	/**
	 * 设置分组列
	 * 
	 * @param groupColumns
	 *            分组列
	 */
	public void setGroupColumns(ADHOCColumn[] groupColumns) {
		this.groupColumns = groupColumns;
	}

	/**
	 * 设置排序列
	 * 
	 * @param sortColumn
	 *            字段
	 */
	public void setSortColumns(ADHOCColumn sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * 细节列
	 * 
	 * @return 不属于分组、汇总或排序的显示列
	 */
	private List getDetailColumns() {
		// Built once on first use from the display, group, sort and summary columns as they are at
		// that moment; null displayColumns gives an empty list.
		if (detailColumns == null) {
			detailColumns = new ArrayList();
			if (displayColumns != null) {
				int length = displayColumns.length;
				for (int i = 0; i < length; i++) {
					if (!isGroupOrSortColumn(displayColumns[i])) {
						this.detailColumns.add(displayColumns[i]);
					}
				}
			}
		}
		return detailColumns;
	}

	/**
	 * Matches by column name only, so a display column with the same name as a group, sort or
	 * first summary column is left out of the detail area.
	 */
	private boolean isGroupOrSortColumn(SimpleADHOCColumn displayColumn) {
		if (groupColumns != null) {
			int length = groupColumns.length;
			for (int i = 0; i < length; i++) {
				if (groupColumns[i].getColumnName().equals(
						displayColumn.getColumnName())) {
					return true;
				}
			}
		}
		// Only the first summary column counts, matching the single summary column in the layout.
		if (getSummaryColumns().length > 0 && getSummaryColumns()[0].getColumnName().equals(
				displayColumn.getColumnName())) {
			return true;
		}
		if (sortColumn != null) {
			return sortColumn.getColumnName().equals(
					displayColumn.getColumnName());
		}
		return false;
	}

	/**
	 * Registering the data under getViewName() lets every DSColumn, which names that same view as
	 * its source, find its rows.
	 */
	public WorkBook createWorkBook() {
		WorkBook report = new WorkBook();
		report.putTableData(getViewName(), getADHOCData());
		WorkSheet sheet = new WorkSheet();
		report.addReport(sheet);
		List cellElements = new ArrayList();
		cellElements.addAll(titleCells());
		cellElements.addAll(headerColumns());
		cellElements.addAll(generateContentColumns());
		cellElements.addAll(generateOtherColumns());
		for (TemplateCellElement element : ((List<TemplateCellElement>) cellElements)) {
			sheet.addCellElement(element);
		}
		// Runs after every cell is on the sheet, since the default parents are worked out from the
		// finished set of cells.
		SheetUtils.calculateDefaultParent(sheet);
		if (StringUtils.isNotBlank(getTitle())) {
			sheet.setRowHeight(0, simpleADHOCStyle.getRowTitleHeight());
		}
		// Every column gets the same width; only row 0 gets a custom height, and only when the
		// title is not blank.
		int count = totalWidth();
		for (int i = 0; i < count; i++) {
			sheet.setColumnWidth(i, simpleADHOCStyle.getColumnWidth());
		}
		return report;
	}

	/**
	 * 表的总宽度
	 * 
	 * @return 宽度
	 */
	private int totalWidth() {
		// Count of sheet columns: details + groups + 1 for the summary + 1 for the sort column.
		// For example, 2 groups, 1 detail, a summary and no sort column give 4.
		return getDetailColumns().size()
				+ (groupColumns == null ? 0 : groupColumns.length)
				+ (getSummaryColumns().length == 0 ? 0 : 1)
				+ (sortColumn == null ? 0 : 1);
	}

	/**
	 * 标题列
	 * 
	 * @return 标题列
	 */
	private List titleCells() {
		// Places the title at row 0 and the subtitle at row 1, each spanning the full table width.
		List cellElements = new ArrayList();
		TemplateCellElement cell = new DefaultTemplateCellElement(0, 0);
		cell.setColumnSpan(totalWidth());
		cell.setValue(getTitle());
		cell.setStyle(simpleADHOCStyle.getTitleStyle());
		cellElements.add(cell);
		CellElement cellElement = new DefaultTemplateCellElement(0, 1);
		cellElement.setColumnSpan(totalWidth());
		cellElement.setValue(getSubtitle());
		cellElement.setStyle(simpleADHOCStyle.getSubTitleStyle());
		cellElements.add(cellElement);
		return cellElements;
	}

	/**
	 * Title block height used to place the rows below it: 0 without a title, 1 with a title only,
	 * and 2 with both. A subtitle alone counts as 0.
	 */
	private int titleHeight() {
		int height = 0;
		if (StringUtils.isNotEmpty(getTitle())) {
			height++;
			if (StringUtils.isNotEmpty(getSubtitle())) {
				height++;
			}
		}
		return height;
	}

	/**
	 * 放置头部单元格
	 * 
	 * @return 表头
	 */
	private List headerColumns() {
		// Header row sits at titleHeight(). Group names come first, then detail names from column
		// groupColumnCount onward.
		List cellElements = new ArrayList();
		int groupColumnCount = 0;
		if (groupColumns != null) {
			groupColumnCount = groupColumns.length;
			for (int i = 0; i < groupColumnCount; i++) {
				CellElement cellElement = new DefaultTemplateCellElement(i,
						titleHeight());
				cellElement.setValue(groupColumns[i].getColumnName());
				cellElement.setStyle(simpleADHOCStyle.getReportHeaderStyle());
				cellElements.add(cellElement);
			}
		}
		int detailWidth = getDetailColumns().size();
		for (int i = 0; i < detailWidth; i++) {
			CellElement cellElement = new DefaultTemplateCellElement(i
					+ groupColumnCount, titleHeight());
			cellElement.setValue(((SimpleADHOCColumn) getDetailColumns()
					.get(i)).getColumnName());
			cellElement.setStyle(simpleADHOCStyle.getReportHeaderStyle());
			cellElements.add(cellElement);
		}
		// The summary header skips one column when a sort column exists, so it lines up with the
		// summary data cell.
		if (getSummaryColumns().length != 0) {
			CellElement cellElement = new DefaultTemplateCellElement(
					groupColumnCount + detailWidth + (sortColumn == null ? 0 : 1), titleHeight());
			cellElement.setValue(getSummaryColumns()[0].getColumnName());
			cellElement.setStyle(simpleADHOCStyle.getReportHeaderStyle());
			cellElements.add(cellElement);
		}
		return cellElements;
	}

	/**
	 * 生成有格式的内容列
	 * 
	 * @return 返回
	 */
	private List generateContentColumns() {
		List cellElements = new ArrayList();
		// Data row is the row just below the header.
		int position = titleHeight() + 1;
		int groupColumnCount = 0;
		// Detail and sort columns together. offset adds one extra row to each group span when any
		// such column exists; that row holds the group-level subtotal.
		int detailWidth = getDetailColumns().size() + (sortColumn == null ? 0 : 1);
		int offset = (detailWidth == 0) ? 0 : 1;
		if (groupColumns != null) {
			groupColumnCount = groupColumns.length;
			for (int i = 0; i < groupColumnCount; i++) {
				TemplateCellElement cellElement = new DefaultTemplateCellElement(
						i, position);
				cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
				CellExpandAttr cellExpand = new CellExpandAttr();
				cellExpand.setDirection((byte) 0);
				cellElement.setCellExpandAttr(cellExpand);
				// Worked example with the title at height 2 (position 3), 2 groups, 1 detail
				// column and a summary: group 0 spans rows 3 to 5 and group 1 spans rows 3 to 4,
				// so each outer group covers its inner subtotal rows.
				if (getSummaryColumns().length != 0) {
					cellElement.setRowSpan(groupColumnCount - i + offset);
				}
				DSColumn tdsColumn = new DSColumn();
				tdsColumn.setColumnName(groupColumns[i].getColumnName());
				tdsColumn.setDSName(getViewName());
				// The query condition goes only on the leftmost data cell. Here that is the first
				// group column; the later branches take it only when no earlier kind of column
				// exists.
				if (i == 0) {
					tdsColumn.setCondition(getCondition());
				}
				FunctionGrouper functionGrouper = new FunctionGrouper();
				functionGrouper.setDivideMode(0);
				functionGrouper.setCustom(false);
				tdsColumn.setGrouper(functionGrouper);
				cellElement.setValue(tdsColumn);
				cellElements.add(cellElement);
				// Inner groups (i > 0) get a localized subtotal label in the row just below their
				// span. In the example, group 1 gets a label at row 5, column 1, spanning 2
				// columns over the detail area.
				if (getSummaryColumns().length != 0 && i > 0) {
					cellElement = new DefaultTemplateCellElement(i, position
							+ groupColumnCount - i + offset);
					cellElement.setStyle(simpleADHOCStyle.getSummaryStyle());
					cellElement.setValue(BrowserI18N.getLocText("Summary", EmbedResourceAction.cachedLocale));
					cellElement.setColumnSpan(groupColumnCount - i
							+ detailWidth);
					cellElements.add(cellElement);
				}
			}
		}
		// Detail cells follow the groups and use divide mode 1, where group cells use 0. The
		// condition check tests for null groupColumns, not for an empty array.
		int width = getDetailColumns().size();
		for (int i = 0; i < width; i++) {
			TemplateCellElement cellElement = new DefaultTemplateCellElement(i
					+ groupColumnCount, position);
			cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr cellExpand = new CellExpandAttr();
			cellExpand.setDirection((byte) 0);
			cellElement.setCellExpandAttr(cellExpand);
			DSColumn tdsColumn = new DSColumn();
			tdsColumn.setColumnName(((SimpleADHOCColumn) getDetailColumns()
					.get(i)).getColumnName());
			tdsColumn.setDSName(getViewName());
			if (i == 0 && groupColumns == null) {
				tdsColumn.setCondition(getCondition());
			}
			FunctionGrouper functionGrouper = new FunctionGrouper();
			functionGrouper
					.setDivideMode(1);
			functionGrouper.setCustom(false);
			tdsColumn.setGrouper(functionGrouper);
			cellElement.setValue(tdsColumn);
			cellElements.add(cellElement);
		}
		// The sort column sits right after the details, so it takes index groupColumnCount +
		// detail count.
		if (sortColumn != null) {
			TemplateCellElement cellElement = new DefaultTemplateCellElement(
					groupColumnCount + getDetailColumns().size(), position);
			cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr cellExpand = new CellExpandAttr();
			cellExpand.setDirection((byte) 0);
			cellElement.setCellExpandAttr(cellExpand);
			DSColumn tdsColumn = new DSColumn();
			tdsColumn.setColumnName(sortColumn.getColumnName());
			tdsColumn.setDSName(getViewName());
			if (groupColumns == null && getDetailColumns().size() == 0) {
				tdsColumn.setCondition(getCondition());
			}
			FunctionGrouper functionGrouper = new FunctionGrouper();
			functionGrouper
					.setDivideMode(1);
			functionGrouper.setCustom(false);
			tdsColumn.setGrouper(functionGrouper);
			cellElement.setValue(tdsColumn);
			cellElements.add(cellElement);
		}
		// The summary data cell is the last column, groupColumnCount + detailWidth, which equals
		// totalWidth() - 1. Unlike the other data cells, it uses expand direction 2 and a
		// SummaryGrouper with the summary column's function.
		if (getSummaryColumns().length != 0) {
			TemplateCellElement cellElement = new DefaultTemplateCellElement(
					groupColumnCount + detailWidth, position);
			cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr cellExpand = new CellExpandAttr();
			cellExpand.setDirection((byte) 2);
			cellElement.setCellExpandAttr(cellExpand);
			DSColumn tdsColumn = new DSColumn();
			tdsColumn.setColumnName(getSummaryColumns()[0].getColumnName());
			tdsColumn.setDSName(getViewName());
			if (groupColumns == null && getDetailColumns().size() == 0 && sortColumn == null) {
				tdsColumn.setCondition(getCondition());
			}
			SummaryGrouper functionGrouper = new SummaryGrouper();
			functionGrouper.setFunction(getSummaryColumns()[0].getFunction());
			tdsColumn.setGrouper(functionGrouper);
			cellElement.setValue(tdsColumn);
			cellElements.add(cellElement);
		}
		return cellElements;
	}

	/**
	 * 生成汇总等单元格
	 * 
	 * @return 返回
	 */
	private List generateOtherColumns() {
		// Same detail-plus-sort count and offset as in generateContentColumns, so the subtotal
		// rows here line up with the group spans there.
		int size = getDetailColumns().size() + (sortColumn == null ? 0 : 1);
		int offset = size == 0 ? 0 : 1;
		int groupCount = groupColumns == null ? 0 : groupColumns.length;
		List cellElements = new ArrayList();
		if (getSummaryColumns().length != 0) {
			// Grand total label. In the example (title height 2, 2 groups, offset 1) it goes at
			// row 6, column 0, spanning 3 columns and leaving the last column for the formula.
			TemplateCellElement cellElement = new DefaultTemplateCellElement(0,
					titleHeight() + groupCount + 1 + offset);
			cellElement.setValue(BrowserI18N.getLocText("Summary", EmbedResourceAction.cachedLocale));
			cellElement.setColumnSpan(totalWidth() - 1);
			cellElement.setStyle(simpleADHOCStyle.getSummaryStyle());
			cellElements.add(cellElement);
			// With detail or sort columns, a second label goes at row titleHeight() + 2 (row 4 in
			// the example), starting at the first non-group column.
			if (size > 0) {
				CellElement summaryPosition = new DefaultTemplateCellElement(
						groupCount, titleHeight() + 2);
				summaryPosition.setValue(BrowserI18N
						.getLocText("Summary", EmbedResourceAction.cachedLocale));
				summaryPosition.setColumnSpan(totalWidth() - 1
						- groupCount);
				summaryPosition.setStyle(simpleADHOCStyle.getSummaryStyle());
				cellElements.add(summaryPosition);
			}
			// Counts are totalled with SUM, so subtotals of a count add up the per-group counts
			// instead of counting the count cells. Other functions use their own formula name.
			String formulaStr = (getSummaryColumns()[0].getFunction() instanceof CountFunction ? "SUM" : getSummaryColumns()[0].getFunction().getFormula())
					+ "(" + getSummaryCell() + ")";
			// One formula per subtotal row plus the grand total. In the example that is 3 cells in
			// column 3, at rows 4, 5 and 6, each aggregating the summary data cell at (3, 3).
			int count = (groupColumns == null ? 0 : groupColumns.length)
					+ offset;
			for (int i = 0; i < count; i++) {
				CellElement cellElement2 = new DefaultTemplateCellElement(
						summaryCellPosition()[0], summaryCellPosition()[1] + i
								+ 1);
				cellElement2.setValue(new Formula(formulaStr));
				cellElement2.setStyle(simpleADHOCStyle.getSummaryStyle());
				cellElements.add(cellElement2);
			}
		}
		return cellElements;
	}

	private String getSummaryCell() {
		return ColumnRow.valueOf(summaryCellPosition()[0], summaryCellPosition()[1]).toString();
	}

	/**
	 * Column and row of the summary data cell. The column equals totalWidth() when there is no
	 * summary, but the callers use this only when a summary exists.
	 */
	private int[] summaryCellPosition() {
		return new int[] {
				totalWidth() - (getSummaryColumns().length == 0 ? 0 : 1),
				titleHeight() + 1 };
	}

	@Override
	public JSONObject createJSON() throws Exception {
		// Serialization is not done for this report kind; callers get null.
		return null;
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// Each key is optional, and a missing key leaves the current field value unchanged.
		super.parseJSON(jo);
		if (jo.has("displaycolumns")) {
			JSONArray ja = jo.getJSONArray("displaycolumns");
			int length = ja.length();
			SimpleADHOCColumn[] displayColumns = new SimpleADHOCColumn[length];
			for (int i = 0; i < length; i++) {
				JSONObject obj = ja.getJSONObject(i);
				SimpleADHOCColumn simpleADHOCColumn = new SimpleADHOCColumn();
				simpleADHOCColumn.parseJSON(obj);
				displayColumns[i] = simpleADHOCColumn;
			}
			setDisplayColumns(displayColumns);
		}
		if (jo.has("groupcolumns")) {
			JSONArray ja = jo.getJSONArray("groupcolumns");
			int length = ja.length();
			ADHOCColumn[] groupColumns = new ADHOCColumn[length];
			for (int i = 0; i < length; i++) {
				JSONObject obj = ja.getJSONObject(i);
				ADHOCColumn groupColumn = new ADHOCColumn();
				groupColumn.parseJSON(obj);
				groupColumns[i] = groupColumn;
			}
			setGroupColumns(groupColumns);
		}
		if (jo.has("sortcolumn")) {
			JSONObject obj = jo.getJSONObject("sortcolumn");
			ADHOCColumn sortColumn = new ADHOCColumn();
			sortColumn.parseJSON(obj);
			setSortColumns(sortColumn);
		}
		if (jo.has("simplestyle")) {
			// The mere presence of the key resets the style to defaults; the content under the key
			// is not read.
			setSimpleADHOCStyle(new SimpleADHOCStyle());
		}
	}
}
