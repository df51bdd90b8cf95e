/*
 * Shows one printed page of an element case on the web. The constructor finds page-break rows from
 * the cells' page attributes. It keeps the rows of the requested page plus the repeated header and
 * footer rows, and turns their heights and all column widths into pixel lists at the repository
 * resolution. rowList maps each displayed row index to its row in the underlying case, and getRow,
 * getRowByIdx and getIdxByRow all read through it. breakRowIndexList, filled and sorted during
 * construction, also sets the page count, which page a cell falls on, and how cells crossing a
 * break are cut.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.layer.CellCaseTypes;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;
import com.fr.write.WebWriteByPageReportCaseProvider;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 分页打印模板，面对分页打印.
 *
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase implements WebWriteByPageReportCaseProvider {
	/**
	 * rowList.get(int i)得到的是第i行在原始模板中的行号, 而不是第i行.
	 */
	private IntList rowList = new IntList();
	/**
	 * 每页的开始的要打印的行
	 */
	private IntList breakRowIndexList = new IntList();
	
	/**
	 * Break count plus one, or 1 when there are no breaks.
	 */
	private int totalPage;

	/**
	 * Rows whose repeat value lies in the report's repeat-header range; they are shown on every
	 * page.
	 */
	private IntList headList = new IntList();

	/**
	 * Rows whose repeat value lies in the repeat-footer range; they are shown on every page and
	 * also limit where a last break is accepted.
	 */
	private IntList footList = new IntList();

	private DynamicPixList colPixList;

	/**
	 * Holds only the displayed rows, in rowList order, so index i here is displayed row i.
	 */
	private DynamicPixList rowPixList;

	/**
	 * Requested page, counted from 1; kept as passed even when createRowList falls back to page 1
	 * for row selection.
	 */
	private int pageIndex = 1;
	
	private int resolution;

	/**
	 * 生成此类的对象.
	 */
	public WebWriteByPageReportCase(ElementCase ec,Repository repository, int pageIndex) {
		super(ec);
		this.pageIndex = pageIndex;
		// Must run first, because rowCount below is the size of the rowList it fills.
		cutPageByCellPageAttr((ECReport) ec, pageIndex);
		int rowCount = rowList.size();
		int colCount = ec.getColumnCount();

		DynamicUnitList cols = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, colCount);
		DynamicUnitList rows = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowCount);

		for (int i = 0; i < rowCount; i++) {
			// Displayed row i takes the height of original row rowList.get(i); columns are copied
			// one to one.
			rows.set(i, ec.getRowHeightList_DEC().get(rowList.get(i)));
		}
		for (int i = 0; i < colCount; i++) {
			cols.set(i, ec.getColumnWidthList_DEC().get(i));
		}
		colPixList = cols.toDynamicPixList();
		rowPixList = rows.toDynamicPixList();
		resolution = repository.getResolution();
	}

	public IntList getRowList() {
		return rowList;
	}


	@Override
	public int getRowHeight() {
		int height = 0;
		// Sums the pixel heights of displayed rows only, header and footer rows included.
		for (int i = 0; i < rowPixList.getElementSize(); i++) {
			height += rowPixList.get(i, resolution);
		}
		return height;
	}


	public void setFirstSelectedFlag(Tag arrayValue) {
	}


	@Override
	public int getColWidth() {
		int width = 0;
		for (int i = 0; i < colPixList.getElementSize(); i++) {
			width += colPixList.get(i, resolution);
		}
		return width;
	}

	public int getColumnPixWidth(int idx) {
		return colPixList.get(idx, resolution);
	}

	public int getRowPixHeight(int idx) {
		return rowPixList.get(idx, resolution);
	}

	public int getPageStartRow() {
		// Page n starts at break n-1, stored at index n-2. Example: breaks [10, 25] and page 3
		// give row 25; page 1, or any page past the last, gives 0.
		int pageIdx = pageIndex - 2;
		if (pageIdx < 0 || pageIdx >= breakRowIndexList.size()) {
			return 0;
		}
		return breakRowIndexList.get(pageIdx);
	}

	@Override
	public DynamicNumberList getRowHeightDynamicPixList() {
		int eleSize = rowPixList.getElementSize();
		DynamicNumberList list = new DynamicNumberList(eleSize);
		if (rowPixList != null) {
			for (int i = 0; i < eleSize; i++) {
				list.set(i, rowPixList.get(i, resolution));
			}
		}
		return list;
	}

	@Override
	public DynamicNumberList getColumnWidthDynamicPixList() {
		int eleSize = colPixList.getElementSize();
		DynamicNumberList list = new DynamicNumberList(eleSize);
		if (colPixList != null) {
			for (int i = 0; i < eleSize; i++) {
				list.set(i, colPixList.get(i, resolution));
			}
		}
		return list;
	}

	@Override
	public int getRowCount() {
		return rowList.size();
	}

	@Override
	public Iterator getRow(int rowIndex) {
		WriteRowIterator rowIter = new WriteRowIterator(this,rowIndex);
		return rowIter;
	}

	/**
	 * 模板分页方法，通过单元格的页面属性找出每页需要打印的行.
	 */
	private void cutPageByCellPageAttr(ECReport ec, int pageIndex) {
		// 报表级的截行
		ReportPageAttrProvider ecRpa = ec.getReportPageAttr() == null ? new ReportPageAttr() : ec.getReportPageAttr();
		// Falls back to a default ReportPageAttr when the report has none, so the range reads
		// below never see null.
		int headFrom = ecRpa.getRepeatHeaderRowFrom();
		int headTo = ecRpa.getRepeatHeaderRowTo();
		int footFrom = ecRpa.getRepeatFooterRowFrom();
		int footTo = ecRpa.getRepeatFooterRowTo();
		
		CellCaseTypes.RowColumnLayout rowLayout = (CellCaseTypes.RowColumnLayout) ((AbstractECReport) ec).getCellCase();

		for (int i = 0; i < ec.getRowCount(); i++) {
			// Each row is matched by its repeat value, not its own index; a row can land in both
			// lists.
			int rowRepeat = rowLayout.getRowRepeatValue(i);

			if (rowRepeat >= headFrom && rowRepeat <= headTo) {
				headList.add(i);
			}
			if (rowRepeat >= footFrom && rowRepeat <= footTo) {
				footList.add(i);
			}
		}

		for (Iterator iter = ec.cellIterator(); iter.hasNext();) {
			CellElement ce = (CellElement) iter.next();
			CellPageAttr cpa = ce.getCellPageAttr();
			if (cpa == null || ComparatorUtils.equals(cpa, CellPageAttr.DEFAULT_CELLPAGEATTR)) {
				continue;
			}

			if (cpa.isCanBreakOnPaginate()) {// 可以截行

				if (cpa.isPageAfterRow()) {// 在单元格后面分页
					// Breaking after a cell uses the row just below its span, e.g. a cell at row 4
					// spanning 2 rows breaks at row 6; only positive rows are kept.
					int temp = ce.getRow() + ce.getRowSpan();
					if (temp > 0) {
						breakRowIndexList.add(temp);
					}
				}
				if (cpa.isPageBeforeRow()) {// 在单元格前面分页
					int temp = ce.getRow();
					if (temp > 0) {
						breakRowIndexList.add(temp);
					}
				}
			}
		}

		createRowList(ec, breakRowIndexList, pageIndex);

	}
	
	private void createRowList(ECReport ec, IntList breakRowIndexList, int pageIndex) {
		// Sorting makes break n-1 the start of page n. A last break at or past rowCount minus the
		// footer count is dropped once: with 30 rows, 2 footer rows and breaks [10, 28], 28 >= 28
		// leaves [10].
		breakRowIndexList.removeEqual();
		breakRowIndexList.sort();

		if (breakRowIndexList.size() > 0
				&& breakRowIndexList.get(breakRowIndexList.size() - 1) >= ec.getRowCount() - footList.size()) {
			breakRowIndexList.remove(breakRowIndexList.size() - 1);
		}

		if (breakRowIndexList.size() == 0) {// 没有分页
			totalPage = 1;
		} else {
			totalPage = breakRowIndexList.size() + 1;
		}

		// 如合法性判断
		if (pageIndex < 1 || pageIndex > (breakRowIndexList.size() + 1)) {
			pageIndex = 1;
		}
		// Example with breaks [10, 25] and 40 rows: page 1 takes rows 0..9, page 2 takes 10..24,
		// and page 3 takes 25..39.
		int startIndex = (pageIndex > 1 && breakRowIndexList.size() > pageIndex - 2) ? breakRowIndexList.get(pageIndex - 2) : 0;
		int endIndex = (pageIndex <= breakRowIndexList.size()) ? breakRowIndexList.get(pageIndex - 1) : ec.getRowCount();
		for (int i = startIndex; i < endIndex; i++) {
			rowList.add(i);
		}
		// 添加打印的重复行.
		rowList.addAll(headList);
		rowList.addAll(footList);
		// Repeated rows are merged in, then duplicates are removed and the list is sorted, so
		// displayed rows keep their original order.
		rowList.removeEqual();
		rowList.sort();
	}

	/**
	 * 模板分页方法，通过纸张高度找出每页需要打印的行.
	 */
	private void cutPageByPageSetting(ECReport ec, int pageIndex) {
		// 报表级的截行
		ReportPageAttrProvider ecRpa = ec.getReportPageAttr();
		int headFrom = ecRpa.getRepeatHeaderRowFrom();
		int headTo = ecRpa.getRepeatHeaderRowTo();
		int footFrom = ecRpa.getRepeatFooterRowFrom();
		int footTo = ecRpa.getRepeatFooterRowTo();

		DynamicPixList rowHeightList = ec.getRowHeightList_DEC().toDynamicPixList();
		long paperHeight = ec.getReportSettings().getPaperSetting().getPaperSize().getHeight().toFU();
		int startRowIndex = 0;
		int endRowIndex = 0;
		int rowCount = ec.getRowHeightList_DEC().size();
		// Rows whose entry is below the previous page's bound move startRowIndex forward, and
		// those below this page's bound move endRowIndex; the loop stops at the first entry past
		// this page.
		for(int i = 0; i < rowCount; i++){
			long rowHeight = rowHeightList.getElement(i);
			// result的row是从0开始的,pagIndex是从1开始的.第pageIndex-1页
			if(rowHeight < paperHeight * (pageIndex-1)){
				startRowIndex = i;
			} else if(rowHeight < paperHeight*pageIndex){
				endRowIndex = i;
			} else {
				break;
			}
		}
		
		totalPage =
			Integer.parseInt(String.valueOf((rowHeightList.getElement(rowCount - 1) / paperHeight))) + 1;
		for (int i = startRowIndex; i < endRowIndex; i++) {
			rowList.add(i);
		}
		
	}

	/**
	 * 返回总页数.
	 * @return 总页数
	 */
	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * 
	 * 根据所在行求所在页
	 */
	public int getCellPage(ColumnRow cr) {
		// The 0-based row is made 1-based and compared with each break. Example with breaks [10,
		// 25]: row 9 is on page 1, row 10 on page 2, and row 30 on page 3.
		int row = cr.row + 1;
		for (int i = 0; i < breakRowIndexList.size(); i++) {
			if (row <= breakRowIndexList.get(i)) {
				return i + 1;
			}
		}
		return breakRowIndexList.size() + 1;
	}

	@Override
	public int getRowByIdx(int idx) {
		return rowList.get(idx);
	}

	@Override
	public int getIdxByRow(int row) {
		return rowList.indexOf(row);
	}

	/**
	 * Walks one displayed row column by column and yields each cell anchored in that row. On a
	 * break row it also yields cells that started higher up.
	 */
	private class WriteRowIterator implements Iterator {
		private int rowIndex;
		private WebWriteByPageReportCase reportCase;
		int current_column = -1;
		int next_column = 0;
		CellElement next;

		public WriteRowIterator(WebWriteByPageReportCase reportCase,int rowIndex) {
			this.rowIndex = rowIndex;
			this.reportCase = reportCase;
			// Prefetches the first cell so hasNext is correct before next is called.
			findNext();
		}

		public boolean hasNext() {
			return next != null;
		}

		public Object next() {
			if (!hasNext()) {
				throw new NoSuchElementException("At last element");
			}
			CellElement returnObject = next;
			findNext();
			return returnObject;
		}

		public void remove() {

		}

		private void findNext() {
			int currentRow = reportCase.rowList.get(rowIndex);

			if (currentRow < 0) {// 负行号,直接返回null
				next = null;
				return;
			}
			// 返回可从列表中读取的下一个对象，前向移动光标位置。
			while (next_column < reportCase.getColumnCount()) {
				CellElement cellElement = ((ElementCase)reportCase.packee).getCellElement(next_column, currentRow);
				current_column = next_column;
				next_column++;
				// A result other than -1 marks the current row as a page-break row.
				int temRowIndex = reportCase.breakRowIndexList.indexOf(currentRow);

				// A cell counts only at its own column, so columns it spans are skipped.
				boolean isContinuousRow = cellElement != null && cellElement.getColumn() == current_column
						&& (cellElement.getRow() == currentRow || temRowIndex != -1);

				if (isContinuousRow) {
					try {
						next = cellElement;
						// 单元格跨行分页
						if (cellElement.getRow() != currentRow && temRowIndex != -1) {
								int headAndFootSize = reportCase.headList.size() + reportCase.footList.size();
								//分页中页底的行
								int rowHeightToOnPage = reportCase.breakRowIndexList.get(temRowIndex);
								//第一页的分页行
								int firstPageRowHeight = reportCase.breakRowIndexList.get(0);

								int rowSpan = cellElement.getRow() + cellElement.getRowSpan() - rowHeightToOnPage;
								//不在一页的行
								int elseRow = rowHeightToOnPage - headAndFootSize;
								int elseRowS = rowSpan >= elseRow ? firstPageRowHeight - headAndFootSize : rowSpan;
								next = cellElement.clone(current_column, currentRow, cellElement.getColumnSpan(),
										elseRowS);
						}
					} catch (CloneNotSupportedException e) {
						// On clone failure, next still holds the uncloned cell.
						FRContext.getLogger().error(e.getMessage());
					}
					return;
				}
			}

			next = null;
			return;
		}
	}
}
