/*
 * Acts as the writable result sheet of a fill-in report, delegating lookups and calculation to a
 * FormExecuter whose result grid, box tree and calculator it reads and changes. Row insertion runs
 * from appendData or simpleAppendData into manageAddData, which gathers the expanding cell and the
 * last result of each son group, has a down or right AppendStrategy place BCE_Insert copies,
 * rewires their parent boxes and relayouts the grid. Deletion only flags cells and zeroes row
 * heights or column widths, so it can be undone. Verification and DML submission evaluate formulas
 * after setting the current cell as the calculator's ColumnRow attribute. Template-editing methods
 * throw.
 */
package com.fr.write.cal;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.SimpleVerifier;
import com.fr.data.Verifier;
import com.fr.file.CustomConfigManager;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.function.SEQ;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ReportHelper;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.execute.BaseBox;
import com.fr.report.core.execute.BoxArrayCallback;
import com.fr.report.core.execute.BoxCallback;
import com.fr.report.core.execute.BoxCellElement;
import com.fr.report.core.execute.AppendStrategy;
import com.fr.report.core.execute.CellDependency;
import com.fr.report.core.execute.CellRange;
import com.fr.report.core.execute.DependencyRef;
import com.fr.report.core.execute.DownAppendStrategy;
import com.fr.report.core.execute.ExpandBox;
import com.fr.report.core.execute.FormExecuter;
import com.fr.report.core.execute.ParentElement;
import com.fr.report.core.execute.RightAppendStrategy;
import com.fr.report.core.execute.SheetRelation;
import com.fr.report.core.execute.TreeNode;
import com.fr.report.core.execute.VerifierNameSpace;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.actions.ProgressCalculator;
import com.fr.write.AppendRowData;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WB extends CalculatableResWorkSheet implements WriteECReport, SheetRelation, WBProvider {

    private static final long serialVersionUID = 8353851335987088512L;

    /**
     * Supplies the template, result grid, boxes, tree nodes and calculator; nearly every method
     * dereferences it, so it must be set through the second constructor or setSE before any other
     * call.
     */
    private FormExecuter engine;

    /**
     * Leaves the executer null, so getSE returns null and the working methods fail until setSE is
     * called.
     */
    public WB() {
        super();
    }

    public WB(FormExecuter engine) {
        super();
        this.engine = engine;
    }

    @Override
    public FormExecuter getSE() {
        return engine;
    }

    public void setSE(FormExecuter engine) {
        this.engine = engine;
    }

    /**
     * Each non-null target is resolved by engine.findBoxCells relative to the result cell at ecCR
     * when that position is valid, and with no reference cell otherwise. Only a strictly longer
     * array replaces the current pick, so on a tie the earlier target wins. An empty or null
     * target array yields an empty result, and callers then loop zero times.
     */
    private BoxCellElement[] findBaseBoxCEArray(ColumnRow ecCR, ColumnRow[] trgCRArray) {
        if (ArrayUtils.isEmpty(trgCRArray)) {
            return new BoxCellElement[0];
        }

        BoxCellElement ecCe = null;
        if (ColumnRow.validate(ecCR)) {
            ecCe = (BoxCellElement) getCellElement(ecCR.column, ecCR.row);
        }

        BoxCellElement[] maxCellArray = new BoxCellElement[0];
        BoxCellElement subCe = null;
        for (int i = 0; i < trgCRArray.length; i++) {
            if (trgCRArray[i] == null) {
                continue;
            }

            //取结果单元格最多的那一组
            BoxCellElement[] targetArray = engine.findBoxCells(trgCRArray[i], ecCe);
            if (targetArray.length > maxCellArray.length) {
                maxCellArray = targetArray;
            }
        }
        return maxCellArray;
    }

    /**
     * 找到扩展方向不确定的填报区域对应的模板单元格
     *
     * @return List fruit<TemplateCellElement>
     */
    public List findUnCertainWriteExpandRect() {
        Iterator it = engine.getTemplateElementCase().cellIterator();
        List topList = new ArrayList(); //数据列单元格
        List topList4a = new ArrayList(); //普通值单元格

        // Data-column nodes go to topList and plain value nodes to topList4a. The search tries
        // data-column nodes first and falls back to plain nodes only when no data-column top was
        // found. Each search drains the first list it is given, while the copy passed beside it
        // still contains every starting node, so a node already taken off the pending list can
        // still match during a chain walk. No top at all gives null; otherwise the result is the
        // preorder list from iteratorSon.
        createTopList(it, topList, topList4a);

        TreeNode topTreeNode = null;
        TreeNode aparTopTreeNode = null;

        List non_accessed_node_list = new ArrayList();
        non_accessed_node_list.addAll(topList);
        topTreeNode = findFromDSTop(topList, non_accessed_node_list, aparTopTreeNode, topTreeNode);
        non_accessed_node_list.clear();
        non_accessed_node_list.addAll(topList4a);

        if (topTreeNode == null) {
            topTreeNode = findFromNullTop(topList4a, non_accessed_node_list, aparTopTreeNode, topTreeNode);
        }

        if (topTreeNode == null) {
            return null;
        }

        List fruit = new ArrayList();
        iteratorSon(engine.getTemplateElementCase(), topTreeNode, fruit);
        return fruit;
    }

    /**
     * Only cells whose expand attribute exists and whose direction is not 2 are kept. A
     * data-column cell qualifies only with a FunctionGrouper whose divide mode is 1, or 0 when the
     * import-double-dir setting is on. Cells holding null, a String, a Number, a BufferedImage or
     * a Formula go to the second list. Both lists receive the entry of engine.getTreeNodes()
     * indexed row first, then column.
     */
    private void createTopList(Iterator it, List topList, List topList4a) {
        while (it.hasNext()) {
            TemplateCellElement tCE = (TemplateCellElement) it.next();
            if (tCE == null) {
                continue;
            }

            if (tCE.getValue() instanceof DSColumn) {
                RecordGrouper rg = ((DSColumn) tCE.getValue()).getGrouper();
                if (rg instanceof FunctionGrouper) {
                    if ((CustomConfigManager.getInstance().isImportDoubleDir() && ((FunctionGrouper) rg).getDivideMode() == 0)
                            || ((FunctionGrouper) rg).getDivideMode() == 1) {

                        CellExpandAttr expandAttr = tCE.getCellExpandAttr();
                        if (expandAttr == null || expandAttr.getDirection() == 2) {
                            continue;
                        }
                        topList.add(engine.getTreeNodes()[tCE.getRow()][tCE.getColumn()]);
                    }
                }

            } else if (tCE.getValue() == null || tCE.getValue() instanceof String || tCE.getValue() instanceof Number
                    || tCE.getValue() instanceof BufferedImage || tCE.getValue() instanceof Formula) {
                CellExpandAttr expandAttr = tCE.getCellExpandAttr();
                if (expandAttr == null || expandAttr.getDirection() == 2) {
                    continue;
                }

                topList4a.add(engine.getTreeNodes()[tCE.getRow()][tCE.getColumn()]);
            }
        }
    }

    /**
     * Takes nodes off the front of its first list until it is empty. A node with both a brother
     * and a father is dropped without becoming a candidate. Otherwise only the brother chain, or
     * only the father chain, is walked. Each node on it that belongs to either list and has the
     * same data set name replaces the candidate and is removed from the pending list, so it is not
     * walked again. Each candidate is then merged into the running result by
     * __checkFM4findUnCertainWriteExpandRect.
     */
    private TreeNode findFromDSTop(List non_accessed_node_list, List topList, TreeNode aparTopTreeNode, TreeNode topTreeNode) {
        while (!non_accessed_node_list.isEmpty()) {
            TreeNode curNode = (TreeNode) non_accessed_node_list.get(0); //default : get the first one
            TreeNode newTopTreeNode = curNode; //first, default
            non_accessed_node_list.remove(0);
            String dsName = getDSName4FUCWR(curNode);

            if (curNode.brother != null && curNode.father != null) {
                continue;
            } else if (curNode.brother != null) {
                while ((curNode = curNode.brother) != null) {
                    if (isSameFamily(curNode, dsName, non_accessed_node_list, topList)) {
                        non_accessed_node_list.remove(curNode);
                        newTopTreeNode = curNode;
                    }
                }
            } else if (curNode.father != null) {
                while ((curNode = curNode.father) != null) {
                    if (isSameFamily(curNode, dsName, non_accessed_node_list, topList)) {
                        non_accessed_node_list.remove(curNode);
                        newTopTreeNode = curNode;
                    }
                }
            }
            topTreeNode = __checkFM4findUnCertainWriteExpandRect(topTreeNode, newTopTreeNode);
        }
        return topTreeNode;
    }

    /**
     * Runs the same walk as findFromDSTop for plain value nodes, but chain nodes qualify by list
     * membership alone, with no data set name compared, since these cells hold no DSColumn to read
     * one from.
     */
    private TreeNode findFromNullTop(List non_accessed_node_list, List topList4a, TreeNode aparTopTreeNode, TreeNode topTreeNode) {
        while (!non_accessed_node_list.isEmpty()) {
            TreeNode curNode = (TreeNode) non_accessed_node_list.get(0); //default : get the first one
            TreeNode newTopTreeNode = curNode; //first, default
            non_accessed_node_list.remove(0);

            if (curNode.brother != null && curNode.father != null) {
                continue;
            } else if (curNode.brother != null) {
                while ((curNode = curNode.brother) != null) {
                    if (non_accessed_node_list.contains(curNode) || topList4a.contains(curNode)) {
                        non_accessed_node_list.remove(curNode);
                        newTopTreeNode = curNode;
                    }
                }
            } else if (curNode.father != null) {
                while ((curNode = curNode.father) != null) {
                    if (non_accessed_node_list.contains(curNode) || topList4a.contains(curNode)) {
                        non_accessed_node_list.remove(curNode);
                        newTopTreeNode = curNode;
                    }
                }
            }
            topTreeNode = __checkFM4findUnCertainWriteExpandRect(topTreeNode, newTopTreeNode);
        }
        return topTreeNode;
    }

    //节点是否仍在列表中且来自同一数据集
    private boolean isSameFamily(TreeNode curNode, String dsName, List non_accessed_node_list, List topList) {
        // Membership is tested first so that getDSName4FUCWR, which casts the cell value to
        // DSColumn, is only reached for nodes from the data-column lists; with the operands
        // swapped, a plain-value brother or father could throw ClassCastException.
        return (non_accessed_node_list.contains(curNode) || topList.contains(curNode))
                && ComparatorUtils.equals(getDSName4FUCWR(curNode), dsName);
    }

    /**
     * Keeps the node lower in the template and, on the same row, the one further right; a null
     * running result simply takes the new node. Example: running (row 3, column 2) against new
     * (row 3, column 5) gives column 5, and a new node on row 4 would beat both.
     */
    private TreeNode __checkFM4findUnCertainWriteExpandRect(TreeNode originalTreeNode, TreeNode newTopTreeNode) {
        if (originalTreeNode == null) {
            originalTreeNode = newTopTreeNode;
        } else if (originalTreeNode.cell.getRow() < newTopTreeNode.cell.getRow()) {
            originalTreeNode = newTopTreeNode;
        } else if (originalTreeNode.cell.getRow() == newTopTreeNode.cell.getRow()) {
            if (originalTreeNode.cell.getColumn() < newTopTreeNode.cell.getColumn()) {
                originalTreeNode = newTopTreeNode;
            }
        }
        return originalTreeNode;
    }

    /**
     * Sums the result cells of every son box of the base box at that template position, counting a
     * son whose result array is null as zero. Example: son boxes with 2, null and 4 results give
     * 6. The base box array is indexed row first.
     */
    public int getBoxExpandSize(int tceColumn, int tceRow) {
        BaseBox baseBox = engine.getBaseBoxes()[tceRow][tceColumn];
        BoxElement[] boxElementArray = baseBox.getSonBoxElement();

        int totalSize = 0;
        if (boxElementArray != null) {
            for (int i = 0; i < boxElementArray.length; i++) {
                BoxCellElement[] boxCeArray = ((ExpandBox) boxElementArray[i]).getResultBoxCE();
                totalSize += (boxCeArray == null ? 0 : boxCeArray.length);
            }
        }

        return totalSize;
    }

    /**
     * Returns either the length of the first son box result array that is not null, or the number
     * of son boxes. byBase is true for a query on a direction-0 cell or a non-query on any other
     * direction, and selects the first form. Example: direction 0 with byQuery false and four son
     * boxes gives 4. No son boxes, or no son with results in the first form, gives 0.
     */
    public int getBoxExpandSize(int tceColumn, int tceRow, boolean byQuery) {
        BaseBox baseBox = engine.getBaseBoxes()[tceRow][tceColumn];
        BoxElement[] boxElementArray = baseBox.getSonBoxElement();

        CellExpandAttr attr = baseBox.getCellExpandAttr();
        boolean isColumn = (attr.getDirection() == 0);
        boolean byBase = (byQuery && isColumn) || (!byQuery && !isColumn);

        if (boxElementArray != null) {
            if (byBase) {
                for (int i = 0; i < boxElementArray.length; i++) {
                    BoxCellElement[] boxCeArray = ((ExpandBox) boxElementArray[i]).getResultBoxCE();
                    if (boxCeArray != null) {
                        return boxCeArray.length;
                    }
                }

            } else if (boxElementArray.length > 0) {
                return boxElementArray.length;
            }
        }
        return 0;
    }

    /**
     * Both coordinates are lowered by one before the last match is searched in the row and column
     * mapping arrays, and the found index is raised by one again. Example: row 5 looks for
     * template row 4; with row mappings [0,1,2,3,4,4,4] the last match is index 6, so the result
     * row is 7. A null position gives (-1, -1).
     */
    public ColumnRow getResultColumnRow(ColumnRow physicalCR) {
        if (physicalCR == null) {
            return ColumnRow.valueOf(-1, -1);
        }

        FormExecuter.ResultGrid grid = engine.getResultGrid();
        int row_index = ArrayUtils.lastIndexOf(grid.getRowMappings(), physicalCR.row - 1);
        int column_index = ArrayUtils.lastIndexOf(grid.getColumnMappings(), physicalCR.column - 1);
        return ColumnRow.valueOf(column_index + 1, row_index + 1);
    }

    /**
     * Converts a result column back to the template column recorded by the result grid; get_oi_row
     * does the same for rows.
     */
    public int get_oi_column(int rc_c) {
        return engine.getResultGrid().getOriginalColumn(rc_c);
    }

    public int get_oi_row(int rc_r) {
        return engine.getResultGrid().getOriginalRow(rc_r);
    }

    public TemplateElementCase getElementCase() {
        return engine.getTemplateElementCase();
    }

    /**
     * The cast requires the template cell under the node to hold a DSColumn, which only
     * data-column candidates guarantee.
     */
    private String getDSName4FUCWR(TreeNode curNode) {
        DSColumn curCol = (DSColumn) engine.getTemplateElementCase()
                .getTemplateCellElement(curNode.cell.getColumn(), curNode.cell.getRow()).getValue();
        return curCol.getDSName();
    }

    /**
     * Collects template cells depth-first in preorder: the node itself, then each non-null son
     * with its whole subtree before the next son. Example: top A with sons B (which has son C) and
     * D yields A, B, C, D.
     */
    private void iteratorSon(TemplateElementCase tec, TreeNode topTreeNode, List fruit) {
        fruit.add(tec.getTemplateCellElement(topTreeNode.cell.getColumn(), topTreeNode.cell.getRow()));

        List son_list = topTreeNode.sons;
        if (son_list == null || son_list.isEmpty()) {
            return;
        }

        for (int i = 0; i < son_list.size(); i++) {
            TreeNode sonNode = (TreeNode) son_list.get(i);
            if (sonNode == null) {
                continue;
            }
            iteratorSon(tec, sonNode, fruit);
        }
    }

    /**
     * Runs a DML action once per row of the largest result group among mc_a relative to mc_e, and
     * returns that group's size, counting rows skipped as deleted. Under an InsertConfig, result
     * cells flagged deleted are skipped so removed rows are not inserted. Dynamic actions go
     * through classJobRun, which adds per-row state variables; other actions receive only the row
     * index and i_inc. Progress step 4 is updated per row when a tracker is attached.
     */
    public int setCurrentColumnRow(ColumnRow[] mc_a, ColumnRow mc_e, Calculator calculator, DBWritable.Action ba, int i_inc) throws Exception {
        BoxCellElement[] base_array = findBaseBoxCEArray(mc_e, mc_a);
        // A namespace built on the executer's calculator is pushed onto the action calculator for
        // the length of the loop and removed after it.
        CalculatorNameSpace tl = new CalculatorNameSpace(engine.calculator);
        calculator.pushNameSpace(tl);

        boolean isInsert = (calculator.getAttribute(DMLConfig.class) instanceof InsertConfig);

        Object progObj = calculator.getAttribute(ProgressCalculator.processTag);
        if (progObj != null) {
            ((ProgressCalculator) progObj).setStep4(base_array.length);
        }

        for (int i = 0; i < base_array.length; i++) {
            if(progObj != null) {
                ((ProgressCalculator) progObj).setStep4Done(i);
            }
            BoxCellElement tce = base_array[i];
            //插入时跳过已删除的单元格
            if(tce instanceof WriteCellElement && isInsert && ((WriteCellElement)tce).isDel()) {
            	continue;
            }
            
            ColumnRow columnRow = ColumnRow.valueOf(tce.getColumn(), tce.getRow());

            // Both calculators get the same current cell so relative references resolve to this
            // row whichever one evaluates them; both are cleared after the action so later
            // evaluations do not inherit the position.
            engine.calculator.setAttribute(ColumnRow.class, columnRow);//设置当前单元格
            calculator.setAttribute(ColumnRow.class, columnRow);//设置当前单元格
            if (ba.isDynamic()) {
                classJobRun(mc_a, mc_e, calculator, tce, i, ba, i_inc);
            } else {
                ba.run(i, calculator, i_inc);
            }
            calculator.removeAttribute(ColumnRow.class);//删除当前单元格
            engine.calculator.removeAttribute(ColumnRow.class); //删除当前单元格
        }
        calculator.removeNameSpace(tl);

        return base_array.length;
    }

    /**
     * The caller passes its loop index as i_inc and its own increment as i_ori; here i_inc indexes
     * into each column's results and i_ori is handed to the action unchanged. For each submission
     * column the i_inc-th result cell relative to mc_e is taken, and columns with that many or
     * fewer results are left out of both the state map and the column-row name list. Example: at
     * row index 2, a column with only two result cells contributes nothing.
     */
    private void classJobRun(ColumnRow[] mc_a, ColumnRow mc_e, Calculator calculator, BoxCellElement tce, int i_inc, DBWritable.Action ba, int i_ori) throws Exception {
    	Map<String, ?> recordMap = new HashMap<String, Object>();
        BoxCellElement sce = null;
        if (ColumnRow.validate(mc_e)) {
            sce = (BoxCellElement) getCellElement(mc_e.column, mc_e.row);
        }
        boolean isDeleted = false;
    	if(tce instanceof WriteCellElement) {
    		isDeleted = ((WriteCellElement)tce).isDel();
    		((Map)recordMap).put("RECORD_ISDELETED", isDeleted);
    	}

        List<String> modifiedColumnList = new ArrayList<String>();
        for (int i = 0; i < mc_a.length; i++) {
        	int state = 0;
            if (mc_a[i] == null) {
                continue;
            }
            BoxCellElement[] result_tce = engine.findBoxCells(mc_a[i], sce);
            if (result_tce.length <= i_inc) {
                continue;
            }

            // The names are collected in submission column order and handed to the action under
            // the "columnRowNames" attribute.
            modifiedColumnList.add(ColumnRow.valueOf(result_tce[i_inc].getColumn(), result_tce[i_inc].getRow()).toString());
            
            //0:select, 1:insert, 2:update, 3:delete
            if(result_tce[i_inc] instanceof BCE_WRITE) {
            	BCE_WRITE btce = (BCE_WRITE)result_tce[i_inc];
            	// The codes follow a fixed priority for BCE_WRITE cells: a deleted row gives 3,
            	// otherwise a BCE_Insert gives 1, otherwise a changed value gives 2. Other cells
            	// and unchanged ones stay 0. Example: an inserted cell in a deleted row reports 3.
            	if(isDeleted) {
            		state = 3;
            	} else if(result_tce[i_inc] instanceof BCE_Insert) {
            		state = 1;
            	} else if(valueChanged(btce)) {
            		state = 2;
            	}
            }
            ((Map)recordMap).put(mc_a[i].stateDescription(), state);
        }
        
        ParameterMapNameSpace space = ParameterMapNameSpace.create(recordMap);
        calculator.pushNameSpace(space);
        calculator.setAttribute("columnRowNames", modifiedColumnList.toArray(new String[modifiedColumnList.size()]));
        ba.run(i_inc, calculator, i_ori);

        calculator.removeNameSpace(space);
    }

    /**
     * A null original counts as changed only when a value is now present. An original that is a
     * bare java.lang.Object instance is never reported as changed; any other original is compared
     * with ComparatorUtils.equals. Example: null then 5 is changed, "a" then "a" is not.
     */
    private boolean valueChanged(BCE_WRITE btce) {
    	if(btce.getOriValue() == null) {
    		return btce.getValue() != null;
    	}
		return !ComparatorUtils.equals("java.lang.Object", btce.getOriValue().getClass().getName()) && !ComparatorUtils.equals(btce.getValue(), btce.getOriValue());
	}

	/**
	 * For each row of the largest group, adds an array parallel to mc_a holding that row's single
	 * result cell in each column. A null column, or one with zero or several matches, gets null,
	 * so callers must handle holes. The calculator's current cell is set per row and is left at
	 * the last row when the loop ends.
	 */
	public List getExtendedColumnRowList(ColumnRow[] mc_a, ColumnRow mc_e) {
        BoxCellElement[] base_array = findBaseBoxCEArray(mc_e, mc_a);
        List fList = new ArrayList();
        for (int i = 0; i < base_array.length; i++) {
            BoxCellElement tce = base_array[i];
            if (tce == null) {
                engine.calculator.removeAttribute(ColumnRow.class);
            } else {
                engine.calculator.setAttribute(
                        ColumnRow.class, ColumnRow.valueOf(tce.getColumn(), tce.getRow()));
            }
            ColumnRow[] new_array = new ColumnRow[mc_a.length];
            for (int j = 0; j < mc_a.length; j++) {
                if (mc_a[j] == null) {
                    new_array[j] = null;
                    continue;
                }
                BoxCellElement[] result = engine.findBoxCells(mc_a[j], tce);
                if (result.length != 1) {
                    new_array[j] = null;
                } else {
                    new_array[j] = ColumnRow.valueOf(result[0].getColumn(), result[0].getRow());
                }
            }
            fList.add(new_array);
        }
        return fList;
    }

    /**
     * 返回写模板的属性
     *
     * @return 写模板的属性
     */
    public ReportWriteAttrProvider getReportWriteAttr() {
        // The cast requires the template report to be a WorkSheet, a check checkVerifiers makes
        // before it reads the same attributes.
        return ((WorkSheet) engine.getTemplateReport()).getReportWriteAttr();
    }

    /**
     * 执行所有校验器
     *
     * @return 校验结果
     */
    public Verifier[] checkVerifiers() {

        // A template whose report is not a WorkSheet, or one with no verifiers, gives an empty
        // array without touching the calculator.
        if (!(engine.getTemplateReport() instanceof WorkSheet)) {
            return new SimpleVerifier[0];
        }
        ReportWriteAttrProvider rwa = ((WorkSheet) engine.getTemplateReport()).getReportWriteAttr();

        if (rwa == null || rwa.getVerifierCount() == 0) {
            return new SimpleVerifier[0];
        }

        List verifiers = new ArrayList();

        VerifierNameSpace verifierNS = VerifierNameSpace.getInstance();
        engine.calculator.pushNameSpace(verifierNS);

        // The namespace is removed in finally because checkAllVerifiers rethrows verifier failures
        // as RuntimeException; otherwise the executer's calculator would keep it after a failed
        // check.
        try {
            checkAllVerifiers(rwa, verifiers);
        } finally {
            engine.calculator.removeNameSpace(verifierNS);
        }

        return (Verifier[]) verifiers.toArray(new Verifier[verifiers.size()]);
    }

    /**
     * Runs verifiers in attribute order, updating progress step 3 when a tracker is attached.
     * Built-in ValueVerifiers are evaluated against the result grid here, which adds their results
     * to the list; every other verifier runs in a new calculator.
     */
    private void checkAllVerifiers(ReportWriteAttrProvider rwa, List verifiers) {

        Object progObj = engine.calculator.getAttribute(ProgressCalculator.processTag);
        if (progObj != null) {
            ((ProgressCalculator) progObj).setStep3(rwa.getVerifierCount());
        }

        for (int j = 0, vlen = rwa.getVerifierCount(); j < vlen; j++) {
            if(progObj != null) {
                ((ProgressCalculator) progObj).setStep3Done(j);
            }

        	Verifier vier = rwa.getVerifier(j);
            if (vier instanceof ValueVerifier) { //内置校验
                checkBuildInValueVerifier((ValueVerifier) vier, verifiers);
                continue;
            }

            try {
                // The new calculator carries this sheet as the DMLReport and the shared result
                // list under the Verifier class key, so the verifier can reach both through it.
                Calculator c_x = Calculator.createCalculator();
                c_x.setAttribute(DMLReport.class, this);
                c_x.setAttribute(Verifier.class, verifiers);
                vier.execute(c_x);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
                // A failing custom verifier is logged and rethrown unchecked, which ends the whole
                // check; verifiers after it do not run.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Evaluates one built-in verifier once per row of the largest result group among the cells its
     * formula refers to. With no related result cells, a single null entry still evaluates the
     * formula once with no current cell. Each row works on its own clone so its type, message and
     * cells are kept apart, and a clone matching an earlier result is not added.
     */
    private void checkBuildInValueVerifier(ValueVerifier vier, List verifiers) {
        Formula formula = vier.getFormula();
        if (formula == null) {
            return;
        }

        BoxCellElement[] base_array = findBaseBoxCEArray(null, formula.getRelatedColumnRows());
        if (base_array.length == 0) {
            base_array = new BoxCellElement[]{ null };
        }

        Object progObj = engine.calculator.getAttribute(ProgressCalculator.processTag);
        if (progObj != null) {
            ((ProgressCalculator) progObj).setStep4(base_array.length);
        }

        for (int i = 0; i < base_array.length; i++) {
            if(progObj != null) {
                ((ProgressCalculator) progObj).setStep4Done(i);
            }
            BoxCellElement tce = base_array[i];

            // The cast requires every row cell to be a WriteCellElement.
            if(tce != null && ((WriteCellElement)tce).isDel()) {
            	continue;
            }
            if (tce == null) {
                engine.calculator.removeAttribute(ColumnRow.class);
            } else {
                engine.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(tce.getColumn(), tce.getRow()));
            }

            ValueVerifier vv = null;
            try {
                vv = (ValueVerifier) vier.clone();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
            doVerify(vier, vv);

            //跳过已有的同样错误
            if (!need2Skip(verifiers, vv)) {
                verifiers.add(vv);
            }

        }
    }

    /**
     * A result is a duplicate when an earlier one has the same message and the same column-row
     * names, both compared with ComparatorUtils.equals; the first match stops the scan.
     */
    private boolean need2Skip(List verifiers, ValueVerifier vv) {
        boolean need2Skip = false;
        for (int i = 0; i < verifiers.size(); i++) {
            Verifier vr = (Verifier) verifiers.get(i);
            if (ComparatorUtils.equals(vv.getMessage(), vr.getMessage())
                    && ComparatorUtils.equals(vv.getColumnRows(), vr.getColumnRows())) {
                need2Skip = true;
                break;
            }
        }
        return need2Skip;
    }

    /**
     * Sets the type from the formula result: Boolean.TRUE gives 0, Boolean.FALSE gives 1 plus the
     * cross-sheet cells involved, and any other value 2. An FArray passes only if every element is
     * TRUE; the first other element sets 1 and returns. Example: [TRUE, FALSE, TRUE] gives 1 at
     * the second element. A UtilEvalError gives 2 with the parse error appended to the seed's
     * message; other exceptions are only logged.
     */
    private void doVerify(ValueVerifier seed_vier, ValueVerifier vier) {
        try {
            vier.setMessage(vier.getMessage());
            try {
                String formulaContent = vier.getFormula().getContent();
                // The first character of the stored content is dropped, as with every formula
                // content this class evaluates, before the text is used for cell lookup and
                // evaluation.
                formulaContent = formulaContent.substring(1);

                vier.setColumnRows(getRelatedColumnRowNames(formulaContent));
                Object b = engine.calculator.evalValue(formulaContent);
                if (ComparatorUtils.equals(Boolean.FALSE, b)) {
                    vier.setType(1);
                    vier.setSheetColumnRowMap(getRelatedSheetColumnRowNames(formulaContent));
                } else if (ComparatorUtils.equals(Boolean.TRUE, b)) {
                    vier.setType(0);
                } else if (b instanceof FArray) {
                    FArray fa = (FArray) b;
                    vier.setType(0);
                    for (int j = 0; j < fa.length(); j++) {
                        Object object = fa.elementAt(j);
                        if (!ComparatorUtils.equals(Boolean.TRUE, object)) {
                            vier.setType(1);
                            vier.setSheetColumnRowMap(getRelatedSheetColumnRowNames(formulaContent));

                            return;
                        }
                    }
                } else {
                    vier.setType(2);
                }
            } catch (UtilEvalError ue) {
                vier.setType(2);
                vier.setMessage(seed_vier.getMessage() + "  Parse Error: " + ue.getMessage());
                FRContext.getLogger().error(seed_vier.getMessage() + "  Parse Error: " + ue.getMessage(), ue);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 公式中的相关字串行数字组.
     */
    public String[] getRelatedColumnRowNames(String formulaString) throws Exception {
        // Expands every range named in the formula text to its result cells and returns their
        // names. A set collects them, so a cell reached by two overlapping ranges appears once and
        // the array order is not fixed.
        Set modifiedColumnList = new HashSet();

        ColumnRowRange[] array = Calculator.relatedColumnRowRangeArray(formulaString);
        for (int i = 0, len = array.length; i < len; i++) {
            BoxCellElement[] tceArray = engine.findRangeBoxCells(array[i]);
            for (int j = 0, len1 = tceArray.length; j < len1; j++) {
                modifiedColumnList.add(ColumnRow.valueOf(tceArray[j].getColumn(), tceArray[j].getRow()).toString());
            }
        }

        return (String[]) modifiedColumnList.toArray(new String[modifiedColumnList.size()]);
    }

    /**
     * Maps the Integer report index of each sheet referenced in the parsed formula to the set of
     * result cells it covers. A blank text or a null parse gives null rather than an empty map,
     * and references whose lookup returns null are skipped. Two references to one sheet add to the
     * same set.
     */
    private Map getRelatedSheetColumnRowNames(String formulaString) throws Exception {
        if (StringUtils.isBlank(formulaString)) {
            return null;
        }
        Set sheetColumnRowSet = new HashSet();

        List fList = new ArrayList(4);
        Expression expr = engine.calculator.parse(formulaString);
        if (expr == null) {
            return null;
        }
        expr.trav4HuntSIL(fList);

        Map map = new HashMap();
        for (int i = 0, len = fList.size(); i < len; i++) {
            SheetIntervalLiteral sil = (SheetIntervalLiteral) fList.get(i);

            BoxCellElement[] tceArray = (BoxCellElement[]) engine.findSheetBoxCells(engine.getBookExecuter(), sil.getSheetAtom(), sil.getSheetName());
            if (tceArray == null) {
                continue;
            }

            int reportIndex = getReportIndexBySheetName(sil.getSheetName());
            Set set = (Set) map.get(new Integer(reportIndex));
            if (set == null) {
                set = new HashSet();
                map.put(new Integer(reportIndex), set);
            }
            for (int j = 0, len1 = tceArray.length; j < len1; j++) {
                set.add(ColumnRow.valueOf(tceArray[j].getColumn(), tceArray[j].getRow()));
            }
        }
        return map;
    }

    /* 根据插入/删除按钮的固定单元格找到对应的结果单元格
      */
    public ColumnRow getRelativeColumnRow(ColumnRow trgEc) {
        // Resolves an insert or delete button cell to the result row it acts on. The clicked
        // result cell becomes the calculator's current cell, is left there, and is the reference
        // for looking up the button's fix cell. The widget comes from the template cell, and from
        // the result cell only when the template has none. Null means no cell, no button, no fix
        // cell or no usable match.
        BoxCellElement currEc = engine.getResultGrid().getBoxCell(trgEc.getRow(), trgEc.getColumn());
        if (currEc == null) {
            return null;
        }
        engine.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(currEc.getColumn(), currEc.getRow()));

        Widget wgt = currEc.getBeFrom().get_ce_from().getWidget();
        if (wgt == null && currEc instanceof AbstractWriteCellElement) {
            wgt = ((AbstractWriteCellElement) currEc).getWidget();
        }

        ColumnRow familyEc = null;
        boolean isAppendRowButton = false;

        if (wgt instanceof AppendRowButton) {
            familyEc = ((AppendRowButton) wgt).getFixCell();
            isAppendRowButton = true;
        } else if (wgt instanceof DeleteRowButton) {
            familyEc = ((DeleteRowButton) wgt).getFixCell();
        }

        if (familyEc == null) {
            return null;
        }

        BoxCellElement[] result_tce_array = engine.findBoxCells(familyEc, currEc);
        if (result_tce_array.length < 1 || result_tce_array[0] == null) {
            return null;
        }

        //从后往前找第一个未删除的单元格，插入按钮时第一个单元格总是可用
        for (int i = result_tce_array.length - 1; i >= 0; i--) {
            // Example: matches A3 (deleted), A4, A5 (deleted) give A4; for an append button with
            // all three deleted the loop reaches index 0 and returns A3. The cast requires every
            // match to be a WriteCellElement.
            if (((WriteCellElement) result_tce_array[i]).isDel() && !(isAppendRowButton && i == 0)) {
                continue;
            }
            return ColumnRow.valueOf(result_tce_array[i].getColumn(), result_tce_array[i].getRow());
        }

        return null;
    }

    /**
     * @param currCR 以这个为参照单元格, 向上寻找祖先单元格
     */
    private ColumnRow getAncestorsColumnRow(ColumnRow currCR) throws Exception {
        // Climbs from a result cell to its outermost ancestor; a missing cell throws
        // WriteException. When the cell's box has a left parent and the template cell does not
        // expand in direction 1, the left chain is followed; otherwise, with an up parent and a
        // direction other than 0, the up chain is. Expand boxes on a chain are passed through, and
        // the position of the last cell met is returned. A cell with neither qualifying parent
        // comes back unchanged.
        BoxCellElement currEc = engine.getResultGrid().getBoxCell(currCR.row, currCR.column);
        if (currEc == null) {
            throw new WriteException(currCR + Inter.getLocText("Not_Exsit"));
        }

        ExpandBox beFrom = currEc.getBeFrom();
        if (beFrom.getLeftPE() != null && beFrom.get_ce_from().getCellExpandAttr().getDirection() != 1) {
            ParentElement leftPE = beFrom.getLeftPE();
            int column = currCR.getColumn();
            int row = currCR.getRow();
            while (leftPE != null) {
                if (leftPE instanceof BoxCellElement) {
                    column = ((BoxCellElement) leftPE).getColumn();
                    row = ((BoxCellElement) leftPE).getRow();
                    leftPE = ((BoxCellElement) leftPE).getBeFrom().getLeftPE();

                } else if (leftPE instanceof ExpandBox) {
                    leftPE = leftPE.getLeftPE();
                }
            }
            currCR = ColumnRow.valueOf(column, row);

        } else if (beFrom.getUpPE() != null && beFrom.get_ce_from().getCellExpandAttr().getDirection() != 0) {
            ParentElement upPE = beFrom.getUpPE();
            int column = currCR.getColumn();
            int row = currCR.getRow();
            while (upPE != null) {
                if (upPE instanceof BoxCellElement) {
                    column = ((BoxCellElement) upPE).getColumn();
                    row = ((BoxCellElement) upPE).getRow();
                    upPE = ((BoxCellElement) upPE).getBeFrom().getUpPE();

                } else if (upPE instanceof ExpandBox) {
                    upPE = upPE.getUpPE();
                }
            }
            currCR = ColumnRow.valueOf(column, row);
        }

        return currCR;
    }

    /**
     * 简单插入
     */
    public AppendRowData simpleAppendData(ColumnRow startCR, boolean isTail, int n, boolean doRecal) throws WriteException {
        // Inserts n copies at the ancestor of startCR rather than through a button; n of zero or
        // less returns null without touching the grid. The append cell reported back is that
        // ancestor, replacing whatever manageAddData set.
        if (n <= 0) {
            return null;
        }

        ColumnRow targetCR = null;
        try {
            targetCR = getAncestorsColumnRow(startCR);
        } catch (Exception e) {
            throw new WriteException(e.getMessage());
        }
        AppendRowData appendRowData = manageAddData(targetCR, isTail, n, doRecal);
        appendRowData.setAppendCell(targetCR);
        return appendRowData;
    }

    /**
     * Inserts n copies for an append button at currCR, anchored at the row getRelativeColumnRow
     * picks; n of zero or less, or no row found, gives null. Button inserts never request
     * recalculation.
     */
    public AppendRowData appendData(ColumnRow currCR, boolean isTail, int n) throws WriteException {
        if (n <= 0) {
            return null;
        }

        ColumnRow targetCR = getRelativeColumnRow(currCR);
        AppendRowData appendRowData = manageAddData(targetCR, isTail, n, false);
        if (appendRowData == null) {
            return null;
        }
        appendRowData.setAppendCell(targetCR);
        return appendRowData;
    }

    /**
     * 插入的真正逻辑
     *
     * @throws WriteException 异常
     */
    private AppendRowData manageAddData(ColumnRow trgCR, boolean isTail, int n, boolean doRecal) throws WriteException {
        // The target result cell must exist and its template cell must expand (attribute present,
        // direction not 2), otherwise WriteException is thrown. co_son_box_region then fills three
        // parallel lists, cells to copy, their template ranges and their result ranges, where
        // index m of each describes the same cell.
        if (trgCR == null) {
            return null;
        }

        int column = trgCR.column;
        int row = trgCR.row;
        BoxCellElement currEc = engine.getResultGrid().getBoxCell(row, column);
        if (currEc == null) {
            throw new WriteException(trgCR + Inter.getLocText("Not_Exsit"));
        }

        CellExpandAttr expandAttr = currEc.getBeFrom().get_ce_from().getCellExpandAttr();
        if (expandAttr == null || expandAttr.getDirection() == 2) {
            throw new WriteException(trgCR + Inter.getLocText("Not_Appendable"));
        }

        List coSonBoxList = new ArrayList();
        List beRectList = new ArrayList();
        List afRectList = new ArrayList();

        co_son_box_region(currEc, coSonBoxList, beRectList, afRectList, true);

        // With recalculation the collected set is first widened along the last cell's row, see
        // modifyBaseBoxList.
        if (doRecal) {
            modifyBaseBoxList(coSonBoxList, beRectList, afRectList, trgCR);
        }
        if (coSonBoxList.isEmpty()) {
            throw new WriteException(Inter.getLocText("No_Element_Need_Append") + trgCR);
        }

        return manageAddDataByBoxes(expandAttr, beRectList, afRectList, coSonBoxList, isTail, n, doRecal, currEc);
    }
    
    /**
     * Cross-sheet references are captured before the copy because afterAppend empties the
     * dependency map. Direction 0 uses DownAppendStrategy and 1 RightAppendStrategy. Afterwards
     * the grid is relaid out, the saved references restored, the new cell's display value
     * computed, and the expand direction recorded in the result.
     */
    private AppendRowData manageAddDataByBoxes(CellExpandAttr expandAttr, List beRectList, List afRectList,
                                               List coSonBoxList, boolean isTail, int n, boolean doRecal, BoxCellElement currEc) {
        Map relaSheetMap = storeRelativeSheet();
        ColumnRow appendCell = null;
        AppendRowData appendRowData = null;
        AppendStrategy strategy = null;
        switch (expandAttr.getDirection()) {
            case 0:
                strategy = new DownAppendStrategy(
                        isTail, n, engine);
                appendRowData = app(beRectList, afRectList, coSonBoxList, strategy);
                appendCell = appendRowData.getAppendCell();
                break;
            case 1:
                strategy = new RightAppendStrategy(
                        isTail, n, engine);
                appendRowData = app(beRectList, afRectList, coSonBoxList, strategy);
                appendCell = appendRowData.getAppendCell();
                break;
            default:
                break;
        }
        afterAppend(relaSheetMap, doRecal);
        dealWithPresent(appendCell, currEc);
        appendRowData.setDirector(expandAttr.getDirection());
        return appendRowData;
    }

    /**
     * Extends the copy set along the row of the last collected cell, up to the result grid's
     * column count. Each existing cell that does not expand across the target's direction is added
     * with the same one-cell range in both range lists, keeping the three lists parallel. This
     * reads the sheet with getCellElement(column, row), whereas the result grid's getBoxCell takes
     * the row first.
     */
    private void modifyBaseBoxList(List baseCellList, List baseRectList, List afRectList, ColumnRow currCR) {
        if (baseCellList.isEmpty()) {
            return;
        }
        CellElement lastColumn = (CellElement) baseCellList.get(baseCellList.size() - 1);
        CellElement currEc = getCellElement(currCR.column, currCR.row);
        boolean isColumn = currEc.getCellExpandAttr().getDirection() == 1;
        int startColumn = lastColumn.getColumn() + 1;
        int length = engine.getResultGrid().getColumnCount();
        for (int i = startColumn; i < length; i++) {
            CellElement tempCell = getCellElement(i, lastColumn.getRow());
            if (needSkipCellCollect(tempCell, isColumn)) {
                continue;
            }
            baseCellList.add(tempCell);
            CellRange cellRange = new CellRange(tempCell.getColumn(), tempCell.getRow(), 1, 1);
            baseRectList.add(cellRange);
            afRectList.add(cellRange);
        }
    }

    /**
     * Null cells are skipped. When the target expands in direction 1, neighbours expanding in
     * direction 0 are skipped, and when it does not, neighbours expanding in direction 1 are.
     * Example: with target direction 1, a neighbour with direction 2 is collected.
     */
    private boolean needSkipCellCollect(CellElement cellElement, boolean isColumn) {
        if (cellElement == null) {
            return true;
        }
        byte direction = cellElement.getCellExpandAttr().getDirection();
        return isColumn && direction == 0 || !isColumn && direction == 1;
    }

    //记录其他sheet对当前sheet单元格的引用
    private Map storeRelativeSheet() {
        // Keeps, for every dependency that has a source, the references whose sheet index differs
        // from the current one (0 without a book executer). The key is the result cell object at
        // that position at this moment, which afterAppend compares by identity.
        Map relaSheetMap = new HashMap();
        Iterator relIt = engine.getDependencyMap().entrySet().iterator();
        int currSheet = (engine.getBookExecuter() == null ? 0 : engine.getBookExecuter().getCurrentExeIndex(engine));
        while (relIt.hasNext()) {
            ArrayList refrences = null;
            Map.Entry entry = (Map.Entry) relIt.next();
            CellDependency relation = (CellDependency) entry.getValue();
            if (relation.getSource() == null) {
                continue;
            }
            List deps = relation.getReferences();
            for (int i = 0, len = deps.size(); i < len; i++) {
                DependencyRef dr = (DependencyRef) deps.get(i);
                if (dr.getSheetIndex() == currSheet) {
                    continue;
                }
                if (refrences == null) {
                    refrences = new ArrayList(8);
                }
                refrences.add(dr);
            }
            if (refrences != null) {
                ColumnRow cr = (ColumnRow) entry.getKey();
                relaSheetMap.put(engine.getResultGrid().getBoxCell(cr.getRow(), cr.getColumn()), refrences);
            }
        }
        return relaSheetMap;
    }

    private void afterAppend(Map relaSheetMap, boolean doRecal) {
        // The dependency map is emptied before relayout; afterwards only saved cross-sheet
        // references are put back, and only for cells whose grid position still holds the same
        // object, so cells replaced by the insert lose them.
        engine.getDependencyMap().clear();
        engine.getResultGrid().relayout(this, (WorkSheet) engine.getTemplateElementCase(), ActorFactory.getActor("write"), doRecal);
        if(relaSheetMap.isEmpty()) {
        	return;
        }
        for (Iterator iterator = relaSheetMap.entrySet().iterator(); iterator.hasNext(); ) {
        	Map.Entry entry = (Map.Entry) iterator.next();
        	BoxCellElement oldCE = (BoxCellElement) entry.getKey();
        	if (oldCE != engine.getResultGrid().getBoxCell(oldCE.getRow(), oldCE.getColumn())) {
                continue;
            }
            CellDependency cl = (CellDependency) engine.getDependencyMap().get(
            		ColumnRow.valueOf(oldCE.getColumn(), oldCE.getRow()));
            if (cl == null) {
                cl = new CellDependency();
                engine.getDependencyMap().put(ColumnRow.valueOf(oldCE.getColumn(), oldCE.getRow()), cl);
            }
            ArrayList list = (ArrayList) entry.getValue();
            if(list == null) {
            	continue;
            }
            for (int i = 0; i < list.size(); i++) {
                DependencyRef dr = (DependencyRef) list.get(i);
                cl.addReference(dr.getCell(), dr.getSheetIndex());
                ResultFormula formula = (ResultFormula) dr.getCell().getValue();
                // Each referring formula in the other sheet gets its transfer content rebuilt by
                // that sheet's calculator at the formula's own cell, from its content without the
                // first character.
                formula.setTransferContent(engine.getBookExecuter().getExecuter(
                        dr.getSheetIndex()).calculator.exStatement(ColumnRow.valueOf(
                        dr.getCell().getColumn(), dr.getCell().getRow()), formula.getContent().substring(1)));
            }
        }
    }

    /**
     * Only a BCE_Insert append cell whose template cell has a Present is changed: a formula value
     * is evaluated first, then presented with the append cell as the position. A null append cell
     * or any other cell is left as it is.
     */
    private void dealWithPresent(ColumnRow appendCell, BoxCellElement currEc) {
        if (appendCell != null) {
            BoxCellElement appendCE = engine.getResultGrid().getBoxCell(appendCell.getRow(), appendCell.getColumn());
            Present present = currEc.getBeFrom().get_ce_from().getPresent();
            if (appendCE instanceof BCE_Insert && present != null) {
                ColumnRow cr = ColumnRow.valueOf(appendCell.getColumn(), appendCell.getRow());
                Object newValue = ((BCE_Insert) appendCE).getValue();
                if (newValue instanceof Formula) {
                	newValue = ScriptUtils.executeNormalFormula(engine.calculator, (Formula) newValue);
                }
                
                Object presentValue = present.present(newValue, engine.calculator, cr);
                ((DynamicAttrElem) appendCE).setPresent(present);
                ((PresentValueElem) appendCE).setPresentValue(presentValue);
            }
        }
    }

    /**
     * Collects a cell and, recursively, the last cell of every son box array under it, so only the
     * final repetition of each child group is copied. For each collected cell the template range
     * from the source cell's span goes to the before list and the result range to the after list,
     * in the same order. Example: a source at column 1, row 2 spanning two rows gives CellRange(1,
     * 2, 1, 3).
     */
    private void co_son_box_region(BoxCellElement curr_ce, final List fBase_box_list, final List fBe_rect_list, final List fAf_rect_list, boolean is_first) {
        if (curr_ce == null) {
            return;
        }
        CellElement source = curr_ce.getBeFrom().get_ce_from();

        if (is_first) {
            fBase_box_list.add(curr_ce);
            fBe_rect_list.add(new CellRange(source.getColumn(), source.getRow(),
                    source.getColumn() + source.getColumnSpan() - 1, source.getRow() + source.getRowSpan() - 1));
            fAf_rect_list.add(new CellRange(curr_ce.getColumn(), curr_ce.getRow(),
                    curr_ce.getColumn() + curr_ce.getColumnSpan() - 1, curr_ce.getRow() + curr_ce.getRowSpan() - 1));
        }

        engine.visitSonBoxArrays(curr_ce, new BoxArrayCallback() {
            @Override
            public void runArray(BoxCellElement[] boxArray) {
                BoxCellElement son_box = boxArray[boxArray.length - 1];
                co_son_box_region(son_box, fBase_box_list, fBe_rect_list, fAf_rect_list, true);
            }
        });
    }

    /**
     * The unions of template and result ranges give the strategy the block's extent, and
     * computeGrowSize the count of rows or columns added. collectList creates the new cells
     * grouped by copy index; each group is then rewired to parent boxes, deferred box changes
     * applied, and copied formulas rewritten for their new positions.
     */
    private AppendRowData app(List beRectList, List afRectList, List coSonBoxList, AppendStrategy append_strategy) {
        CellRange rangeBefore = CellRange.merger().union(beRectList);
        CellRange rangeAfter = CellRange.merger().union(afRectList);

        //增长的行(列)数
        int grow_size = append_strategy.computeGrowSize(rangeAfter, rangeBefore);

        Map formulaCellMap = new HashMap();
        AppendRowData appendRowData = new AppendRowData();
        List listList = new ArrayList();

        collectList(coSonBoxList, beRectList, afRectList, listList, formulaCellMap, appendRowData, append_strategy, rangeBefore, rangeAfter);
        //建立并修改父子关系
        Map modCeParentMap = new HashMap();
        Map modBoxBaseMap = new HashMap();
        // Each entry holds two lists of equal length, sources and their copies at matching
        // positions, which mod_parent_son_relation relies on to find a copied parent by index.
        for (int i = 0, len = listList.size(); i < len; i++) {
            List[] array = (List[]) listList.get(i);

            List baseList = array[0];
            List modList = array[1];
            mod_parent_son_relation((BoxCellElement[]) baseList.toArray(new BoxCellElement[baseList.size()]),
                    (BoxCellElement[]) modList.toArray(new BoxCellElement[baseList.size()]), modCeParentMap, modBoxBaseMap);
        }
        dealDelayMap(modCeParentMap, modBoxBaseMap);
        dealModFormula(formulaCellMap); //处理公式单元格
        appendRowData.setInsertRowCount(grow_size);

        return appendRowData;
    }

    /**
     * Wraps each copied formula in a ResultFormula whose transfer content the executer's
     * calculator builds at the new cell's position from the content without its first character.
     */
    private void dealModFormula(Map fFormulaCellMap) {
        for (Iterator iterator = fFormulaCellMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ColumnRow key = (ColumnRow) entry.getKey();
            CellElement valueCell = (CellElement) entry.getValue();

            Formula initial_formula = (Formula) valueCell.getValue();
            ResultFormula result_formula = new ResultFormula(initial_formula);
            result_formula.setTransferContent(engine.calculator.exStatement(key, initial_formula.getContent().substring(1)));
            valueCell.setValue(result_formula);
        }
    }

    /**
     * Applies what mod_parent_son_relation deferred: each large expand box receives its collected
     * cells in one call, and each base box its new expand boxes.
     */
    private void dealDelayMap(Map map, Map delayModBoxBaseMap) {
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ((ExpandBox) entry.getKey()).insert_more_ce((List) entry.getValue());
        }

        for (Iterator iterator = delayModBoxBaseMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ((BaseBox) entry.getKey()).addExpandBoxes((List) entry.getValue());
        }
    }

    /**
     * Under COPY the current value is cloned, except a formula not marked to be reserved on write,
     * which leaves the copy empty. Under DEFAULT the configured default is used, cloned when
     * FCloneable and then evaluated when the clone is a Formula; a default that is not FCloneable
     * is shared as is. A failed clone leaves null under COPY and the uncloned default under
     * DEFAULT; no policy leaves null.
     */
    private void collectList(List modBoxList, List baseCeList, List baseRectList, List listList, Map formulaCellMap, AppendRowData appendRowData,
                             AppendStrategy appendStrategy, CellRange rangeBefore, CellRange rangeAfter) {

        for (int m = 0, len = modBoxList.size(); m < len; m++) {
            BoxCellElement curModBox = (BoxCellElement) modBoxList.get(m);
            if (curModBox == null) {
                continue;
            }

            //按插入策略决定新单元格的值
            Object inserValue = null;
            TemplateCellElement fromCE = (TemplateCellElement) curModBox.getBeFrom().get_ce_from();
            if (fromCE.getCellInsertPolicyAttr() != null) {
                if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_COPY,
                        fromCE.getCellInsertPolicyAttr().getInsertPolicy())) {
                    Object value = curModBox.getValue();
                    if (!(value instanceof Formula) || ((Formula) value).isReserveOnWriteOrAnaly()) {
                        try {
                            inserValue = BaseUtils.cloneObject(value);
                        } catch (CloneNotSupportedException e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }

                } else if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT,
                        fromCE.getCellInsertPolicyAttr().getInsertPolicy())) {
                    inserValue = fromCE.getCellInsertPolicyAttr().getDefaultInsertValue();
                    if (inserValue instanceof FCloneable) {
                        try {
                            inserValue = ((FCloneable) inserValue).clone();
                            if (inserValue instanceof Formula) {
                            	inserValue = ScriptUtils.executeNormalFormula(engine.calculator, (Formula) inserValue);
                            }
                        } catch (CloneNotSupportedException e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }
                }
            }

            _collectList(baseCeList, baseRectList, listList, appendRowData, inserValue, m, appendStrategy, rangeAfter, rangeBefore, formulaCellMap, curModBox, fromCE);
        }
    }

    /**
     * The strategy turns this cell's template and result ranges plus the block ranges into one
     * target per copy. The i-th target joins group i, created when first needed, so every cell of
     * the i-th copy lands in the same group. Each BCE_Insert goes straight into the result grid.
     */
    private void _collectList(List baseCeList, List baseRectList, List listList, AppendRowData appendRowData, Object inserValue, int m,
                              AppendStrategy appendStrategy, CellRange rangeAfter, CellRange rangeBefore, Map formulaCellMap,
                              BoxCellElement curModBox, TemplateCellElement fromCE) {
        CellRange curBaseRect = (CellRange) baseCeList.get(m);
        CellRange extentCellRange = (CellRange) baseRectList.get(m);
        ColumnRow[] columnRowArray = appendStrategy.computeTargetCells(extentCellRange, curBaseRect,
                rangeAfter, rangeBefore);

        // Only the first target of the first cell whose template widget is a FieldEditor is
        // recorded as the field-editor cell.
        if (appendRowData.getFeCell() == null &&
                fromCE.getWidget() instanceof FieldEditor &&
                columnRowArray.length > 0) {
            appendRowData.setFeCell(columnRowArray[0]);
        }

        for (int i = 0; i < columnRowArray.length; i++) {
            List baseBoxList = null;
            List modBoxList = null;
            if (listList.size() > i) {
                List[] array = (List[]) listList.get(i);
                baseBoxList = array[0];
                modBoxList = array[1];
            } else {
                baseBoxList = new ArrayList();
                modBoxList = new ArrayList();
                listList.add(new List[]{ baseBoxList, modBoxList });
            }

            ColumnRow cur_crid = columnRowArray[i];

            //新单元格
            BCE_Insert newModBox = new BCE_Insert(inserValue);
            // putBoxCell takes the row before the column.
            engine.getResultGrid().putBoxCell(newModBox, cur_crid.row, cur_crid.column);

            baseBoxList.add(curModBox);
            modBoxList.add(newModBox);

            //记录公式单元格，之后统一处理
            if (inserValue instanceof Formula) {
                formulaCellMap.put(cur_crid, newModBox);
            }
        }
    }

    /**
     * Leaves trgCR set as the executer calculator's current cell after resolving.
     */
    public Object resolveColumnRowRange(ColumnRowRange range, ColumnRow trgCR) {
        engine.calculator.setAttribute(ColumnRow.class, trgCR);
        return engine.calculator.resolveVariable(range);
    }

    /**
     * 为新插入的单元格建立与父格之间的关系
     *
     * @param ceArray       被拷贝的单元格
     * @param modBoxArray   拷贝出的单元格
     * @param modCeParentMap 延迟插入的扩展盒
     * @param modBoxBaseMap  延迟添加的基础盒
     */
    private void mod_parent_son_relation(BoxCellElement[] ceArray, BoxCellElement[] modBoxArray,
                                         Map modCeParentMap, Map modBoxBaseMap) {
        // When neither the left nor the up parent of the source was copied in this group, the copy
        // joins the source's own box. Otherwise a new box is created in the source's base box,
        // each parent pointing at the copy when that parent was copied and at the original when
        // not. Example: a source whose left parent sits at index 0 gets modBoxArray[0] as left
        // parent. A box already holding more than MAX_BOXCE_LEN results receives the copy later in
        // a batch; a smaller one receives it at once.
        for (int i = 0; i < ceArray.length; i++) {
            BoxCellElement tempCE = ceArray[i];      //被拷贝对象
            BoxCellElement modTempCE = modBoxArray[i];   //拷贝出的对象
            BoxCellElement originLeftParent = (BoxCellElement) tempCE.getBeFrom().getLeftPE();
            BoxCellElement originUpParent = (BoxCellElement) tempCE.getBeFrom().getUpPE();

            // Index -1 means the parent lies outside the copied block, so the copy keeps pointing
            // at the original parent.
            int leftFatherIndex = (originLeftParent == null ? -1 : Arrays.asList(ceArray).indexOf(originLeftParent));
            int upFatherIndex = (originUpParent == null ? -1 : Arrays.asList(ceArray).indexOf(originUpParent));

            ExpandBox modBox;
            if (leftFatherIndex == -1 && upFatherIndex == -1) {
                modBox = tempCE.getBeFrom();
            } else {
                modBox = engine.getBoxFactory().createBE(null, null);

                BaseBox baseBox = tempCE.getBeFrom().getBEB();
                List extList = (List) modBoxBaseMap.get(baseBox);
                if (extList == null) {
                    extList = new ArrayList();
                    modBoxBaseMap.put(baseBox, extList);
                }
                extList.add(modBox);

                modBox.setBEB(tempCE.getBeFrom().getBEB());
                if (leftFatherIndex == -1) {
                    modBox.setLeftPE(originLeftParent);
                } else {
                    modBox.setLeftPE(modBoxArray[leftFatherIndex]);
                }
                if (upFatherIndex == -1) {
                    modBox.setUpPE(originUpParent);
                } else {
                    modBox.setUpPE(modBoxArray[upFatherIndex]);
                }
            }

            modTempCE.setBeFrom(modBox);
            if (modBox.getResultBoxCE() != null && modBox.getResultBoxCE().length > MAX_BOXCE_LEN) {
                List extList = (List) modCeParentMap.get(modBox);
                if (extList == null) {
                    extList = new ArrayList();
                    modCeParentMap.put(modBox, extList);
                }
                extList.add(modTempCE);
            } else {
                modBox.insert_more_ce(modTempCE);
            }
        }
    }

    /**
     * Result-cell count above which copies for an expand box are collected and inserted by
     * dealDelayMap in one insert_more_ce call.
     */
    private final static int MAX_BOXCE_LEN = 100;

    /**
     * Flags the row a delete button acts on through changeBoxColumnRowStatus, then unions the
     * region of the last non-null cell of that row with its final son repetitions. Example: a
     * union from column 2, row 5 to column 4, row 6 gives Rectangle(2, 5, 3, 2). No target gives
     * an empty Rectangle.
     */
    public Rectangle deleteData(ColumnRow currCR) throws WriteException {
        ColumnRow trgCR = getRelativeColumnRow(currCR);
        if (trgCR == null) {
            return new Rectangle();
        }

        int column = trgCR.column;
        int row = trgCR.row;

        BoxCellElement currEc = engine.getResultGrid().getBoxCell(row, column);
        changeBoxColumnRowStatus(currEc);
        BoxCellElement delBCE = getLastColumnCE(engine.getResultGrid(), row);
        List seedList = new ArrayList();
        co_son_box_region(delBCE, new ArrayList(), new ArrayList(), seedList, true);

        CellRange delRange = CellRange.merger().union(seedList);
        return new Rectangle(delRange.left, delRange.top,
                delRange.right - delRange.left + 1,
                delRange.bottom - delRange.top + 1);
    }

    /**
     * Returns the right-most non-null result cell of a row, or null for an empty row.
     */
    private BoxCellElement getLastColumnCE(FormExecuter.ResultGrid wb, int row) {
        for (int i = wb.getColumnCount() - 1; i >= 0; i--) {
            BoxCellElement tce = wb.getBoxCell(row, i);
            if (tce == null) {
                continue;
            }
            return tce;
        }

        return null;
    }

    /**
     * For direction 0 every cell of the target's row whose row span is not larger than the
     * target's is flagged; for direction 1 every cell of its column whose column span is not
     * larger. Cells with no expand attribute, or another direction, change nothing.
     */
    private void changeBoxColumnRowStatus(BoxCellElement ec) {
        int column = ec.getColumn();
        int row = ec.getRow();

        BoxCellElement currEc = engine.getResultGrid().getBoxCell(row, column);
        CellExpandAttr attr = ec.getBeFrom().get_ce_from().getCellExpandAttr();
        BoxCellElement tempBox;
        if (attr == null) {
            return;
        }
        if (attr.getDirection() == 0) {
            for (int i = 0; i < engine.getResultGrid().getColumnCount(); i++) {
                tempBox = engine.getResultGrid().getBoxCell(row, i);
                if (tempBox == null) {
                    continue;
                }

                if (tempBox.getRowSpan() > currEc.getRowSpan()) {
                    continue;
                }
                changeBoxDeleteStatus(tempBox, true);
            }
        } else if (attr.getDirection() == 1) {
            for (int i = 0; i < engine.getResultGrid().getRowCount(); i++) {
                tempBox = engine.getResultGrid().getBoxCell(i, column);
                if (tempBox == null) {
                    continue;
                }

                if (tempBox.getColumnSpan() > currEc.getColumnSpan()) {
                    continue;
                }
                changeBoxDeleteStatus(tempBox, true);
            }
        }
    }

    public void shrinkTOFit() {
        engine.getResultGrid().shrinkToFit(getBlock(), ActorFactory.getActor("write"));
    }

    /**
     * Deletes a row without a button. The walk moves to the left parent while one exists, the
     * cell's result index is below 2 and the parent has the same row span; the cell reached is
     * then flagged with its sons. A null position does nothing and a missing cell throws
     * WriteException.
     */
    public void simpleDeleteData(ColumnRow currCR) throws WriteException {
        if (currCR == null) {
            return;
        }

        int column = currCR.column;
        int row = currCR.row;

        BoxCellElement currEc = engine.getResultGrid().getBoxCell(row, column);
        if (currEc == null) {
            throw new WriteException(currCR + Inter.getLocText("Not_Exsit"));
        }
        //向左找到同一行的起始单元格
        while (currEc.getLeftPE() != null && currEc.get_result_index() < 2 &&
                ((BoxCellElement) currEc.getLeftPE()).getRowSpan() == currEc.getRowSpan()) {
            currEc = (BoxCellElement) currEc.getLeftPE();
        }

        changeBoxDeleteStatus(currEc, true);
    }

    /**
     * A cell that is not flagged deleted is left alone; a missing one throws WriteException.
     */
    public void unDeleteData(ColumnRow currCR) throws WriteException {
        int column = currCR.column;
        int row = currCR.row;

        BoxCellElement currEc = engine.getResultGrid().getBoxCell(row, column);
        if (currEc == null) {
            throw new WriteException(currCR + Inter.getLocText("Not_Exsit"));
        }

        if (!((WriteCellElement) currEc).isDel()) {
            return;
        }

        changeBoxDeleteStatus(currEc, false);
    }

    /**
     * Direction 0 hides rows and direction 1 hides columns; a cell without a box or expand
     * attribute, or with any other direction, is left unchanged.
     */
    private void changeBoxDeleteStatus(BoxCellElement ec, boolean isdelete) {
        if (ec.getBeFrom() == null) {
            return;
        }

        CellExpandAttr attr = ec.getBeFrom().get_ce_from().getCellExpandAttr();
        if (attr == null) {
            return;
        }
        if (attr.getDirection() == 1) {
            changeBoxDeleteStatus(ec, isdelete, false);
        } else if (attr.getDirection() == 0) {
            changeBoxDeleteStatus(ec, isdelete, true);
        }
    }

    /*
     * 设置删除状态并隐藏(恢复)对应的行或列，子单元格同样处理
     * */
    private void changeBoxDeleteStatus(BoxCellElement ec, final boolean isdelete, final boolean isrow) {
        ((WriteCellElement) ec).setDel(isdelete);
        ((WriteCellElement) ec).setColDel(!isrow);

        // Deleting sets each spanned row height or column width to zero; restoring reads the
        // template size through the row or column mapping. Example: a cell at result row 7
        // spanning two rows zeroes rows 7 and 8, and restoring row 7 reads the template height at
        // getRowMappingArray()[7]. The column-delete flag records which axis was hidden.
        if (isrow) {
            for (int i = 0; i < ec.getRowSpan(); i++) {
                if (isdelete) {
                    setRowHeight(ec.getRow() + i, UNIT.ZERO);
                } else {
                    setRowHeight(ec.getRow() + i, engine.getTemplateElementCase().getRowHeight(getRowMappingArray()[ec.getRow() + i]));
                }
            }
        } else {
            for (int i = 0; i < ec.getColumnSpan(); i++) {
                if (isdelete) {
                    setColumnWidth(ec.getColumn() + i, UNIT.ZERO);
                } else {
                    setColumnWidth(ec.getColumn() + i, engine.getTemplateElementCase().getColumnWidth(getColumnMappingArray()[ec.getColumn() + i]));
                }
            }
        }

        // Son boxes get the same flag and axis recursively, so children disappear and return with
        // their parent.
        engine.visitSonBoxes(ec, new BoxCallback() {
            @Override
            public void run(BoxCellElement curr_ce) {
                changeBoxDeleteStatus(curr_ce, isdelete, isrow);
            }
        });
    }

    @Override
    public Map getRelationMap() {
        return engine.getDependencyMap();
    }

    @Override
    public int getCurrentSheetIndex() {
        // Without a book executer the sheet counts as index 0, as in storeRelativeSheet.
        return (engine.getBookExecuter() == null ? 0 : engine.getBookExecuter().getCurrentExeIndex(engine));
    }

    @Override
    public int getReportIndexBySheetName(String sheetName) {
        // Without a book executer every sheet name maps to 0.
        return (engine.getBookExecuter() == null ? 0 : engine.getBookExecuter().getTargetIndexByTargetName(sheetName));
    }

    @Override
    public void dealWithValue4Recal(CellElement ce) {
        WriteCellElement tce = (WriteCellElement) ce;
        // The original is captured only while it still holds the INIT_NULL marker, so later
        // recalculations keep the first value.
        if (tce.getOriValue() == Constants.INIT_NULL) {
            tce.setOriValue(tce.getValue());
        }
    }

    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return UnSupportCellCaseCreator.getInstance();
    }

    public WriteCellElement getWriteCellElement(int column, int row) {
        return (WriteCellElement) super.getCellElement(column, row);
    }

    /********************************* 防止模板变化************************************************/
    @Override
    public void addCellElement(CellElement cellElement) {
        // Insertion and deletion above change layout through the executer's result grid; every
        // structural editing call from here on, including the WriteCellElement overloads, throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(CellElement cellElement, boolean b) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void insertColumn(int i) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int i) {
        throw new UnsupportedOperationException();
    }

    public void merge(int column, int row, int colspan, int rowspan) {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int i) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String s) {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int i) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(WriteCellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(WriteCellElement cellElement, boolean b) {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(WriteCellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public WriteCellElement removeWriteCellElement(int columnRow, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider repSetting) {
        // Pages are built from the result of processWidgetAsImage, so printed pages carry widget
        // images when that setting is on.
        return super.generateReportPageSet((WriteECReport) processWidgetAsImage(this), repSetting);
    }

    //打印控件时把控件转成图片
    @Override
    public ResultECReport processWidgetAsImage(final ResultECReport rrSheet) {
        // Without the print-widget setting the sheet is returned unchanged. Otherwise a clone is
        // converted so this sheet keeps its widgets; if cloning fails the sheet itself is
        // converted. Sizes are read from this sheet, and every cell is cast to BCE_WRITE.
        if (!CustomConfigManager.getInstance().isPrintWidget()) {
            return rrSheet;
        }
        WB wbRE;
        try {
            wbRE = (WB) rrSheet.clone();
        } catch (CloneNotSupportedException e) {
            wbRE = (WB) rrSheet;
        }

        Iterator iterator = wbRE.cellIterator();
        DynamicUnitList hList = getRowHeightList_DEC();
        DynamicUnitList wList = getColumnWidthList_DEC();
        while (iterator.hasNext()) {
            BCE_WRITE tce = (BCE_WRITE) iterator.next();
            processWidgetAsImage((Widget) tce.getOptionalAttributes().get(WriteCellElementAttribute.WIDGET), hList, wList, tce);
        }
        return wbRE;
    }

    private void processWidgetAsImage(Widget obj, DynamicUnitList hList, DynamicUnitList wList, BCE_WRITE tce) {
        if (obj == null) {
            return;
        }
        // Sizes span from the cell's first row or column up to first plus span, converted with
        // toPixI at 96. A widget that yields no image leaves the value alone, but the widget
        // attribute is removed in every case.
        int screenZoom = 96;
        int height = hList.getRangeValue(tce.getRow(), tce.getRow() + tce.getRowSpan()).toPixI(screenZoom);
        int width = wList.getRangeValue(tce.getColumn(), tce.getColumn() + tce.getColumnSpan()).toPixI(screenZoom);
        BufferedImage img = obj.toImage(tce.getValue(), width, height, tce.getStyle());

        if (img != null) {
            tce.setValue(img);
            tce.setPresentValue(img);
        }
        tce.getOptionalAttributes().remove(WriteCellElementAttribute.WIDGET);
    }

    @Override
    public void recalculate(Report report, Map env) {
        recalculate(report, env, false);
    }

    @Override
    public List recalculate(Report report, Map env, boolean changeResult) {
        // Formula results are cleared and SEQ.SEQMAP removed first, so no sequence state from an
        // earlier calculation carries into this pass.
        ReportHelper.clearFormulaResult(this);
        Iterator cIt = cellIterator();
        Calculator calculator = engine.calculator;
        calculator.removeAttribute(SEQ.SEQMAP);
        return recalculate(this, calculator, env, cIt, changeResult);
    }

    /* 恢复暂存的插入、删除和单元格值 */
    public void importStashData(JSONObject jo, JSONArray showConf_a, JSONArray insAttr_a, JSONArray delAttr_a) {
        // Replays a stash in a fixed order, inserts, deletes, values, then recalculation, so value
        // keys refer to the layout after rows were added and removed. Each button map is built
        // just before its phase.
        try {
            //处理插入
            Map insMap = collectInsDelBtnCell(true);
            for (int i = 0; i < insAttr_a.length(); i++) {
                // Example: insAttr_a [3] with showConf_a[3] = 5 uses the append button whose fix
                // cell is on row 5; without one, a simple insert is made at column 0 of row 3.
                int clickedIndex = insAttr_a.getInt(i);
                int dataIndex = showConf_a.getInt(clickedIndex);
                BCE_WRITE tce = (BCE_WRITE) insMap.get(dataIndex);

                if (tce != null) {
                    appendData(ColumnRow.valueOf(tce.getColumn(), tce.getRow()), false, 1);
                } else {
                    simpleAppendData(ColumnRow.valueOf(0, clickedIndex), false, 1, false);
                }
            }

            //处理删除
            Map delMap = collectInsDelBtnCell(false);
            for (int i = 0; i < delAttr_a.length(); i++) {
                int clickedIndex = delAttr_a.getInt(i);
                int dataIndex = showConf_a.getInt(clickedIndex);
                BCE_WRITE tce = (BCE_WRITE) delMap.get(dataIndex);

                if (tce != null) {
                    deleteData(ColumnRow.valueOf(tce.getColumn(), tce.getRow()));
                } else {
                    simpleDeleteData(ColumnRow.valueOf(0, clickedIndex));
                }
            }

            //处理数值
            for (Iterator keys = jo.keys(); keys.hasNext(); ) {
                String crStr = Utils.objectToString(keys.next());
                Object obj = jo.get(crStr);

                ColumnRow cr = ColumnRow.valueOf(crStr);
                Object oldObj = getCellValue(cr.column, cr.row);
                // A ResultFormula keeps its formula and only gets the stashed value as its result;
                // any other cell has its value replaced.
                if (oldObj instanceof ResultFormula) {
                    ((Formula) oldObj).setResult(obj);
                } else {
                    setCellValue(cr.column, cr.row, obj);
                }
            }
            recalculateCellCase(); //重算公式

        } catch (Exception e) {
            // Any failure is logged and ends the import, skipping the remaining phases including
            // recalculation.
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Maps fix-cell rows to the cells holding append (isIns) or delete buttons; when two buttons
     * name the same row, the later cell in iteration order wins. Every cell is cast to BCE_WRITE.
     */
    private Map<Integer, BCE_WRITE> collectInsDelBtnCell(boolean isIns) {
        Map<Integer, BCE_WRITE> map = new HashMap();
        Iterator iterator = cellIterator();
        while (iterator.hasNext()) {
            BCE_WRITE tce = (BCE_WRITE) iterator.next();
            Widget wgt = tce.getWidget();

            if (isIns && wgt instanceof AppendRowButton) {
                map.put(((AppendRowButton) wgt).getFixCell().row, tce);
            } else if (!isIns && wgt instanceof DeleteRowButton) {
                map.put(((DeleteRowButton) wgt).getFixCell().row, tce);
            }
        }
        return map;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // This sheet is never read from or written to XML.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

}
