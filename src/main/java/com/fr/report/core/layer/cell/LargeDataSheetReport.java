/*
 * Renders a worksheet backed by a large data set as a sequence of pages, building one row page at
 * a time instead of holding a full result grid. The outer report throws on cell, float and
 * structural editing and hands out a lazily laid-out PagedPageSet. The page set cuts the columns
 * into page-width slices and asks a PageBuilder for one result sheet per row page, and each row
 * page then yields one page per column slice. PageBuilder splits the template's cell tree into row
 * blocks and treats the first block holding an expanding cell as the block repeated for each data
 * row. It counts pages from the page-break rows before and after that block plus the data rows
 * divided by rowsPerPage, and evaluates formulas through a PageNameSpace pushed onto its
 * calculator. ExportPageSet is a forward-only variant that turns off paged queries and rebuilds
 * its layout when an earlier page is requested.
 */
package com.fr.report.core.layer.cell;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.data.impl.LayerPageQueryDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.layer.CellVisitor;
import com.fr.report.core.layer.PageCounter;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LargeDataSheetReport extends ActiveReport
{
    /**
     * Parameter map passed unchanged to every PageBuilder this report creates, including the ones
     * rebuilt by resetPageLayout.
     */
    private Map reportParameters;
    /**
     * Number of data rows placed on each data page. The constructor always replaces the default of
     * 30 with its argument capped at 500, so 1000 becomes 500 and 30 stays 30. The value must be
     * positive, because computePageLayout divides the data row count by it.
     */
    private int rowsPerPage = 30;

    public LargeDataSheetReport(WorkSheet ws, Map params, int rowsPerPage)
    {
        super(ws);

        this.reportParameters = params;
        this.rowsPerPage = Math.min(500, rowsPerPage);
    }

    /**
     * This method and the other editing, iteration and XML overrides below throw
     * UnsupportedOperationException. This report exposes its content only through the page set
     * returned by generateReportPageSet, not through a cell grid.
     */
    @Override
    public void addFloatElement(FloatElement fe)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementForward(FloatElement fe)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementToFront(FloatElement fe)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator cellIterator()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator floatIterator()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider ps)
    {
        // No layout is computed here: the returned set builds its PageBuilder on the first getPage
        // or size call, and it keeps the paper setting for that step.
        PagedPageSet pageSet = null;

        // Logs the ALERT_INFO message inherited from ActiveReport each time a page set is
        // requested.
        FRContext.getLogger().info(ALERT_INFO);
        pageSet = new PagedPageSet(ps);

        return pageSet;
    }

    @Override
    public CellElement getCellElement(int column, int row)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(ResultCellElement ce)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(ResultCellElement ce, boolean replace)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(ResultCellElement ce)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public TableDataSource getTableDataSource()
    {
        // Returns null because this report keeps no table data source of its own. PageBuilder
        // looks its data up through the template workbook instead.
        return null;
    }

    @Override
    public ResultCellElement getResultCellElement(int column, int row)
    {
        throw new UnsupportedOperationException();
    }
	
	@Override
	public Object getCellValue(int column, int row)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public Iterator getColumn(int column)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public int getColumnCount()
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public FloatElement getFloatElement(String name)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public Iterator getRow(int row)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public int getRowCount()
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void insertColumn(int column)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void insertRow(int row)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public Iterator intersect(int column1, int row1, int column2, int row2)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void merge(int column1, int row1, int column2, int row2)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void readXML(XMLableReader reader)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllCellElements()
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllFloatElements()
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public CellElement removeCellElement(int column, int row)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void removeColumn(int column)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public FloatElement removeFloatElement(String name)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeFloatElement(FloatElement fe)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void removeRow(int row)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void sendFloatElementBackward(FloatElement fe)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void sendFloatElementToBack(FloatElement fe)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void setCellValue(int column, int row, Object value)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void writeXML(XMLPrintWriter writer)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public void recalculate(Report wsource, Map parameterMap)
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public int[] getColumnMappingArray()
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public int[] getRowMappingArray()
	{
        throw new UnsupportedOperationException();
	}

	@Override
	public ResultCellElement removeResultCellElement(int column, int row)
	{
        throw new UnsupportedOperationException();
	}

	public boolean isElementCaseReport()
	{
		return true;
	}
	
	public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Row heights are computed by ReportHelper from this report and not read from a stored list;
	 * the column widths below work the same way.
	 */
	public DynamicUnitList getRowHeightList_DEC()
	{
		return ReportHelper.createRowHeightList(this);
	}
	
	public DynamicUnitList getColumnWidthList_DEC()
	{
		return ReportHelper.createColumnWidthList(this);
	}
	
	/**
	 * PageSetProvider
	 */
	public class PagedPageSet implements PageSetProvider
	{
		/**
		 * Holds the total page count, which is the number of row pages multiplied by the number of
		 * column slices. It is created by initPageLayout or resetPageLayout.
		 */
		private PageCounter pageCounter ;
		/**
		 * Index of the row block whose result sheet is held in resultReport; -1 means no block has
		 * been loaded yet.
		 */
		private int lastBlockIndex = -1;
		/**
		 * Result sheet of the most recently built row page. Every column slice of that row page is
		 * clipped from it, so it is rebuilt only when the block changes.
		 */
		private ResultECReport resultReport = null;
		/**
		 * Stays null until initPageLayout runs. release sets it back to null, and getPage and size
		 * test it to decide whether the layout still has to be computed.
		 */
		protected PageBuilder pageBuilder = null;

		// 是否导出表头
		protected boolean includeHeaderRows = true;
		// 打印纸张参数设置
		private PaperSettingProvider paperSetting ;
		// 垂直方向的page区域范围
		private List pageColumnRanges = new ArrayList();
		/**
		 * Printable height of the paper, in the units returned by toFU. It is stored so that
		 * resetPageLayout can build a new PageBuilder without measuring the paper again.
		 */
		private long paintHeight;
		/**
		 * Export page sets created from this set. release releases each of them together with this
		 * set's own builder.
		 */
		private List exportPageSets = new ArrayList(2);

		private PagedPageSet(PaperSettingProvider ps)
		{
			this.paperSetting = ps;
		}

		/**
		 * 计算页面布局
		 */
		private void initPageLayout()
		{
			// 计算每页宽度
			UNIT[] prt = ReportHelper.getPaperPaintWidthAndHeight(paperSetting, ReportUtils.getReportSettings(packee));
			// Splits the columns greedily by the paper's printable width and paintHeight is kept
			// for the builder. Example with paintWidth 100 and column widths 40, 40, 40: the
			// running sum is 40, then 80, and both stay within the first FT, whose end is set to
			// 2. At column 2 the sum reaches 120, so a new FT(2, 3) starts and the sum restarts at
			// 40, giving two slices.
			long paintWidth = prt[0].toFU();
			paintHeight = prt[1].toFU();

			// 计算页面布局
            DynamicUnitList colWidthList = ReportHelper.getColumnWidthList(packee);

			long widthSum = 0;
			FT ft = new FT(0, 1);
			pageColumnRanges.add(ft);
			int colCount = packee.getColumnCount();
			for (int i = 0; i < colCount; i++)
			{
				widthSum += colWidthList.get(i).toFU();
				if (widthSum > paintWidth)
				{
					ft = new FT(i, i + 1);
					pageColumnRanges.add(ft);
					widthSum = colWidthList.get(i).toFU();
				} else
				{
					ft.setTo(i + 1);
				}
			}

			// The builder computes its own page layout in its constructor, so totalPageCount is
			// ready to read on the next line. For example, 5 row pages and 2 column slices give 10
			// pages.
			pageBuilder = new PageBuilder(packee, reportParameters, this.isLayerQueryEnabled(), paintHeight);
			pageCounter = new PageCounter(pageBuilder.totalPageCount * pageColumnRanges.size());
		}

		/**
		 * Returns true for interactive paging. ExportPageSet returns false, which makes
		 * PageBuilder.createDBDataModel choose LayerDBDataModel instead of the per-page
		 * LayerPageQueryDBDataModel.
		 */
		protected boolean isLayerQueryEnabled()
		{
			return true;
		}

		/**
		 * 获取指定页。
		 * @param idx 所取页的索引，从0开始。
		 * @return 指定的页，越界时返回null
		 */
		public ReportPageProvider getPage(int idx)
		{
			// Callers pass a 0-based index; from here on the index is 1-based, which matches
			// isPageOutOfRange and setCurrentPageNumber.
			idx += 1;

			ClippedPageProvider pageCase = null;
			ReportPageProvider page = null;

			if (pageBuilder == null)
			{
				initPageLayout();
			}

			// 判断越界
			if (this.isPageOutOfRange(idx))
			{
				return page;
			}

			// 重新加载相应的结果页
			int blockIdx = (idx - 1) / pageColumnRanges.size();
			// A new sheet is built only when the block changes, so stepping through the slices of
			// the same row page reuses resultReport. loadResultPage expects a 1-based row page
			// number.
			if (blockIdx != this.lastBlockIndex)
			{
				this.loadResultPage(blockIdx + 1);
			}

			this.lastBlockIndex = blockIdx;
			// buildPage returns null for a row page number outside 1..totalPageCount, and in that
			// case no page is returned.
			if (null == this.resultReport)
			{
				return page;
			}

			int colIdx = (idx - 1) % pageColumnRanges.size();
			// The ClippedECPage arguments are the result sheet twice, the total page count, the
			// paper setting, one row range covering every row of the sheet and the column slice
			// for this page, followed by the slice index and the block index. The map gives the
			// types for argument positions 0, 1 and 3.
			HashMap parameter = new HashMap();
			parameter.put("0", ResultReport.class);
			parameter.put("1", ResultElementCase.class);
			parameter.put("3", PaperSettingProvider.class);
			pageCase = (ClippedPageProvider) StableFactory.createNewObject("ClippedECPage", new Object[]{this.resultReport, this.resultReport, Integer.valueOf(String.valueOf(this.pageCounter.getCount())), this.paperSetting, new FT[]{new FT(0, this.resultReport.getRowCount())}, new FT[]{(FT) this.pageColumnRanges.get(colIdx)}, Integer.valueOf(String.valueOf(colIdx)), Integer.valueOf(String.valueOf(this.lastBlockIndex))}, parameter);
			HashMap parameter2 = new HashMap();
			parameter2.put("0", ResultReport.class);
			// Wraps the clipped slice in a ReportPage built from the same result sheet, then
			// numbers the page with the 1-based index.
			page = (ReportPageProvider) StableFactory.createNewObject("ReportPage", new Object[]{this.resultReport, Integer.valueOf("1"), Integer.valueOf("0"), Integer.valueOf("0")}, parameter2);
			page.addClippedPage(pageCase);
			page.setCurrentPageNumber(idx);
			return page;
		}

		/**
		 * 返回该PageSetProvider的大小是否确定。
		 * @return 若该PageSetProvider的大小是可预测的，则返回true，否则返回false。
		 */
		public boolean isSizePredictable()
		{
			return true;
		}

		/**
		 * 返回该PageSetProvider的大小。
		 * @return 该PageSetProvider的大小。
		 */
		public int size()
		{
			if (pageBuilder == null)
			{
				initPageLayout();
			}
			// Any call to size builds the layout and the first row page's data model, even if no
			// page has been requested yet.
			return pageCounter.getCount();
		}

		public boolean isPageCached()
		{
			return false;
		}

		/**
		 * The export view repeats header and footer rows on every page by default.
		 */
		public PageSetProvider traverse4Export()
		{
			// 默认将表头行打印到每一页
			return this.createExportPageSet(true);
		}

		public PageSetProvider createExportPageSet(boolean includeHeaders)
		{
			// The export set is recorded so that release on this set also releases it.
			ExportPageSet ps = new ExportPageSet(paperSetting, includeHeaders);
			exportPageSets.add(ps);
			return ps;
		}

		private boolean isPageOutOfRange(int idx)
		{
			return (idx < 1 || idx > this.pageCounter.getCount());
		}

		/**
		 * Releases the current builder and every export set, then builds a fresh builder. The
		 * column slices and paintHeight from the first layout are kept, and the block cache is
		 * cleared so the next getPage rebuilds its sheet.
		 */
		protected void resetPageLayout()
		{
			release();
			pageBuilder = new PageBuilder(packee, reportParameters, this.isLayerQueryEnabled(), paintHeight);
			pageCounter = new PageCounter(pageBuilder.totalPageCount * pageColumnRanges.size());
			this.lastBlockIndex = -1;
			this.resultReport = null;
		}

		private void loadResultPage(int pageIndex)
		{
			this.resultReport = pageBuilder.buildPage(pageIndex, includeHeaderRows);
		}

		/**
		 * Closes the data model and caches of this set's builder and releases every export set
		 * created from this one.
		 */
		public void release()
		{
			// 释放DataModel
			if (pageBuilder != null)
			{
				pageBuilder.releaseResources();
				pageBuilder = null;
			}

			// 释放导出用的页面集合
			for (int i = 0; i < exportPageSets.size(); i++)
			{
				((PageSetProvider) exportPageSets.get(i)).release();
			}
		}

		public Printable getPrintable(int pageIndex) {
			return null;
		}
	}

	/**
	 * Forward-only page set used for export. It repeats headers only when asked to, reads data
	 * without paged queries, and returns to an earlier page by rebuilding its whole layout.
	 */
	private class ExportPageSet extends PagedPageSet
	{
		/**
		 * Highest 0-based index handed out since the last reset; -1 means no page has been
		 * requested yet.
		 */
		private int lastRequestedPage = -1;

		ExportPageSet(PaperSettingProvider ps, boolean includeHeaderRows)
		{
			super(ps);
			this.includeHeaderRows = includeHeaderRows;
		}

		@Override
		protected boolean isLayerQueryEnabled()
		{
			return false;
		}

		@Override
		public ReportPageProvider getPage(int idx)
		{
			// Negative indexes are rejected before the reset check, so they never trigger a
			// rebuild.
			if (idx < 0)
			{
				return null;
			}
			// a page before the last requested one: rebuild the layout and start over
			if (idx < lastRequestedPage)
			{
				this.resetPageLayout();
				lastRequestedPage = -1;
				return getPage(idx);
			}
			// Requesting the same index again does not reset the layout, because only smaller
			// indexes trigger a rebuild.
			lastRequestedPage = idx;
			return super.getPage(idx);
		}

		@Override
		public PageSetProvider traverse4Export()
		{
			return this;
		}

		@Override
		public void release()
		{
			// Releases only this set's builder, without iterating exportPageSets as
			// PagedPageSet.release does.
			if (pageBuilder != null)
			{
				pageBuilder.releaseResources();
				pageBuilder = null;
			}
		}
	}

	/**
	 * A contiguous run of template rows produced by splitRowBlocks from one visited group of cell
	 * nodes. At most one block has extended set, and that block is repeated once for each data
	 * row.
	 */
	protected static class RowBlock
	{
		protected LayerCellExecuter.CellNode[] blockElements;
		/**
		 * First and last template row of the block, both inclusive.
		 */
		protected int startRow, endRow;
		protected boolean extended;

		private RowBlock(LayerCellExecuter.CellNode[] blockElements, int startRow, int endRow, boolean extended)
		{
			this.blockElements = blockElements;
			this.startRow = startRow;
			this.endRow = endRow;
			this.extended = extended;
		}
	}

	/**
	 * Builds the result sheet for a single row page from the template. It keeps the page window
	 * into the data rows, the page-break rows around the repeated block, and a name space that
	 * formulas evaluated on the page read from.
	 */
	public class PageBuilder extends LayerCellExecuter
	{
		/**
		 * Window of data rows for the current page, 0-based and inclusive at both ends. It is 0..0
		 * on the fixed pages before and after the data pages.
		 */
		private int pageRowOffset, pageRowEnd;
		protected List rowBlocks = new ArrayList();
		/**
		 * Number of data rows, read from the data model. When there is no data model it can be set
		 * earlier by isExpandableCell, from the length of an array returned by a formula.
		 */
		private int totalRowCount;
		/**
		 * Page last requested from buildPage, 1-based; fillPage and the name space read it.
		 */
		private int currentPage;
		private PageECReport pageSheet;
		private int totalPageCount;
		/**
		 * Sorted template rows after which a page break falls. The left array holds breaks found
		 * in blocks before the repeated block, and the right array holds breaks found in blocks
		 * after it.
		 */
		private Integer[] leftBreakRows, rightBreakRows;
		/**
		 * First page on which header rows are repeated, computed in computePageLayout. fillPage
		 * compares currentPage against it.
		 */
		private int leftBreakIndex = 2;
		/**
		 * Footer rows are repeated on every page except the last rightBreakIndex - 1 pages.
		 */
		private int rightBreakIndex = 2;
		private PageNameSpace nameSpace;
		/**
		 * Cells whose formula threw PageRetryError while the page was being filled. They are
		 * evaluated again once the page is complete, and the list exists only during buildPage.
		 */
		private List pendingElements = null;
		private boolean layerQueryEnabled = true;
		private long paintHeight;

		protected PageBuilder(WorkSheet worksheet, Map reportParameters, boolean layerQueryEnabled, long paintHeight)
		{
			super(worksheet, reportParameters);
			this.layerQueryEnabled = layerQueryEnabled;
			this.paintHeight = paintHeight;
			nameSpace = new PageNameSpace();
			// Pushing the name space makes cell references inside formulas resolve against values
			// collected on the current page. The layout is computed right away, so totalPageCount
			// is known as soon as the builder exists.
			calculator.pushNameSpace(nameSpace);
			computePageLayout();
		}

		public void computePageLayout()
		{
			SynchronizedLiveDataModelUtils.put(this);
			SheetUtils.calculateDefaultParent(worksheet);
			// The nodes have to be built before collectRowBlocks can split them into blocks.
			this.buildNodes();
			this.collectRowBlocks();
			// Counts the extended blocks seen so far. Break rows from blocks before the first
			// extended block go to the left list and those after it go to the right list, while
			// extended blocks add no break rows.
			int rowBlockIndex = 0;
			List leftBreakRows = new ArrayList(), rightBreakRows = new ArrayList();
			for (int i = 0; i < rowBlocks.size(); i++)
			{
				RowBlock rb = (RowBlock) rowBlocks.get(i);
				if (rb.extended)
				{
					rowBlockIndex++;
					continue;
				}
				if (rowBlockIndex == 0)
				{ // extended block have not occurred yet
					for (int j = 0; j < rb.blockElements.length; j++)
					{
						this.collectPageBreakRows(rb.blockElements[j], leftBreakRows);
					}
				} else
				{ // extended block occurred before
					for (int j = 0; j < rb.blockElements.length; j++)
					{
						this.collectPageBreakRows(rb.blockElements[j], rightBreakRows);
					}
				}
			}
			Comparator lengthComparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Integer) o1).intValue() - ((Integer) o2).intValue();
				}
			};
			this.leftBreakRows = (Integer[]) leftBreakRows.toArray(new Integer[0]);
			this.rightBreakRows = (Integer[]) rightBreakRows.toArray(new Integer[0]);

			Arrays.sort(this.leftBreakRows, lengthComparator);
			Arrays.sort(this.rightBreakRows, lengthComparator);

			if (null != headerRange)
			{
				for (int i = 0; i < this.leftBreakRows.length; i++)
				{
					leftBreakIndex = i + 2;
					if (this.leftBreakRows[i].intValue() >= headerRange.getTo() - 1|| this.leftBreakRows[i].intValue() >= headerRange.getFrom())
					{
						break;
					}
				}
			}
			if (null != footerRange)
			{
				for (int i = rightBreakRows.size() - 1; i >= 0; i--)
				{
					rightBreakIndex = rightBreakRows.size() - i + 1;
					if (this.rightBreakRows[i].intValue() + 1 <= footerRange.getFrom() 
                            || this.rightBreakRows[i].intValue() + 1 <= footerRange.getTo() - 1)
					{
						break;
					}
				}
			}
            
			// A failed count is logged and totalRowCount keeps its earlier value, which may be 0
			// or the value set by isExpandableCell.
			try
			{
				if(dataModel!=null){
					totalRowCount = dataModel.getRowCount();
				}
			} catch (TableDataException e)
			{
				FRContext.getLogger().error(e.getMessage(), e);
			}
            
			// Pages are the left fixed pages, then the data pages, then the right fixed pages.
			// With 2 left breaks, 95 rows, 30 rows per page and 1 right break, this gives 2 +
			// ((95-1)/30 + 1) + 1 = 2 + 4 + 1 = 7. No data rows give no data pages, and the next
			// check keeps at least one page.
			this.totalPageCount = this.leftBreakRows.length + ((totalRowCount == 0) ? 0 : ((totalRowCount - 1) / rowsPerPage + 1)) + this.rightBreakRows.length;
			if (this.totalPageCount == 0)
			{
				this.totalPageCount = 1;
			}
		}

		/**
		 * Walks the node's children before the node itself. A break before the row is stored as
		 * the row above it, and a break after the row as the last row of the cell's span: a cell
		 * on row 5 with span 2 gives 4 or 6. The before flag wins when both are set, and rows
		 * already in the list are skipped.
		 */
		private void collectPageBreakRows(CellNode node, List breakRows)
		{
			if (node.children != null)
			{
				for (int i = 0; i < node.children.size(); i++)
				{
					this.collectPageBreakRows((CellNode) node.children.get(i), breakRows);
				}
			}

			if (node.element.getCellPageAttr() != null)
			{
				if (node.element.getCellPageAttr().isPageBeforeRow())
				{
					Integer num = new Integer(node.element.getRow() - 1);
					if (!breakRows.contains(num))
					{
						breakRows.add(num);
					}
				} else if (node.element.getCellPageAttr().isPageAfterRow())
				{
					Integer num = new Integer(node.element.getRow() + node.element.getRowSpan() - 1);
					if (!breakRows.contains(num))
					{
						breakRows.add(num);
					}
				}
			}
		}

		/**
		 * Returns null when pageIndex is outside 1..totalPageCount, and otherwise returns a new
		 * sheet for that page. Calls may come in any order, because each call resets the name
		 * space and recomputes the data window.
		 */
		public ResultECReport buildPage(int pageIndex, boolean includeHeaderRows)
		{
			ResultECReport result = null;
			if (pageIndex < 1 || pageIndex > this.totalPageCount)
			{
				return result;
			}

			SynchronizedLiveDataModelUtils.put(this);
			// Clears the values collected for the previous page so that references only see values
			// from this page.
			nameSpace.reset();
			pendingElements = new ArrayList();

			this.currentPage = pageIndex;

			// Example with 2 left breaks, 30 rows per page and 95 rows: page 6 gives offset
			// (6-2-1)*30 = 90 and end min(119, 94) = 94. The fixed pages before and after the data
			// pages get the empty window 0..0.
			if (this.currentPage <= this.leftBreakRows.length)
			{
				pageRowOffset = pageRowEnd = 0;
			} else if (this.currentPage <= this.totalPageCount - this.rightBreakRows.length)
			{
				pageRowOffset = (this.currentPage - this.leftBreakRows.length - 1) * rowsPerPage;
				pageRowEnd = pageRowOffset + rowsPerPage - 1;
				pageRowEnd = Math.min(pageRowEnd, totalRowCount - 1);
			} else
			{
				pageRowOffset = pageRowEnd = 0;
			}

			pageSheet = this.createPageSheet();

			this.fillPage(dataModel, includeHeaderRows);
			if (this.currentPage > this.totalPageCount)
			{
				return null;
			}

			// When the filled rows are taller than the printable height, every row is scaled by
			// the same factor. For example, paintHeight 1000 and a total of 1250 give 0.8, so a
			// row of 50 becomes 40; the cast to long truncates, so the total can end slightly
			// under paintHeight.
			long reportHeight = 0;
			for (int i = 0; i < pageSheet.getRowCount(); i++)
			{
				reportHeight += pageSheet.getRowHeight(i).toFU();
			}
			if (reportHeight > paintHeight)
			{
				double scale = (double) paintHeight / reportHeight;
				for (int i = 0; i < pageSheet.getRowCount(); i++)
				{
					this.pageSheet.setRowHeight(i, FU.getInstance((long) (pageSheet.getRowHeight(i).toFU() * scale)));
				}
			}

			// reset the row index before re-evaluating the deferred cells
			nameSpace.currentRowIndex = -2;
			// Setting the index to -2 instead of -1 stops getValue2 from throwing again. Because
			// -2 minus any offset of 0 or more is negative, each deferred formula now reads the
			// whole array of values collected for a referenced cell on this page.
			for (int i = 0; i < pendingElements.size(); i++)
			{
				CellElement tempElement = (CellElement) pendingElements.get(i);
				tempElement.setValue(this.evalFormulaValue(tempElement.getValue()));
			}
			pendingElements.clear();
			pendingElements = null;
			return pageSheet;
		}

		/**
		 * Adds to the page in this order: repeated header rows, the fixed rows before the repeated
		 * block, one copy of the repeated block per data row in the window, the fixed rows after
		 * it, and the repeated footer rows. rows tracks the next free page row and is returned as
		 * the total.
		 */
		private int fillPage(DataModel dataModel, boolean includeHeaderRows)
		{
			int rows = 0;

			// 表头重复单元格
			if (includeHeaderRows && this.headerRange != null && currentPage >= leftBreakIndex)
			{
				// countHeaderRows writes the header cells at page row 0 and returns how many rows
				// it added.
				rows += this.countHeaderRows();
			}

			// 重复扩展行
			RowBlock repeatBlock = null;
			// splitRowBlocks marks at most one block as extended, so this finds that block or
			// leaves null.
			for (int i = 0; i < this.rowBlocks.size(); i++)
			{
				RowBlock block = (RowBlock) rowBlocks.get(i);
				if (block.extended)
				{
					repeatBlock = block;
				}
			}

			// 左侧固定页
			if (this.currentPage <= this.leftBreakRows.length + 1)
			{
				// Example with left breaks [4, 9] and the repeated block starting at row 12: page
				// 1 gets rows 0-4, page 2 rows 5-9, and page 3 rows 10-11. Page 3 is also the
				// first data page, so its repeated rows follow these fixed rows.
				int startRow = (this.currentPage == 1) ? 0 : (leftBreakRows[this.currentPage - 2].intValue() + 1);
				int endRow = (this.currentPage == this.leftBreakRows.length + 1) ? ((repeatBlock != null) ? (repeatBlock.startRow - 1) : (this.worksheet.getRowCount())) : leftBreakRows[this.currentPage - 1].intValue();
				// When header rows are repeated on this page and the header ends at or before
				// startRow, the fixed range begins at headerRange.getTo() instead of startRow.
				if (this.headerRange != null && currentPage >= leftBreakIndex && (this.headerRange.getTo() - 1 <= startRow))
				{
					rows += this.fillRowRange(this.headerRange.getTo(), endRow, rows);
				} else
				{
					rows += this.fillRowRange(startRow, endRow, rows);
				}
			}

			// 扩展行
			if (repeatBlock != null)
			{
				if (this.currentPage > this.leftBreakRows.length && this.currentPage <= this.totalPageCount - this.rightBreakRows.length)
				{
					rows += this.fillRepeatedRows(repeatBlock.blockElements, rows, repeatBlock.startRow, repeatBlock.endRow, dataModel);
				}

				// Covers the right fixed pages, and also the last data page, because of the >=
				// comparison. With 7 pages and right breaks [20]: page 6 fills from
				// repeatBlock.endRow + 1 to row 20, and page 7 fills from row 21 to the end of the
				// worksheet.
				if (this.currentPage <= this.totalPageCount && this.currentPage >= this.totalPageCount - this.rightBreakRows.length)
				{
					int breakRowIndex = rightBreakRows.length - totalPageCount + currentPage;
					int startRow = (this.currentPage == this.totalPageCount - this.rightBreakRows.length) ? (repeatBlock.endRow + 1) : (this.rightBreakRows[breakRowIndex - 1].intValue() + 1);
					int endRow = (this.currentPage == this.totalPageCount) ? (worksheet.getRowCount()) : (this.rightBreakRows[breakRowIndex].intValue());
					// The footer is appended below, under the same page condition, when
					// includeHeaderRows is set. In that case this range stops at the row before
					// footerRange.getFrom().
					if (this.footerRange != null && (this.totalPageCount - this.currentPage >= this.rightBreakIndex - 1) && this.footerRange.getFrom() >= endRow)
					{
						rows += this.fillRowRange(startRow, this.footerRange.getFrom() - 1, rows);
					} else
					{
						rows += this.fillRowRange(startRow, endRow, rows);
					}
				}
			}

			// 表尾重复单元格
			if (includeHeaderRows && this.footerRange != null && (this.totalPageCount - this.currentPage >= this.rightBreakIndex - 1))
			{
				rows += this.fillRowRange(this.footerRange.getFrom(), this.footerRange.getTo() - 1, rows);
			}

			return rows;
		}

		private int countHeaderRows()
		{
			return this.fillRowRange(this.headerRange.getFrom(), this.headerRange.getTo() - 1, 0);
		}

		private void collectRowBlocks()
		{
			// Collects the root nodes through the inherited collectRoots, then groups them into
			// row blocks.
			List parents = new ArrayList();
			this.collectRoots(parents);
			this.splitRowBlocks((CellNode[]) parents.toArray(new CellNode[parents.size()]));
		}

		@Override
		protected void loadDataModel(String dsName)
		{
			// Uses the data set name of the inherited dsColumn to find the table data in the
			// template workbook. createDBDataModel compares incoming table data with the tableData
			// stored here to decide on the paged model.
			tableData = SynchronizedLiveDataModelUtils.getSourceTableData(worksheet.getTemplateWorkBook(), dsColumn.getDSName());
			dataModel = tableData.createDataModel(calculator);
		}

		protected void splitRowBlocks(CellNode[] children)
		{
			// Each visited group becomes one RowBlock. The visitor's extended flag turns true at
			// the first group containing an expanding cell, and only that group is marked
			// extended; every later group is marked not extended.
			this.visitGroups(children, new CellVisitor() {
				private boolean extended = false;

				public boolean visit(CellNode node, List children, int endRow)
				{
					this.checkDSColumns(children);
					int startColumn = 0;
					boolean result;
					if (!this.extended)
					{
						result = (extended = containsExpandingCell((CellNode[]) children.toArray(new CellNode[0])));
					} else
					{
						result = false;
					}
					FRContext.getLogger().info(((result) ? Inter.getLocText("Block_extended") : Inter.getLocText("Block_unextended"))+ (node.range.firstRow + 1) + Inter.getLocText("Row"));
					rowBlocks.add(new RowBlock((CellNode[]) children.toArray(new CellNode[0]), node.range.firstRow, endRow, result));
					return false;
				}

				public void checkDSColumns(List children)
				{
					CellNode[] nodes = (CellNode[]) children.toArray(new CellNode[0]);
					for (int i = 0; i < nodes.length; i++)
					{
						if (this.extended && nodes[i].element.getValue() instanceof DSColumn)
						{
							DSColumn dsc = (DSColumn) nodes[i].element.getValue();
						}
					}
				}
			});
		}

		private boolean containsExpandingCell(CellNode[] children)
		{
			for (int i = 0; i < children.length; i++)
			{
				if (this.isExpandableCell(children[i]))
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * A cell expands when its expand attribute has direction 0 and its value is either a data
		 * column or a formula that evaluates to an FArray. The second case also sets totalRowCount
		 * to the array's length. Evaluation errors are logged and the cell is treated as not
		 * expanding.
		 */
		protected boolean isExpandableCell(CellNode node)
		{
			if (node.element.getCellExpandAttr() != null && node.element.getCellExpandAttr().getDirection() == 0)
			{
				if (node.element.getValue() instanceof DSColumn)
				{
					return true;
				}

				Object value = null;
				if ((value = node.element.getValue()) instanceof Formula)
				{
					String content = ((Formula) value).getContent();
					try
					{
						// Drops the first character of the formula content before evaluating it,
						// as evalFormulaValue and evalCellValue also do.
						value = calculator.evalValue(content.substring(1));
						if (value instanceof FArray)
						{
							totalRowCount = ((FArray) value).length();
							return true;
						}
					} catch (Exception exce)
					{
						FRContext.getLogger().error(exce.getMessage(), exce);
					}
				}
			}
			return false;
		}

		private int fillRowRange(int startRow, int endRow, int startPageRow)
		{
			if (nameSpace.currentRowIndex >= 0)
			{
				// 首行索引对于处于左侧非重复区域的展开单元格，需使用-2而非-1来处理
				nameSpace.currentRowIndex = -2;
			}
			// Scans from row 0 rather than startRow, so that merged cells starting above the range
			// but spanning into it get clipped in. Example for range 5..8: a cell at row 3 with
			// span 4 becomes row 5 with span 2, and a cell at row 7 with span 5 is cut to span 2
			// by endRow.
			for (int i = 0; i <= endRow; i++)
			{
				if (i >= startRow)
				{
					pageSheet.setRowHeight((startPageRow + i - startRow), this.worksheet.getRowHeight(i));
				}

				Iterator iter = this.worksheet.getRow(i);
				while (iter.hasNext())
				{
					TemplateCellElement cell = (TemplateCellElement) iter.next();

					if (cell.getRow() + cell.getRowSpan() - 1 < startRow)
					{
						continue;
					}

					int newRow = (cell.getRow() < startRow) ? startRow : cell.getRow();
					int newRowSpan = (cell.getRow() < startRow) ? cell.getRow() + cell.getRowSpan() - newRow : cell.getRowSpan();
					newRowSpan = (newRow + newRowSpan - 1 > endRow) ? (endRow - newRow + 1) : newRowSpan;

					ResultCellElement pagedCell = this.createPagedElement(cell, cell.getColumn(), newRow - startRow + startPageRow, cell.getColumnSpan(), newRowSpan, cell.getValue());
					try
					{
						// PageRetryError passes through the catch in evalFormulaValue because it
						// is an Error, so a cell referencing a not-yet-filled value is kept with
						// its raw value and evaluated at the end of buildPage.
						pagedCell.setValue(this.evalFormulaValue(cell.getValue()));
					} catch (PageRetryError e)
					{
						pendingElements.add(pagedCell);
					}

					pageSheet.addCellElement(pagedCell);
				}
			}

			int rows = endRow - startRow + 1;

			// Highlight, hyperlink, present and row shrinking run in a second pass, after every
			// cell of the range has been added to the page sheet.
			for (int i = 0; i < rows; i++)
			{
				Iterator rowIter = this.pageSheet.getRow(i + startPageRow);
				while (rowIter.hasNext())
				{
					TemplatedPageCell cell = (TemplatedPageCell) rowIter.next();
					this.executeHighlight(cell, this.pageSheet);
					this.executeHyperlinkScripts(cell, this.pageSheet);
					this.presentValue(cell);
					shrinkRowHeight(cell, (Report)pageSheet);
				}
			}

			return rows;
		}

		/**
		 * Repeats the template rows startRow..endRow once for each data row from pageRowOffset to
		 * pageRowEnd and stops early when the data model has no such row. Example: with a 2-row
		 * block starting at page row 5, data repetition i = 3 lands on page rows 11-12. Returns
		 * the number of page rows added.
		 */
		private int fillRepeatedRows(CellNode[] rootCellNodes, int startPageRow, int startRow, int endRow, DataModel dm)
		{
			int i = 0; // repeat page index
			while (i <= this.pageRowEnd - this.pageRowOffset)
			{
				try
				{
					if (dataModel != null && !dataModel.hasRow(this.pageRowOffset + i))
					{
						break;
					}
				} catch (TableDataException e)
				{
					FRContext.getLogger().error(e.getMessage(), e);
					break;
				}

				int pageRowStart = i * (endRow - startRow + 1) + startPageRow;
				for (int j = startRow; j <= endRow; j++)
				{
					this.pageSheet.setRowHeight((j - startRow + pageRowStart), this.worksheet.getRowHeight(j));
				}

				// The absolute data row is read by evalCellValue to pick values and by getValue2
				// to index the values collected on this page.
				this.nameSpace.currentRowIndex = this.pageRowOffset + i;
				for (int j = 0; j < rootCellNodes.length; j++)
				{
					this.fillCellElement(rootCellNodes[j], startRow, endRow - startRow + 1, i, pageRowStart, dm, true);
				}

				for (int row = startRow; row <= endRow; row++)
				{
					Iterator rowIter = this.pageSheet.getRow((row - startRow + pageRowStart));
					while (rowIter.hasNext())
					{
						TemplatedPageCell cell = (TemplatedPageCell) rowIter.next();
						this.executeHighlight(cell, this.pageSheet);
						this.executeHyperlinkScripts(cell, this.pageSheet);
						this.presentValue(cell);
						shrinkRowHeight(cell, (Report)pageSheet);
					}
				}

				i++;
			}

			return i * (endRow - startRow + 1);
		}

		/**
		 * Places a node and its children for one repetition. A cell is merged into the previous
		 * repetition's cell with the same template position when it is not the first repetition,
		 * the node is divided, it spans the whole block and it has the same non-NULL value. In
		 * that case the previous cell's row span grows by the block height and no new cell is
		 * created.
		 */
		private void fillCellElement(CellNode root, int startRow, int rowCount, int repeatTime, int startPageRow, DataModel dm, boolean createPageCell)
		{
			ColumnRow cr = ColumnRow.valueOf(root.element.getColumn(), startPageRow + (root.element.getRow() - startRow));

			Object value = evalCellValue(root, dm, this.nameSpace.currentRowIndex, calculator);

			ResultCellElement previousCell = (ResultCellElement) nameSpace.valueCache.get(root.columnRow);
			TemplatedPageCell pagedCell = null;
			if (repeatTime != 0 && createPageCell && root.divided && root.element.getRowSpan() == rowCount && previousCell != null && value != Primitive.NULL && ComparatorUtils.equals(value, previousCell.getValue()))
			{
				// 相同值合并，直接忽略当前单元格
				previousCell.setRowSpan(previousCell.getRowSpan() + rowCount);
			} else
			{
				// 创建当前单元格
				pagedCell = this.createPagedElement(root.element, cr.getColumn(), cr.getRow(), root.element.getColumnSpan(), root.element.getRowSpan(), value);
				pageSheet.addCellElement(pagedCell);
				nameSpace.valueCache.put(root.columnRow, pagedCell);
			}

			if (root.children != null)
			{
				for (int i = 0; i < root.children.size(); i++)
				{
					// Children are passed createPageCell = true only when their parent merged, so
					// a child can merge only when its parent merged in this repetition.
					this.fillCellElement((CellNode) root.children.get(i), startRow, rowCount, repeatTime, startPageRow, dm, pagedCell == null);
				}
			}
		}

		/**
		 * Copies style, GUI and page attributes from the template and keeps a link to the template
		 * element for highlight and present. If cloning the hyperlink group fails, the page cell
		 * gets no hyperlinks.
		 */
		private TemplatedPageCell createPagedElement(TemplateCellElement template, int col, int row, int colSpan, int rowSpan, Object value)
		{
			TemplatedPageCell result = new TemplatedPageCell(col, row, colSpan, rowSpan, value);
			result.setTemplateElement(template);
			result.setStyle(template.getStyle());
			result.setCellGUIAttr(template.getCellGUIAttr());
			result.setCellPageAttr(template.getCellPageAttr());
			try
			{
				result.setNameHyperlinkGroup((template.getNameHyperlinkGroup() == null) ? null : (NameJavaScriptGroup) template.getNameHyperlinkGroup().clone());
			} catch (CloneNotSupportedException e)
			{}
			return result;
		}

		/**
		 * Evaluates a formula, logs any Exception and then returns the Formula object unchanged; a
		 * data column becomes null and any other value is returned as is. PageRetryError is an
		 * Error, so it is not caught here.
		 */
		private Object evalFormulaValue(Object value)
		{
			// 处理公式
			if (value instanceof Formula)
			{
				String content = ((Formula) value).getContent();
				try
				{
					value = calculator.evalValue(content.substring(1));
				} catch (Exception exce)
				{
					FRContext.getLogger().error(exce.getMessage(), exce);
				}
			} else if (value instanceof DSColumn)
			{
				value = null;
			}
			return value;
		}

		/**
		 * A data column reads the data model at the absolute row rowIdx. A formula returning an
		 * FArray is indexed by rowIdx, so an array of length 3 at row 5 gives Primitive.NULL.
		 * Every result is appended to the name space, one entry per repetition on this page.
		 */
		private Object evalCellValue(CellNode root, DataModel dm, int rowIdx, Calculator calculator)
		{
			Object value = root.element.getValue();

			if (value instanceof DSColumn)
			{
				value = getTableDataValue(dm, rowIdx, root.getDataColumnIndex(dm));
			}
			// 处理公式
			else if (value instanceof Formula)
			{
				String content = ((Formula) value).getContent();
				try
				{
					value = calculator.evalValue(content.substring(1));
				} catch (Exception exce)
				{
					FRContext.getLogger().error(exce.getMessage(), exce);
				}
				if (value instanceof FArray)
				{
					if (((FArray) value).length() > rowIdx)
					{
						value = ((FArray) value).elementAt(rowIdx);
					} else
					{
						value = Primitive.NULL;
					}
				}
			}
			nameSpace.addValue(root.columnRow, value);
			return value;
		}

		private void executeHyperlinkScripts(CellElement ce, Report result)
		{
			if (ce == null)
				return;

			if (ce.getNameHyperlinkGroup() != null)
			{
				// Sets the report and cell position attributes while the hyperlink formula
				// parameters are evaluated, storing each result on its Formula. Only the previous
				// report attribute is restored afterwards.
				Report old = (Report) calculator.getAttribute(Report.class);
				calculator.setAttribute(Report.class, result);
				calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
				NameJavaScriptGroup group = ce.getNameHyperlinkGroup();
				for (int i = 0; i < group.size(); i++)
				{
					ParameterProvider[] parameters = group.getNameHyperlink(i).getJavaScript().getParameters();
					if (ArrayUtils.isEmpty(parameters))
					{
						continue;
					}
					for (int j = 0; j < parameters.length; j++)
					{
						Object value = parameters[j].getValue();
						if (value instanceof Formula)
						{
							Formula formula = (Formula) value;
							formula.setResult(ScriptUtils.executeNormalFormula(calculator, formula, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
						}
					}
				}

				calculator.setAttribute(Report.class, old);
			}
		}

		private void executeHighlight(TemplatedPageCell c, Report result)
		{
			if (c == null || result == null)
			{
				return;
			}
			HighlightGroup highlightGroup = c.getTemplateElement().getHighlightGroup();
			if (highlightGroup != null)
			{
				// The highlight group runs against the page sheet with this cell's page position
				// set, and the previous report attribute is restored afterwards.
				Report old = (Report) calculator.getAttribute(Report.class);
				calculator.setAttribute(Report.class, result);
				calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(c.getColumn(), c.getRow()));
				highlightGroup.execute(c, calculator);
				calculator.setAttribute(Report.class, old);
			}
		}

		private void presentValue(TemplatedPageCell cell)
		{
			if (cell.getTemplateElement().getPresent() != null)
			{
				// Runs after highlighting, so the present step formats the value held at that
				// point.
				cell.setValue(cell.getTemplateElement().getPresent().present(cell.getValue(), calculator));
			}
		}

		private Object getTableDataValue(DataModel dm, int rowIdx, int colIdx)
		{
			return DataCoreUtils.getTableDataValue(dm, rowIdx, colIdx);
		}

		@Override
		public DataModel createDBDataModel(DBTableData dbtd, String dsName)
		{
			// A null table returns null. When the table is the one this builder loaded,
			// interactive paging gets a model that queries only rowsPerPage rows per page, with
			// parameters resolved against the template workbook and parameterMap. Export gets
			// LayerDBDataModel, and any other table goes to the parent.
			if(dbtd == null){
				return null;
			}
			if(this.tableData != null && this.tableData.equals(dbtd)){
				if(layerQueryEnabled){
					Calculator tempCal = Calculator.createCalculator();
					tempCal.setAttribute(TableDataSource.class, this.worksheet.getTemplateWorkBook());
					tempCal.pushNameSpace(ExecuteParameterMapNameSpace.create(this.parameterMap));
					ParameterProvider[] providers = dbtd.getParameters(tempCal);
					Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(this.calculator, providers));
					return new LayerPageQueryDBDataModel(dbtd.getDatabase(), dsName, dbtd.getPageQuerySql(), parameters,getRowsPerPage());
				} else{
					return new LayerDBDataModel(dbtd.getDatabase(),dsName);
				}
			} 
			return super.createDBDataModel(dbtd, dsName);
		}

		/**
		 * Clears the name space caches, releases the table data and then the data model. A failure
		 * while releasing the data model is logged and not rethrown.
		 */
		protected void releaseResources()
		{
			if (nameSpace != null)
			{
				nameSpace.clearCache();
			}
			this.releaseTableData();
			try
			{
				if (dataModel != null)
				{
					dataModel.release();
				}
			} catch (Exception exce)
			{
				FRContext.getLogger().error(exce.getMessage(), exce);
			}
		}

		private PageECReport createPageSheet()
		{
			// Each page gets a new sheet linked to the outer report's result workbook, with the
			// template's read-only attributes and column widths. Row heights are set later by the
			// fill methods.
			PageRWorkSheet result = new PageRWorkSheet();
			result.setResultWorkBook(LargeDataSheetReport.this.getResultWorkBook());
			worksheet.copyReadOnlyAttr(result);
			for (int i = 0; i < worksheet.getColumnCount(); i++)
			{
				result.setColumnWidth(i, worksheet.getColumnWidth(i));
			}
			return result;
		}

		public int getPageRowOffset()
		{
			return pageRowOffset;
		}

		public int getRowsPerPage()
		{
			return rowsPerPage;
		}

		public int getCurrentPage()
		{
			return currentPage;
		}

		/**
		 * Resolves references in formulas evaluated on the current page, using values collected
		 * while the page is filled.
		 */
		private class PageNameSpace extends AbstractNameSpace
		{
			/**
			 * Maps a template ColumnRow to an FArray holding one value for each repetition on this
			 * page, in the order the repetitions were filled.
			 */
			private Map columnRowValues;
			/**
			 * Maps a template ColumnRow to the last page cell created for it; fillCellElement
			 * reads it when merging equal values.
			 */
			private Map valueCache;
			/**
			 * -1 means no repetition has been placed yet, so references throw PageRetryError. -2
			 * is used for fixed rows and deferred cells and returns whole arrays. A value of 0 or
			 * more is the absolute data row being filled.
			 */
			private int currentRowIndex = -1;

			private PageNameSpace()
			{
				this.columnRowValues = new HashMap();
				this.valueCache = new HashMap();
			}

			private void reset()
			{
				currentRowIndex = -1;
				columnRowValues.clear();
				valueCache.clear();
			}

			private void addValue(ColumnRow cr, Object value)
			{
				FArray fa = (FArray) columnRowValues.get(cr);
				if (fa == null)
				{
					fa = new FArray();
					columnRowValues.put(cr, fa);
				}
				fa.add(value);
			}

			/**
			 * Example with pageRowOffset 90 and currentRowIndex 92: returns element 2 of the
			 * cell's array, or null when fewer than 3 values were collected. A negative relative
			 * index returns the whole array.
			 */
			private Object getValue2(ColumnRow cr)
			{
				if (currentRowIndex == -1)
				{
					throw new PageRetryError();
				}
				FArray fa = (FArray) columnRowValues.get(cr);
				if (fa == null || fa.length() == 0)
				{
					return null;
				}
				if (currentRowIndex - pageRowOffset >= 0)
				{
					return (fa.length() > currentRowIndex - pageRowOffset) ? fa.elementAt(currentRowIndex - pageRowOffset) : null;
				} else
				{
					return fa;
				}
			}

			/**
			 * $$fr_totalRowCount, matched ignoring case, returns totalRowCount. A single-cell
			 * range is unwrapped to its target ColumnRow, and a CRAddress key yields
			 * currentRowIndex + 1, the 1-based row. ColumnRow keys are answered by getValue2, and
			 * anything else yields null.
			 */
			@Override
			public Object getVariable(Object key, CalculatorProvider calculator)
			{
				Object result = null;
				if (key instanceof String && "$$fr_totalRowCount".equalsIgnoreCase((String) key))
				{
					return new Integer(totalRowCount);
				}
				if (key instanceof ColumnRowRange)
				{
					if (((ColumnRowRange) key).getTo() == null)
					{
						ColumnRowLiteral crl = ((ColumnRowRange) key).getFrom();
						key = (crl == null) ? null : crl.getTargetColumnRow();
					}
				} else if (key instanceof CRAddress)
				{
					result = new Integer(this.currentRowIndex + 1);
				}

				if (key instanceof ColumnRow)
				{
					result = getValue2((ColumnRow) key);
				}

				if (result != null)
				{
					return result;
				}

				return null;
			}

			protected void clearCache()
			{
				if (columnRowValues != null)
				{
					columnRowValues.clear();
				}
				if (valueCache != null)
				{
					valueCache.clear();
				}
			}
		}
	}

	/**
	 * Thrown by getValue2 while no repetition has been placed. It extends Error so the catch
	 * (Exception) blocks around formula evaluation let it reach fillRowRange, which defers the
	 * cell.
	 */
	private static class PageRetryError extends Error
	{
	}

	/**
	 * Result cell that keeps its template element, so highlight and present can read the
	 * template's settings after the value has changed.
	 */
	private static class TemplatedPageCell extends DefaultPageCellElement
	{
		private TemplateCellElement templateElement;

		public TemplatedPageCell(int col, int row, int colSpan, int rowSpan, Object value)
		{
			super(col, row, colSpan, rowSpan, value);
		}

		public TemplateCellElement getTemplateElement()
		{
			return templateElement;
		}

		public void setTemplateElement(TemplateCellElement templateElement)
		{
			this.templateElement = templateElement;
		}
	}
}
