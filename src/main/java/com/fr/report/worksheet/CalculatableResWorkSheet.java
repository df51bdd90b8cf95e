/*
 * Recalculates formula cells of a result worksheet after one cell gets a new value or formula, and
 * keeps a per-cell dependency map in step. recalculateCertainCell drops the old references of a
 * changed formula, evaluates the new formula through a RecalRelationNameSpace that records which
 * cells it reads, and stores the value. makeCellList then clears every dependent formula result,
 * following dependents transitively, and re-evaluates each empty one through a
 * ReCalculateNameSpace, which evaluates unresolved referenced formulas on demand. A list of cells
 * under evaluation, shared by these steps, detects cycles and raises DeathCycleException.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.execute.CellDependency;
import com.fr.report.core.execute.DependencyRef;
import com.fr.report.core.execute.FormExecuter;
import com.fr.report.core.formula.RangeHelper;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.FRFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {

  /**
   * A null cell gives null; otherwise the subclass map decides, and a cell that never took part in
   * a dependency also gives null.
   */
  public CellDependency getFormulaRelation(ColumnRow cr) {
	  if (cr == null) {
		  return null;
	  }
    return (CellDependency) getRelationMap().get(cr);
  }

  /**
   * Keys are ColumnRow and values CellDependency; RecalRelationNameSpace.resolveCRR adds entries
   * for both the reading cell and each cell it reads.
   */
  protected abstract Map getRelationMap();

  protected abstract int getCurrentSheetIndex();

  protected abstract int getReportIndexBySheetName(String sheetName);

  protected abstract void dealWithValue4Recal(CellElement cellElement);

  public abstract FormExecuter getSE();

  /**
   * 计算某个cell的值, 并返回因该cell值改变而导致依赖计算的单元格引用集合.
   *
   */
  public List recalculateCertainCell(ColumnRow cr, Object newValue,
                                     Map tableDataMap) throws Exception {
    CellElement cellElement = getCellElement(cr.getColumn(), cr.getRow());
    CellDependency fr = getFormulaRelation(cr);
    int cur_sheet_index = getCurrentSheetIndex();

    //没找到指定的cell，不处理。
    if (cellElement == null) {
      return null;
    }

		// An identical formula returns null at once, so no dependent is touched. Any other new
		// value, formula or not, first removes the old formula's references, so a plain value
		// replacing a formula leaves no stale links.
		if (cellElement.getValue() instanceof ResultFormula) {
			ResultFormula ff = (ResultFormula) cellElement.getValue();
			if (newValue instanceof Formula && cellFormulaNotChange(ff, (Formula) newValue)){
				return null;
			}
			refreshDependRelation(cellElement, fr, cur_sheet_index);
		}

    // The book is registered under both FineBook and TableDataSource so formulas can reach sheets
    // and datasets.
    Calculator c = Calculator.createCalculator();
		c.setAttribute(FineBook.class, getBook());
		c.setAttribute(TableDataSource.class, getBook());

		//通过报表参数计算公式
    c.pushNameSpace(ParameterMapNameSpace.create(tableDataMap));

    //先放到executing_cc_list里。
    List executing_cc_list = new ArrayList();
    // This list holds the cells currently being evaluated; dealWithNewValue and makeCellList add
    // to and remove from the same instance, which is how a formula that reaches itself is
    // detected.
    ReCalculateNameSpace rcns = new ReCalculateNameSpace(cur_sheet_index, executing_cc_list);
    c.pushNameSpace(rcns);

    //先计算cell的新值.
    boolean b = dealWithNewValue(cellElement, newValue, cur_sheet_index, cr, c, executing_cc_list);

    //获得受影响的cells
    return makeCellList(fr, cellElement, executing_cc_list, c, b, cur_sheet_index, rcns);
  }

  /**
   * A ResultFormula is compared by its transfer content on both sides; any other Formula is
   * compared by its raw content against the cell's transfer content.
   */
  private boolean cellFormulaNotChange(ResultFormula cellFormulaValue, Formula value) {
		if(value instanceof ResultFormula){
			return ComparatorUtils.equals(cellFormulaValue.getTransferContent(), ((ResultFormula)value).getTransferContent());
		}
		return ComparatorUtils.equals(cellFormulaValue.getTransferContent(), value.getContent());
  }

  /**
   * Recomputes the dependents of a cell whose value was already changed by other means; nothing is
   * evaluated for the cell itself and, because b stays false, it is not added to the returned
   * list.
   */
  public List fireCellValueChange(ColumnRow cr,
                                 Map tableDataMap) throws Exception {
    CellElement cellElement = getCellElement(cr.getColumn(), cr.getRow());
    CellDependency fr = getFormulaRelation(cr);
    int cur_sheet_index = getCurrentSheetIndex();

    boolean b = false;

    Calculator c = Calculator.createCalculator();
		c.setAttribute(FineBook.class, getBook());
		c.setAttribute(TableDataSource.class, getBook());

		//通过报表参数计算公式
    c.pushNameSpace(ParameterMapNameSpace.create(tableDataMap));

    //先放到executing_cc_list里。
    List executing_cc_list = new ArrayList();
    ReCalculateNameSpace rcns = new ReCalculateNameSpace(cur_sheet_index, executing_cc_list);
    c.pushNameSpace(rcns);

    //获得受影响的cells
    return makeCellList(fr, cellElement, new ArrayList(), c, b, cur_sheet_index, rcns);
  }

  /**
   *  每次改变公式, 都得重新建立其依赖关系.
   */
  private void refreshDependRelation(CellElement ce, CellDependency fr, int sheet_index) {
    // For each cell this one read, removes this cell from that cell's dependent list, then empties
    // this cell's own record, so the next evaluation can rebuild both sides from scratch. The
    // removal relies on DependencyRef equality with a ref built from the same sheet index and
    // cell, and each referenced sheet must be a WriteECReport.
    if (fr != null) {
    	Set refs = fr.getRefs();
    	if (refs != null) {
    		DependencyRef dr = new DependencyRef(sheet_index, ce);

    		for (Iterator iter = refs.iterator(); iter.hasNext();) {
    			DependencyRef ref = (DependencyRef) iter.next();
    			WriteECReport ref_report = (WriteECReport) getBook().getReport(ref.getSheetIndex());

    			CellDependency parent_fr = ref_report.getFormulaRelation(
    					ColumnRow.valueOf(ref.getCellElement().getColumn(), ref.getCellElement()
                        .getRow()));
    			if (parent_fr != null && parent_fr.getFormulaRefs() != null) {
    				parent_fr.getFormulaRefs().remove(dr);
    			}
    		}

    		fr.clear();
    	}
    }
  }

  /**
   * Returns true only when the new value is a Formula; its result is computed and set on the
   * formula object before the cell holds it.
   */
  private boolean dealWithNewValue(CellElement cellElement, Object newValue,
                                int cur_sheet_index, ColumnRow cr, Calculator c, List executing_cc_list)
      throws Exception {
    boolean b = false;

    if (newValue instanceof Formula) {
      Formula formula = (Formula) newValue;

      RecalRelationNameSpace rrns = new RecalRelationNameSpace(cur_sheet_index, cr, cellElement);
      c.pushNameSpace(rrns);

      //先将该cell放到executing_cc_list里面.
      executing_cc_list.add(cellElement);
      //计算result
    try {
      // The relation namespace is removed in the finally block so the calculator is not left
      // recording dependencies for this cell after a failed evaluation.
      formula.setResult(c.evalValue(formula.getContent()));
    } finally {
      c.removeNameSpace(rrns);
    }

      //将cell移出来executing_cc_list..
      executing_cc_list.remove(cellElement);

      //无论如何, 到目前为止都肯定是个公式..
      b = true;
    }

    //3. 为不同类型的cell作特殊处理 -> (子类实现此方法)
    dealWithValue4Recal(cellElement);

    //4. 设置新的值
    if (newValue instanceof Attachment) {
      // The attachment is stored as an FRFile built from its type, file name and bytes.
      newValue = new FRFile(((Attachment)newValue).getType(), ((Attachment)newValue).getFilename(), ((Attachment)newValue).getBytes());
    }
    cellElement.setValue(newValue);
    return b;
  }

  /**
   * Example: A1 changes, B1 = A1*2, C1 = B1+1. clearFormulaResult yields [B1, C1] with both
   * results null; B1 is evaluated, then C1; since too_known is true the result is [B1, C1, A1].
   */
  private List makeCellList(CellDependency fr, CellElement cell,
                                            List executing_cc_list, Calculator c, boolean too_known,
                                            int cur_sheet_index, ReCalculateNameSpace rcns) throws Exception {
    List result = new ArrayList();

    clearFormulaResult(fr, result);

    ResultFormula rf = null;
    int size = result.size();
    for (int i = 0; i < size; i++) {
      DependencyRef dr = (DependencyRef) result.get(i);

      CellElement ce = dr.getCellElement();

      //value是ResultFormula才执行
      rf = null;
      if (ce.getValue() instanceof ResultFormula) {
        rf = (ResultFormula) ce.getValue();
      }

      // A dependent may already hold a result here because an earlier dependent read it through
      // the namespace and evaluated it on demand; only still-empty results are evaluated.
      if (rf != null && rf.getResult() == null) {
        //死循环
        if (executing_cc_list.contains(ce)) {
          executing_cc_list.add(ce);//仅为了显示出完整的死循环.

          throw new DeathCycleException("Death cycle exists when calculate cells: " +
              executing_cc_list);
        }

        //加到死循环的list里
        executing_cc_list.add(ce);

        // Switched to the dependent's sheet so unqualified ranges in its formula resolve against
        // that sheet.
        rcns.cur_sheet_index = dr.getSheetIndex();

        //result为空.
        String content = rf.getTransferContent();
        // The transfer content is preferred, but an empty one or a bare "=" falls back to the raw
        // content.
        if(StringUtils.isEmpty(content) || ComparatorUtils.equals(content, "=")){
			content = rf.getContent();
        }
        rf.setResult(c.evalValue(content));
        
        if (ce instanceof WriteCellElement) {
        	WriteCellElement wce = (WriteCellElement)ce;
        	// Marks a write cell that started without a value as now having one, since its formula
        	// produced a result.
        	if (wce.getOriValue() == Constants.INIT_NULL) {
        		wce.setOriValue(Constants.INIT_NOT_NULL);
        	}
        }

        //清空死循环的list.
        executing_cc_list.remove(ce);
      }
    }

    //将cell加进去.
    if (too_known) {
      result.add(new DependencyRef(cur_sheet_index, cell));
    }

    return result;
  }

  /**
   * Walks dependents depth-first, appending each to result and clearing its formula result. The
   * contains check skips a ref already collected, which both removes duplicates when two paths
   * reach the same cell and stops the recursion from looping on cyclic dependencies.
   */
  private void clearFormulaResult(CellDependency fr, List result) {
    if (fr == null) {
      return;
    }

    List formula_refs = fr.getFormulaRefs();
    if (formula_refs != null) {
      for (int i = 0, size = formula_refs.size(); i < size; i++) {
        DependencyRef dr = (DependencyRef) formula_refs.get(i);

        if (result.contains(dr)) {
          //已经选取过了
          continue;
        }

        //加到result里面.
        result.add(dr);

        //清空公式
        CellElement ce = dr.getCellElement();
        if (ce.getValue() instanceof ResultFormula) {
          ResultFormula rf = (ResultFormula) ce.getValue();
          rf.setResult(null);
        }

        // Each dependent's own record is looked up in the sheet that owns it, so chains cross
        // sheets.
        CalculatableReport n_sheet = (CalculatableReport) getBook().getReport(dr.getSheetIndex());
        CellDependency fr1 = n_sheet.getFormulaRelation(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
        clearFormulaResult(fr1, result);
      }
    }
  }

  /**
   * Calculates the formula cells of the iterator that have no result, with the parameters; a formula read by
   * another is calculated first.
   *
   * @return the cells calculated when changeResult, else null
   */
  protected List recalculate(Report report, Calculator c, Map env, Iterator cells, boolean changeResult) {
    // Only formulas with no result are evaluated, in iterator order; a formula they read is
    // evaluated on demand by the namespace. Any exception, including a cycle, is logged and turns
    // that cell's result into ERROR_VALUE so the loop continues. The returned list holds only
    // cells taken from the iterator, not those evaluated indirectly.
    int sheetIndex = getCurrentSheetIndex();
    List executing_cc_list = new ArrayList();
    List calculated = new ArrayList();
    ParameterMapNameSpace parameters = ParameterMapNameSpace.create(env);
    ReCalculateNameSpace rcns = new ReCalculateNameSpace(sheetIndex, executing_cc_list);
    c.pushNameSpace(parameters);
    c.pushNameSpace(rcns);
    try {
      while (cells.hasNext()) {
        CellElement ce = (CellElement) cells.next();
        if (!(ce.getValue() instanceof ResultFormula) || ((ResultFormula) ce.getValue()).getResult() != null) {
          continue;
        }
        ResultFormula rf = (ResultFormula) ce.getValue();
        String content = StringUtils.isEmpty(rf.getTransferContent()) ? rf.getContent() : rf.getTransferContent();
        executing_cc_list.add(ce);
        try {
          rf.setResult(c.evalValue(content));
        } catch (Exception e) {
          FRContext.getLogger().error("error happens at calculating formula " + rf.getContent() + ": " + e.getMessage(), e);
          rf.setResult(Primitive.ERROR_VALUE);
        }
        // Each top-level cell starts with an empty in-progress list, so a cycle found earlier does
        // not affect later cells.
        executing_cc_list.clear();
        calculated.add(new DependencyRef(sheetIndex, ce));
      }
    } finally {
      // Removed in reverse order of pushing so the calculator's namespace stack returns to its
      // prior state even after an error.
      c.removeNameSpace(rcns);
      c.removeNameSpace(parameters);
    }
    return changeResult ? calculated : null;
  }

  /**
   * Gives the cell at the place the value, as it is.
   */
  public void setCellValue(int column, int row, Object value) {
    // A missing cell is ignored, and no dependent is recalculated.
    CellElement cellElement = getCellElement(column, row);
    if (cellElement != null) {
      cellElement.setValue(value);
    }
  }

  /**
   * Calculates all formula cells anew, with the parameters the book was executed with.
   */
  public void recalculateCellCase() {
    recalculate(null, getResultWorkBook().getExecuteParameters());
  }

  //剥离依赖关系的保存
  protected class RecalRelationNameSpace extends RelationNameSpace {
    /**
     * Created on the first range resolved, so a formula that reads no range leaves no record
     * behind.
     */
    private CellDependency fr = null;
    private ColumnRow cur_cr;
    private CellElement cur_ce;

    /**
     * With this constructor, setCurCR and setCurCE must be called before any range is resolved, or
     * cur_cr and cur_ce stay null.
     */
    public RecalRelationNameSpace(int cur_sheet_index) {
      super(cur_sheet_index);
    }

    private RecalRelationNameSpace(int cur_sheet_index, ColumnRow cur_cr, CellElement cur_ce) {
      super(cur_sheet_index);
      this.cur_cr = cur_cr;
      this.cur_ce = cur_ce;
    }

    public void setCurCR(ColumnRow cur_cr) {
      this.cur_cr = cur_cr;
    }

    public void setCurCE(CellElement cur_ce) {
      this.cur_ce = cur_ce;
    }

    /**
     * Always returns null: it supplies no values, only records that the current cell reads each
     * existing cell in the range and that each such cell has the current cell as a dependent, in
     * the owning sheet's map.
     */
    protected Object resolveCRR(int sheet_index, ColumnRowRange crr, CalculatorProvider p) {
      if (crr == null) {
        return null;
      }

      //如果这个cell没有relation，则创建一个。
      if (fr == null) {
        fr = getFormulaRelation(cur_cr);
        if (fr == null) {
          fr = new CellDependency();
          getRelationMap().put(cur_cr, fr);
        }
      }

      int[] bounds = RangeHelper.getBounds(crr);
      //范围无效，不解析
      if (bounds[0] == Integer.MAX_VALUE) {
    	  return null;
      }

      ECReport sheet = (ECReport) getBook().getReport(sheet_index);
      for (Iterator iter = sheet.intersect(bounds[0], bounds[1], bounds[2], bounds[3]); iter.hasNext();) {
        //获得一个elementcase对应的values
        CellElement ce = (CellElement) iter.next();
        if (!ce.isExist()) {
          continue;
        }
        fr.addElement(ce, sheet_index);
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        CellDependency relation = (CellDependency) ((CalculatableResWorkSheet)sheet).getRelationMap().get(cr);
        if (relation == null) {
          relation = new CellDependency();
          ((CalculatableResWorkSheet)sheet).getRelationMap().put(cr, relation);
        }
        relation.addDependent(cur_ce, cur_sheet_index);
      }

      return null;
    }
  }

  private class ReCalculateNameSpace extends RelationNameSpace {
    private List executing_cc_list;

    private ReCalculateNameSpace(int cur_sheet_index, List executing_cc_list) {
      super(cur_sheet_index);
      this.executing_cc_list = executing_cc_list;
    }

    /**
     * An empty range gives Primitive.NULL, one cell gives its value, several give an FArray; for
     * A1:A3 with three existing cells the formula receives an FArray of three values. A single
     * cell whose value is null also becomes Primitive.NULL.
     */
    protected Object resolveCRR(int sheet_index, ColumnRowRange crr, CalculatorProvider p)  {
      if (crr == null) {
    	  return null;
      }

      int[] bounds = RangeHelper.getBounds(crr);
      //范围无效，不解析
      if (bounds[0] == Integer.MAX_VALUE) {
    	  return null;
      }

      Iterator iter = ((ECReport) getBook().getReport(sheet_index))
          .intersect(bounds[0], bounds[1], bounds[2], bounds[3]);

      //获得elementcase对应的values
      List arr = new ArrayList();
      resolveByCell(iter, p, sheet_index, arr);

      Object r = null;
      if (arr.isEmpty()) {
        r = Primitive.NULL;
      }
      else if (arr.size() == 1) {
        r = (Object) arr.get(0);
      }
      else {
        r = new FArray(arr);
      }

      if (r == null) {
      	r = Primitive.NULL;
      }

      return r;
    }

    /**
     * Cells that do not exist are skipped and contribute no element; formula cells contribute
     * their result, evaluating it first if it is still null.
     */
    private void resolveByCell(Iterator iter, CalculatorProvider p, int sheet_index, List arr) {
      while (iter.hasNext()) {
        CellElement cv0 = (CellElement) iter.next();

        if (!cv0.isExist()) {
          continue;
        }

        Object cv = cv0.getValue();
        if (cv instanceof ResultFormula) {
          ResultFormula formula = (ResultFormula) cv;
          if (formula.getResult() == null) {
            // 带依赖关系地重算.

            //死循环
            if (executing_cc_list.contains(cv0)) {
              executing_cc_list.add(cv0);//仅为了显示出完整的死循环.

              throw new DeathCycleException("Death cycle exists when calculate cells: " +
                  executing_cc_list);
            }

            executing_cc_list.add(cv0);

            //暂存cursheetindex
            int temp_sheet_index = this.cur_sheet_index;
            this.cur_sheet_index = sheet_index;

          try {
            formula.setResult(p.evalValue(StringUtils.isEmpty(formula.getTransferContent()) ? formula.getContent() : formula.getTransferContent()));
          } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
          }

            //清楚死循环list
            executing_cc_list.remove(cv0);

            //恢复原cursheetindex
            this.cur_sheet_index = temp_sheet_index;
          }
          arr.add(formula.getResult());
          continue;
        }
        arr.add(cv);
      }
    }
  }

  //所有处理RelationNameSpace的子类需要实现抽象方法ResolveCRR.
  private abstract class RelationNameSpace extends AbstractNameSpace {
    /**
     * Mutable: makeCellList and resolveByCell change it while evaluating formulas that live on
     * other sheets.
     */
    protected int cur_sheet_index;

    protected RelationNameSpace(int cur_sheet_index) {
      this.cur_sheet_index = cur_sheet_index;
    }

    /**
     * A plain range resolves on the current sheet; a sheet-qualified range resolves by sheet name,
     * and an unknown name (index -1) gives null. A dataset call is resolved by the current sheet's
     * FormExecuter, first plainly and, if that gives null, again with this namespace pushed on the
     * executor's calculator. Anything else gives null.
     */
    public Object getVariable(Object obj, CalculatorProvider p) {
      if (obj instanceof ColumnRowRange) {
        return resolveCRR(cur_sheet_index, (ColumnRowRange) obj, p);
      }
      else if (obj instanceof SheetIntervalLiteral) {
      	  SheetIntervalLiteral sil = (SheetIntervalLiteral) obj;
          if (sil.getSheetAtom() instanceof ColumnRowRange) {
	      	//sil无法卸载的，是其它的cell类型暂时不用管
	        int crIndex = getReportIndexBySheetName(sil.getSheetName());
	        if (crIndex > -1) {
	        	return resolveCRR(crIndex, (ColumnRowRange) sil.getSheetAtom(), p);
	        }
          }

      }
      else if (obj instanceof DatasetFunctionCall) {
    	  ECReport sheet = (ECReport)getBook().getReport(cur_sheet_index);
    	  if (sheet instanceof CalculatableResWorkSheet) {
    		  FormExecuter fp = ((CalculatableResWorkSheet)sheet).getSE();
    		  if (fp != null) {
    			  Object result = null;
    			  FormExecuter.DatasetResolver dr = fp.new DatasetResolver();
    			  result = dr.resolveDatasetFunction((DatasetFunctionCall)obj);
    			  if (result == null) {
    				  result = resolveWithCurrentSheet(fp, dr, obj);
    			  }
    			  return result;
    		  }


    	  }

      }
      return null;
    }

    /**
     * The namespace is removed in finally so the executor's calculator is left as it was, even
     * when resolution throws.
     */
    private Object resolveWithCurrentSheet(FormExecuter fp, FormExecuter.DatasetResolver dr, Object target) {
      Calculator cal = fp.getCurrentCalculator();
      cal.pushNameSpace(this);
      try {
        return dr.resolveDatasetFunction((DatasetFunctionCall)target);
      } finally {
        cal.removeNameSpace(this);
      }
    }

    protected abstract Object resolveCRR(int sheet_index, ColumnRowRange crr, CalculatorProvider p);
  }

}
