/*
 * Builds a tree of cell nodes for a layer-type worksheet, where each template cell links to its
 * left and up parent cells and each parent keeps a list of its children. The constructor reads the
 * repeat header and footer rows from the page attributes, sets up the calculator and logs errors
 * for sheets with the wrong direction or with floating elements. buildNodes must run before
 * collectRoots, since collectRoots reads cellNodes. collectRoots picks the parentless nodes, loads
 * the data model from a root's DSColumn while none is loaded yet, and widens each root's range to
 * cover its descendants. visitGroups sorts nodes by first row and hands each run of overlapping
 * rows to a visitor.
 */
package com.fr.report.core.layer.cell;

import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.layer.CellVisitor;
import com.fr.report.core.layer.CellRange;
import com.fr.report.core.layer.TreeNode;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class LayerCellExecuter extends SheetExecuter {
	
	protected TableData tableData = null;
	/**
	 * Stays null until collectRoots meets a root holding a DSColumn; loadDataModel fills it.
	 */
	protected DataModel dataModel = null;
	protected DSColumn dsColumn = null;
	
	protected WorkSheet worksheet;
	
	/**
	 * Replaced in the constructor by the report's shrink-to-fit setting; shrinkRowHeight only
	 * tests it against 1.
	 */
	protected int shrinkMode = 3;
	
	/**
	 * Indexed [row][column] and filled by createNode; a null entry means no node was built for
	 * that position.
	 */
	protected CellNode[][] cellNodes;
	
	/**
	 * Half-open row ranges: repeat header rows 0 to 2 become FT(0, 3); the field stays null when
	 * there are no page attributes or the rows are invalid.
	 */
	protected FT headerRange = null;
	protected FT footerRange = null;
	
	
	protected LayerCellExecuter(WorkSheet worksheet, Map parameterMap) {
		super(parameterMap);
		this.worksheet = worksheet;
		ReportPageAttrProvider pageFormat = worksheet.getReportPageAttr();
	  if (pageFormat != null) {
	  	int head_f = pageFormat.getRepeatHeaderRowFrom();
      int head_t = pageFormat.getRepeatHeaderRowTo();
      // A range is built only when the start row is non-negative and the end is not before the
      // start.
      if (head_t >= head_f && head_f >= 0) {
      	headerRange = new FT(head_f, head_t + 1);
      }
      
      int foot_f = pageFormat.getRepeatFooterRowFrom();
      int foot_t = pageFormat.getRepeatFooterRowTo();
      if (foot_t >= foot_f && foot_f >= 0) {
      	footerRange = new FT(foot_f, foot_t + 1);
      }
	  }		
		calculator = Calculator.createCalculator();
		calculator.setAttribute("isLayerTypeReport", Boolean.TRUE);
		calculator.setAttribute(Report.class, worksheet);
		calculator.setAttribute(TableDataSource.class, worksheet.getTemplateWorkBook());
		calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);
		shrinkMode = ReportUtils.getReportSettings(worksheet).getShrinkToFitMode();
		try {
			// Each page-number variable is set to its own name as its value; a failure here is
			// only logged and construction continues.
			calculator.set("$$totalPage_number", "$$totalPage_number");
			calculator.set("$$page_number", "$$page_number");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
		// The checks only log errors, so an unsuitable sheet is still executed.
		this.checkSheet();
	}
	private void checkSheet() {
		WorkSheetAttr sheetAttribute = worksheet.getWorkSheetAttr();
	  if (sheetAttribute != null && sheetAttribute.getDirection() != 2) {
	  	FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns"));
	  }
	  Iterator iter = worksheet.floatIterator();
	  if (iter.hasNext()) {
	  	FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float"));
	  }		
	}	
  
  protected void buildNodes() {
  	cellNodes = new CellNode[worksheet.getRowCount()][worksheet.getColumnCount()];
  	// Holds the chain of cells currently being resolved, which createNode uses to detect parent
  	// cycles.
  	ArrayList list = new ArrayList();
  	Iterator iter = worksheet.cellIterator();
		while(iter.hasNext()) {
			createNode((TemplateCellElement)iter.next(), list);
		}
  }
  
  /**
   * Builds nodes depth-first, parents before children, and caches each node in cellNodes so every
   * cell gets one node. Example: if A1 has left parent B1 and B1 has left parent A1, the path
   * becomes [A1, B1], A1 is met again, and a DeathCycleException reports [A1, B1, A1].
   */
  protected CellNode createNode(TemplateCellElement te, List list) {
  	if (te == null || list == null) {
  		return null;
  	}
  	// A parent shared by many children is built only once, and it is linked to its own parents
  	// only once.
  	if (cellNodes[te.getRow()][te.getColumn()] != null) {
  		return cellNodes[te.getRow()][te.getColumn()];
  	}
  	if (list.contains(te)) {
  		list.add(te);
  		throw new DeathCycleException("Death cycle exists when calculate parent: " + list);
  	}
  	list.add(te);
  	CellExpandAttr expandAttr = te.getCellExpandAttr();
  	CellNode przNode = null;
  	ColumnRow przCR;
  	// A null parent element makes the recursive call return null, so the node then has no parent
  	// on that side.
  	if ((przCR = expandAttr.getLeftParentColumnRow()) != null) {
  		przNode = createNode(worksheet.getTemplateCellElement(przCR.column, przCR.row), list);
  	}
  	CellNode pszNode = null;
  	ColumnRow pszCR;
  	if ((pszCR = expandAttr.getUpParentColumnRow()) != null) {
  		pszNode = createNode(worksheet.getTemplateCellElement(pszCR.column, pszCR.row), list);
  	}
  	TableDataColumn col = null;
  	boolean hasChild = false;
  	Object value = te.getValue();
  	if (value instanceof DSColumn) {
  		col = ((DSColumn)value).getColumn();
  		RecordGrouper grouper = ((DSColumn)value).getGrouper();
  		// Only a FunctionGrouper can mark the node as divided, and only when its divide mode is
  		// not 1.
  		if (grouper instanceof FunctionGrouper) {
  			hasChild = (((FunctionGrouper)grouper).getDivideMode() != 1);
  		}
  	}
  	CellNode current = new CellNode(te, przNode, pszNode, col, hasChild);
  	cellNodes[te.getRow()][te.getColumn()] = current;
  	// Removing the cell from the path after caching it means a later branch that reaches the same
  	// cell gets the cached node and no cycle error.
  	list.remove(te);
  	if (przNode != null) {
  		if (przNode.children == null) {
  			przNode.children = new ArrayList();
  		}
  		przNode.children.add(current);
  	}
  	if (pszNode != null) {
  		if (pszNode.children == null) {
  			pszNode.children = new ArrayList();
  		}
  		pszNode.children.add(current);
  	}
  	return current;
  }
  
  /**
   * Sorts the array in place, then groups nodes greedily. Example: row ranges 0-1, 1-3 and 5-5
   * give a first group of two nodes ending at row 3, because row 1 is not past 1 and endRow grows
   * to 3. Row 5 is past 3, so the last node starts a new group. The loop stops early when the
   * visitor returns true.
   */
  protected void visitGroups(CellNode[] list, CellVisitor visitor) {
  	sortNodes(list); //先排序
  	for (int i = 0; i < list.length; ) { //遍历
  		List group = new ArrayList(); //开始一个新的group
  		CellNode start = list[i]; //集组的开始，单元格
  		int endRow = start.range.lastRow; //集组结束的行坐标
  		CellNode current = start;
  		// The bound check and break come before the update, so list[i] is never read past the end.
  		for (; current.range.firstRow <= endRow; current = list[i]) { //集合所有起始行不大于endRow的单元格，并随之扩展endRow
  			endRow = Math.max(endRow, current.range.lastRow);
  			group.add(current);
  			i++;
  			if (i >= list.length) {
  				break;
  			}
  		}
  		if (visitor.visit(start, group, endRow)) { //调用visit
  			break;
  		}
  	}  	
  }
  
  /**
   * Adjust mode 1 always shrinks the row; adjust mode 3 shrinks it only when shrinkMode is 1, and
   * in both cases only for an ElementCase.
   */
  protected void shrinkRowHeight(CellElement te, Report worksheet) {
  	if (te == null || worksheet == null) {
  		return;
  	}
  	CellGUIAttr attr = te.getCellGUIAttr();
  	if(attr == null) attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
  	if (((shrinkMode == 1 && attr.getAdjustMode() == 3) || attr.getAdjustMode() == 1) 
        && worksheet instanceof ElementCase) {
  		((ElementCase)worksheet).shrinkTOFitRowHeightForCellElement(te);
  	}
  }
  
  /**
   * Compares nodes only by first row; Arrays.sort on objects is stable, so nodes that start on the
   * same row keep their order.
   */
  protected void sortNodes(CellNode[] nodes) {
  	if (nodes == null) {
  		return;
  	}
  	Arrays.sort(nodes, new Comparator() {
  		public int compare(Object o1, Object o2) {
  			CellNode n1 = (CellNode)o1;
  			CellNode n2 = (CellNode)o2;
  			return n1.range.firstRow - n2.range.firstRow;
  		}
  	});
  }
  
  /**
   * Appends to the caller's list. computeRange then runs on every entry in the list, including any
   * entries that were there before the call.
   */
  protected void collectRoots(List rootList) {
  	if (rootList == null) {
  		return;
  	}
  	int count = cellNodes.length;
  	for (int i = 0; i < count; i++) {
  		CellNode[] row = cellNodes[i];
  		int len = row == null ? 0 : row.length;
  		for (int j = 0; j < len; j++) {
  			CellNode node = row[j];
  			if (node != null && node.upParent == null && node.leftParent == null) {
  				rootList.add(node);
  				if (dataModel == null) {
  					Object value = node.element.getValue();
  					if (value instanceof DSColumn) {
  						dsColumn = (DSColumn)value;
  						loadDataModel(dsColumn.getDSName());
  					}
  				}
  			}
  		}
  	}
  	int cn = rootList.size();
  	for (int i = 0; i < cn; i++) {
  		CellNode root = (CellNode)rootList.get(i);
  		// Widens each root's range in place to the union of its subtree.
  		root.computeRange();
  	}
  }
  
  protected void loadDataModel(String dsName) {
  	dataModel = __us_name2ResultSet(dsName); //获得DataModel
  }
  
	/**
	 * A node starts with a range equal to its cell's own span; column and divided come from the
	 * cell's DSColumn, when it has one.
	 */
	public static class CellNode extends TreeNode {
		protected TableDataColumn column;
		/**
		 * Integer.MIN_VALUE means not resolved yet; getDataColumnIndex caches any result of -1 or
		 * more.
		 */
		protected int columnIndex = Integer.MIN_VALUE;
		protected CellRange range;
		protected boolean divided = false;
		protected ColumnRow columnRow;
		private boolean visited;
		
		protected CellNode(TemplateCellElement te, CellNode przNode, CellNode pszNode, TableDataColumn column, boolean divided) { //创建节点, TemplateCellElement为单元格，另两个为左父格和上父格
	    super(te, przNode, pszNode);
	    this.column = column;
	    this.divided = divided;
	    this.columnRow = ColumnRow.valueOf(te.getColumn(), te.getRow());
	    // Example: a cell at column 2, row 3 spanning two columns and one row gives the range (2,
	    // 3, 3, 3).
	    this.range = new CellRange(te.getColumn(), te.getRow(), te.getColumn() + te.getColumnSpan() - 1, te.getRow() + te.getRowSpan() - 1);
		}
		
		public int getDataColumnIndex(DataModel dataModel) { //根据DataModel得到字段index
			if (dataModel == null || column == null) {
				return Integer.MIN_VALUE;
			}
			// A failed lookup leaves Integer.MIN_VALUE in place, so it is retried and logged again
			// on every call.
			if (columnIndex >= -1) {
				return columnIndex;
			}
			columnIndex = column.getColumnIndex(dataModel, null);
			if (columnIndex == Integer.MIN_VALUE) { //如果列记录数为空号列， 那么应该是数据量为多个DataModel了
				FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_MultiDs"));
			}
			return columnIndex;
		}
		
	    /**
	     * Recurses through the children and unions their ranges into this node's range, so the
	     * range only grows; createNode's cycle check keeps the recursion finite.
	     */
	    public CellRange computeRange() { //计算所有子节点的范围
			if (children != null) {
				int count = children.size();
				for (int i = 0; i < count; i++) {
					CellNode n = (CellNode)children.get(i);
					range.union(n.computeRange());
				}
			}
			return range;
	    }

      public boolean isVisited() { //判定是否被访问过
        return visited;
      }
      
      public void setVisited(boolean flag) { //设定访问状态
        visited = flag;
      }  		
	}


}
