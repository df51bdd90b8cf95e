/*
 * Binds a report cell to one column of a named data set, and turns that data set's rows into the
 * groups the cell expands into. There are two paths. dealwith_condition_group_sort_select_result
 * filters rows by the condition, groups them with the grouper, then sorts, selects and applies the
 * result formula, all on a finished array. dataIterator streams groups from the grouper instead:
 * it applies selection and the condition to each group's value as the group is pulled, and never
 * sorts. Every formula step pushes a name space or attribute onto the shared Calculator and
 * removes it before the next group. The class also reads and writes itself as XML, lists the
 * parameter names it depends on, and paints a text label of itself.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.AbstractPainter;
import com.fr.base.BaseScriptUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.TableData;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.DependenceProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 列的定义.
 */
public class DSColumn extends AbstractPainter implements DependenceProvider {
	/** 数据集名 */
	private String dsName;

	/** 字段名 */
	private TableDataColumn column;

	/** 是否重新查询 */
	private boolean reselect = false;

	/** 查询条件 */
	private Condition condition;

	/** 分组方式 */
	private RecordGrouper grouper;
	
	/**
	 * Stays null until set or read from XML. A null here makes dependenceFromPara add nothing and
	 * is passed as is to StableXMLUtils.writeParameters.
	 */
	private Parameter[] parameters;
	
	/** 排列顺序 0 为不排序*/
	private int order = 0;

	/**
	 * Evaluated once per group to get that group's sort key; null means each group sorts by its
	 * own value. dealwith_sort removes a leading '=' from this field itself, so the stored text
	 * changes after the first sort.
	 */
	private String sortFormula = null;
	
	/**
	 * Set only from the XML Comparator tag. When null, keys are compared with
	 * ComparatorUtils.compare; it is written back only if it implements XMLable.
	 */
	private Comparator sortComparator = null;
		
	/**
	 * Null means every group is kept. Type 1 keeps the first N groups, 2 the last N, 3 the 1st,
	 * 3rd, 5th and so on, 4 the 2nd, 4th and so on; any other type uses the serial list.
	 */
	private SelectCount selectCount = null;

	/** 结果计算公式 */
	private String result = null;
	
	private boolean emptyFlag;
	
	public DSColumn() {
	}

	/**
	 * 返回数据集名
	 */
	public String getDSName() {
		return dsName;
	}

	/**
	 * 设置数据集名
	 */
	public void setDSName(String dsName) {
		this.dsName = dsName;
	}
	

	/**
	 * 返回参数
	 */
	public Parameter[] getParameters() {
		// Returns a fresh empty array in place of null, but leaves the field null, so writeXML and
		// isAttrNotEmpty still see it as unset.
		return parameters == null ? new Parameter[0] : parameters;
	}

	/**
	 * 设置参数
	 */
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}
	

	/**
	 * 返回字段名
	 */
	public String getColumnName() {
		return TableDataColumn.getColumnName(column);
	}

	/**
	 * 设置字段名
	 */
	public void setColumnName(String columnName) {
		// Replaces the whole column object, so any other column settings held by the old object
		// are lost.
		this.column = TableDataColumn.createColumn(columnName);
	}
	
	/**
	 * 返回字段
	 */
	public TableDataColumn getColumn(){
		return this.column;
	}
	
	public void setColumn(TableDataColumn column){
		this.column = column;
	}

	
	/**
	 * 返回查询条件
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置查询条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 返回分组方式
	 */
	public RecordGrouper getGrouper() {
		// Lazily stores a FunctionGrouper, so after the first call writeXML emits an RG tag and
		// toString no longer takes its null-grouper branch.
		if (grouper == null) {
			grouper = new FunctionGrouper();
		}
		return grouper;
	}

	/**
	 * 设置分组方式
	 * @param g 分组方式.
	 */
	public void setGrouper(RecordGrouper g) {
		grouper = g;
	}

	/**
	 * 返回排列顺序(desc,asc)
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * 设置排列顺序(desc,asc或0)
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 返回排列顺序表达式
	 * @return 公式内容
	 */
	public String getSortFormula() {
		return sortFormula;
	}
	
	/**
	 * 设置排序的表达式
	 * @param formulaContent 公式内容
	 */
	public void setSortFormula(String formulaContent) {
		this.sortFormula = formulaContent;
	}	
	
	/**
	 * 是否重新查询
	 */
	public boolean isReselect() {
		return reselect;
	}

	/**
	 * 设置是否重新查询
	 */
	public void setReselect(boolean reselect) {
		this.reselect = reselect;
	}
	
	public SelectCount getSelectCount(){
		return this.selectCount;
	}
	
	public void setSelectCount(SelectCount selectCount){
		this.selectCount = selectCount;
	}
	
	/**
	 * 返回结果计算公式
	 */
	public String getResult() {
		return result;
	}

	/**
	 * 设置结果计算公式
	 */
	public void setResult(String result) {
		this.result = result;
	}
	
	public Iterator dataIterator(DataModel tableData, int column, int[] rows, Calculator calculator){
		// Neither the condition nor the sort order is applied to rows on this path; the condition
		// is checked against each group's value inside DataIterator.hasNext.
		return new DataIterator(getGrouper().groupIterator(tableData, column, rows, calculator), tableData, calculator);
	}
	
	/**
	 * 把一个TableData分组
	 * @param tableData 要分组的tableData
	 * @param column 分组依据列
	 * @param calculator 计算器
	 * @return 分组后形成的Group[], 总会返回一个Group[]
	 */
	public Group[] dealwith_condition_group_sort_select_result(DataModel tableData, int column, int[] rows, Calculator calculator) {
		// Names the current cell, so the filter time below is booked against it in the performance
		// recorder.
		String cel_con = calculator.getCurrentSheetColumnRow();
		long start = System.nanoTime();
		// With no condition, every input row goes on to grouping; otherwise only the row indices
		// the condition returns are grouped.
		int filterRows[] = ((getCondition() == null) ? rows : getCondition().evalTableData(tableData, rows, column, calculator));
		PerformanceManager.getRecorder().addCellFilterTime(cel_con, System.nanoTime() - start);
		// Selection runs after sorting, so "first 3" means the first 3 in sorted order. The result
		// formula runs last and only for the groups that were kept, so sort keys still come from
		// the original group values.
		return dealwith_result(dealwith_select(dealwith_sort(getGrouper().group(tableData, column, filterRows, calculator), tableData, calculator), calculator), tableData, calculator);
	}
	
	private Group[] dealwith_sort(Group[] groups, DataModel model, Calculator calculator) {
		// Order 0 returns the same array untouched; any other order sorts the passed array in
		// place and returns it.
		if(order == 0) {
			return groups;
		}
		
		GroupComparable[] comparables = new GroupComparable[groups.length];//Group[]规范成GroupComparable[],之后还原
		for (int i = 0; i < comparables.length; i++) {
			Group g = groups[i];
			Object v = null;
			if(sortFormula == null){
				v = g.getValue();
			} else {
				// Exposes all of the group's rows to the formula, and binds a single-row scope to
				// the group's first row, or to -1 when the group has no rows.
				calculator.setAttribute(RowsDataModel.class, new RowsDataModel(model, g.getArray()));
                SingleRowNameSpace ns = new SingleRowNameSpace(model, g.getArray() != null && g.getArray().length > 0 ? g.getArray()[0] : -1, g.getValue());
				calculator.pushNameSpace(ns);
				// Rewrites the field, so later groups and dependenceFromFormula see the text
				// without '='.
				if(sortFormula.length() > 0 && sortFormula.charAt(0) == '='){
					sortFormula = sortFormula.substring(1);
				}
				try {
					v = calculator.evalValue(sortFormula);
				} catch (UtilEvalError err){
					String msg = "error happens at DSColumn.sort\n";
					msg += "formula expression is " + sortFormula + "\n";
					msg += "error message is " + err.getMessage();
					FRContext.getLogger().error(msg, err);
				}
				// The scope and attribute are removed after each group so the next group's formula
				// does not see them.
				calculator.removeNameSpace(ns);
				calculator.removeAttribute(RowsDataModel.class);
			}
			comparables[i] = new GroupComparable(g, v);
		}
		
		//排序，排的是GroupComparable，而不是Group[]
		Arrays.sort(comparables, new GroupComparableComparator(sortComparator, order));
		
		//还原
		for (int i = 0; i < comparables.length; i++) {
			groups[i] = comparables[i].group;
		}
		
		return groups;
	}

	private Group[] dealwith_select(Group[] groups, Calculator calculator){
		if(selectCount == null){
			return groups;
		}
		
		Group[] result = null;
		String tmpformula = selectCount.getFormulaCount();
		// -1 stands for "no count": the count formula is blank or failed, and types 1 and 2 then
		// keep every group.
		int len = -1;
		if(StringUtils.isNotBlank(tmpformula)){
			try {
				len = Integer.parseInt(calculator.evalValue(tmpformula).toString());
			} catch (UtilEvalError err){
				String msg = "error happens at calculating DSColumn, SelectCount's formula\n";
				msg += "formula expression is " + tmpformula + "\n";
				msg += "error message is " + err.getMessage();
				FRContext.getLogger().error(msg, err);
			}
		}
		
		switch (selectCount.getType()) {
			case 1:
				// Example: 10 groups with count 3 keep indices 0 to 2; count 20 is capped to 10;
				// no count keeps all 10.
				len = len < 0 ? groups.length : Math.min(len, groups.length);
				result = new Group[len];
				System.arraycopy(groups, 0, result, 0, len);
				break;
			case 2:
				len = len < 0 ? groups.length: Math.min(len, groups.length);
				result = new Group[len];
				// Copies the tail: with 10 groups and len 3 the copy starts at index 7 and keeps
				// 7, 8 and 9.
				System.arraycopy(groups, groups.length - len, result, 0, len);
				break;
			case 3:
				// The count formula is ignored here. Half rounded up: 5 groups give len 3, taking
				// indices 0, 2 and 4.
				len = groups.length / 2 + groups.length % 2;
				result = new Group[len];
				for (int i = 0; i < len; i++) {
					result[i] = groups[i * 2];
				}
				break;
			case 4:
				// Half rounded down: 5 groups give len 2, taking indices 1 and 3.
				len = groups.length / 2;
				result = new Group[len];
				for (int i = 0; i < len; i++) {
					result[i] = groups[i * 2 + 1];
				}
				break;
			default:
				result = dealWithSelectType_Default(selectCount.getSerial(), groups, calculator);
		}
		return result;
	}
	
	private Group[] dealWithSelectType_Default(String serial, Group[] groups, Calculator calculator) {
		Group[] result = null;
		// A leading '=' marks the serial as a formula; otherwise it is read directly as a
		// comma-separated list of numbers.
		boolean isContainScript = serial.length() > 0 && serial.charAt(0) == '=' ? true : false;
		//判断是公式还是序号列表
		if(StringUtils.isNotBlank(serial)){
			if(isContainScript){
				try {
					// Binds __count__ to the number of groups so the formula can use it; the
					// finally block removes that scope even when evaluation fails.
					Map<String, Integer> pm = new HashMap<String, Integer>();
					pm.put("__count__", new Integer(groups.length));
					ParameterMapNameSpace ns = ParameterMapNameSpace.create(pm);
					calculator.pushNameSpace(ns);
					try {
						serial = calculator.evalValue(serial.substring(1)).toString();
					} finally {
						calculator.removeNameSpace(ns);
					}
				} catch (UtilEvalError err) {
					FRContext.getLogger().error(err.getMessage(), err);
				}
			}
		}

		// 获取序号列表
		int[] serialArray = IntList.toIntArrayDecimal(serial, ',');
		// 提取部分组
		if (serialArray == null || serialArray.length <= 0) {
			// 如果没有序号，则不执行该操作
			result = groups;
		} else {
			// Serial numbers are 1-based and kept in list order; out-of-range numbers are dropped
			// and repeats are kept. Example: "3,1,3,9" with 5 groups yields groups[2], groups[0],
			// groups[2].
			List<Group> tmpList = new ArrayList<Group>();
			for (int serialNum : serialArray) {
				int tmpIndex = serialNum - 1;

				if (tmpIndex < groups.length && tmpIndex >= 0) {
					// 保存正常的组
					tmpList.add(groups[tmpIndex]);
				}
			}

			result = new Group[tmpList.size()];
			tmpList.toArray(result);
		}
		return result;
	}
	
	private Group[] dealwith_result(Group[] groups, DataModel model, Calculator calculator) {
		// Overwrites each kept group's value in place with the evaluated result formula.
		if(shouldCCGroupByResult()) {
			for (int i = 0; i < groups.length; i++) {
				ccGroupByResult(groups[i], model, calculator);
			}
		}
		return groups;
	}
	
	private boolean shouldCCGroupByResult() {
		if (result == null) return false;
		// "$$$", "=$$$", "=" or blank text all mean there is no result formula to evaluate.
		String tmp = (result.length() > 0 && result.charAt(0) == '=') ? result.substring(1) : result;
		return !ComparatorUtils.equals("$$$", tmp) && !StringUtils.isBlank(tmp);
	}
	
	private void ccGroupByResult(Group group, DataModel model, Calculator calculator){
		SingleRowNameSpace ns = null;
		// A row scope is pushed only when the group has rows and a model is given; otherwise the
		// formula is evaluated in the calculator's current scope.
		if (group.getArray() != null && group.getArray().length > 0 && model != null) { 
			ns = new SingleRowNameSpace(model, group.getArray()[0], group.getValue());
			calculator.pushNameSpace(ns);
		}
        try {
            group.setValue(calculator.evalValue(result));
        } catch (UtilEvalError err) {
        	String msg = "error happens at calculate formula\n";
        	msg += "formula expression is " + result + "\n";
        	msg += "error message is " + err.getMessage();
			FRContext.getLogger().error(msg, err);
        }
        if(ns != null){
        	calculator.removeNameSpace(ns);
        }
	}
	
	/**
	 * 画出列的名字
	 */
	public void paint(Graphics g, int X, int Y, int width, Style style) {
		// Draws the text from toString in the given style, clipped to the given width.
		Style.paintCellStyleString((Graphics2D) g, X, Y, toString(), style, width);
	}
	
	public String[] dependence(CalculatorProvider cal) {
		// Gathers names from table data parameters, own parameters, the condition and the sort
		// formula, in that order, without removing duplicates.
		ArrayList<String> tmpList = new ArrayList<String>();
		dependenceFromTabledata(cal, tmpList);
		dependenceFromPara(tmpList);
		dependenceFromCondition(tmpList, cal);
		dependenceFromFormula(tmpList);
		String[] paraDepList = new String[tmpList.size()];
		tmpList.toArray(paraDepList);
		return paraDepList;
	}
	
	private void dependenceFromTabledata(CalculatorProvider cal, ArrayList<String> tmpList) {
        String tmpDsName = getDSName();
        if (StringUtils.isEmpty(tmpDsName)) {
            return;
        }
    	
		// Looks the data set up in the calculator's TableDataSource first and in the
		// DatasourceManager second. If there is no TableDataSource attribute, the method returns
		// before the global lookup.
		TableDataSource tableDataSource = (TableDataSource) cal.getAttribute(TableDataSource.class);
		if(tableDataSource == null){
			return;
		}
		
		TableData dataSet = tableDataSource.getTableData(tmpDsName);
		if(dataSet == null) {
            dataSet = DatasourceManager.getInstance().getTableData(tmpDsName);
            if (dataSet == null){
                return;
            }
        }
		
		// The cast requires the given CalculatorProvider to be a Calculator at run time, or a
		// ClassCastException is thrown.
		ParameterProvider[] tmpparas = dataSet.getParameters((Calculator)cal);
		int len = ArrayUtils.getLength(tmpparas);
		for(int i = 0; i < len; i++){
			addSinglePara(tmpparas[i], tmpList);
		}
	}
	
	private void addSinglePara(ParameterProvider para, ArrayList<String> tmpList){
		// Parameters that are null or have no name add nothing.
		if(para != null && para.getName() != null){
			tmpList.add(para.getName());
		}
	}
	
	private void dependenceFromPara(ArrayList<String> tmpList) {
		int len = ArrayUtils.getLength(parameters);
		for(int i = 0; i < len; i++){
			addSinglePara(parameters[i], tmpList);
		}
	}

	private void dependenceFromCondition(ArrayList<String> tmpList, CalculatorProvider cal) {
		if(condition == null) {
			return;
		}
		
		tmpList.addAll(Arrays.asList(condition.dependence(cal)));
		
	}
	
	private void dependenceFromFormula(ArrayList<String> tmpList) {
		if(StringUtils.isEmpty(sortFormula)){
			return;
		}
		
		String[] tmpStrings = new String[0];
		// Strips one leading '=' before asking BaseScriptUtils for the names the formula refers
		// to.
		tmpList.addAll(Arrays.asList(BaseScriptUtils.getDependenceByFormula(sortFormula.charAt(0) == '=' ? sortFormula.substring(1) : sortFormula)));
	}
	
	
	/**
	 * 返回列的名字
	 * @return 列的名字
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The label is data set, '.', an optional "(R)" when reselect is on, then a grouping
		// marker. For example a SummaryGrouper gives the function's display name with the column
		// in brackets, an IndexGrouper gives the bare column, and a null or other grouper gives
		// G(column).
		sb.append(dsName).append('.');
		if (reselect) {
			sb.append("(R)");
		}
		
		// A FunctionGrouper in divide mode 1 is labelled S(...), the same as a MonoGrouper.
		if((grouper instanceof FunctionGrouper) && (((FunctionGrouper)grouper).getDivideMode() == 1)){
			sb.append("S(");
			sb.append(column);
			sb.append(')');
		} else if (grouper instanceof MonoGrouper) {
			sb.append("S(");
			sb.append(column);
			sb.append(')');
		} else if (grouper instanceof SummaryGrouper) {
			String functionName = String.valueOf(((SummaryGrouper) grouper).getFunction());
			sb.append(DataCoreUtils.getFunctionDisplayName(functionName)).append('(');
			sb.append(column);
			sb.append(')');
		} else if(grouper instanceof IndexGrouper) {
			sb.append(column);
		} else {
			sb.append('G').append('(');
			sb.append(column);
			sb.append(')');
		}
		return sb.toString();
	}

	/**
	 * Clone a DSColumn
	 */
	public Object clone() throws CloneNotSupportedException {
		// Copies the column, condition, grouper, selection and each parameter so the clone can be
		// edited alone; the String fields and sortComparator are shared with the original.
		DSColumn newColumn = (DSColumn) super.clone();
		if (this.column != null) {
			newColumn.column = (TableDataColumn) this.column.clone();
		}
		
		if (condition != null) {
			newColumn.condition = (Condition) condition.clone();
		}
		
		if (grouper != null) {
			newColumn.grouper = (RecordGrouper) grouper.clone();
		}
		
		if(selectCount != null){
			newColumn.selectCount = (SelectCount)selectCount.clone();
		}
		
		if (parameters != null) {
			newColumn.parameters = new Parameter[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				newColumn.parameters[i] =  (Parameter) parameters[i].clone();
			}
		}
			
		return newColumn;
	}

	/**
	 * 读取XML文件
	 */
	public void readXML(XMLableReader reader) {
		// Called once per XML event; only child tags are handled, and unknown tags are skipped.
		if(!reader.isChildNode()) return ;
		String tagName = reader.getTagName();
		if ("Attributes".equals(tagName)) {
			readAttributes(reader);
		} else if ("Condition".equals(tagName)) {
			condition = DataCoreXmlUtils.readXMLCondition(reader);
		} else if (tagName.equals("Complex")) {
			setOrder(reader.getAttrAsInt("order", 0));
			setReselect(reader.getAttrAsBoolean("reselect", false));
		} else if("Result".equals(tagName)){
			result = reader.getElementValue();
		} else if("SortFormula".equals(tagName)){
		    readSortFormula(reader);
		} else if ("Comparator".equals(tagName)) {
			sortComparator = DataCoreXmlUtils.readXMLComparator(reader);
		} else if("SelectCount".equals(tagName)) {
			selectCount = new SelectCount();
			reader.readXMLObject(selectCount);
		} else if ("RG".equals(tagName)) {
			grouper = ReportXMLUtils.readXMLRecordGrouper(reader);
		} else if ("Parameters".equals(tagName)) {
			final List tmpParameterList = new ArrayList();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if ("Parameter".equals(reader.getTagName())) {
						tmpParameterList.add(BaseXMLUtils.readParameter(reader));
					}
				}
			});
			
			// An empty Parameters tag leaves any earlier parameters in place.
			if (tmpParameterList != null && !tmpParameterList.isEmpty()) {
				parameters = new Parameter[tmpParameterList.size()];
				tmpParameterList.toArray(parameters);
			}
		} else if("Object".equals(tagName) || "O".equals(tagName)){
			result = ((Formula)GeneralXMLTools.readObject(reader)).getContent();
		} else if ("GC".equals(tagName)) {
			// 原来的GC标签
			setGrouper(ReportXMLUtils.readXMLRecordGrouper(reader));
		}
	}
	
	private void readAttributes(XMLableReader reader) {
	    //由于现在已经存在没有重命名的dataSet,所以不仅需要读取dsName,dbName也要读
        String tmpDSName = null;
        // dbName is read first, so a dsName attribute, when present, overrides it.
        if ((tmpDSName = reader.getAttrAsString("dbName", null)) != null) {
            this.setDSName(tmpDSName);
        }
		if ((tmpDSName = reader.getAttrAsString("dsName", null)) != null) {
			String[] tmpStrings = tmpDSName.split("\\.");
			// A value with exactly one dot, such as "ds1.amount" with no columnName attribute,
			// sets the data set to ds1 and the column to amount. Names with no dot or several dots
			// are stored whole, and the column is read from the attributes.
			if (tmpStrings.length == 2){
				this.setDSName(tmpStrings[0]);
				if(StringUtils.isEmpty(reader.getAttrAsString("columnName", null))){
					column = TableDataColumn.createColumn(tmpStrings[1]);
					return ;
				}
			} else {
				this.setDSName(tmpDSName);
			}
		}
		column = TableDataColumn.readXML(reader);
	}
	
	private void readSortFormula(final XMLableReader reader) {
        // Plain text content wins; only when there is none is a nested Object or O child read. A
        // Formula gives its content, and any other object gives its string form.
        this.sortFormula = reader.getElementValue();
        
        if(this.sortFormula == null) {
	        reader.readXMLObject(new XMLReadable() {
	            public void readXML(XMLableReader reader) {
	                if (!reader.isChildNode()) return;
	                String tagName = reader.getTagName();
	                if ("Object".equals(tagName) || "O".equals(tagName)) {
	                    Object obj = GeneralXMLTools.readObject(reader);
	                    if (obj instanceof Formula){
	                        sortFormula = ((Formula)obj).getContent();
	                    } else {
	                        sortFormula = obj + "";
	                    }
	                }
	            }
	        });
        }
	}
	
	/**
	 * 写入XML文件
	 */
	public void writeXML(XMLPrintWriter WriterXML) {
		WriterXML.startTAG("Attributes").attr("dsName", getDSName());
		TableDataColumn.writeXML(WriterXML, column);
		WriterXML.end();
		DataCoreXmlUtils.writeXMLCondition(WriterXML, condition);
		WriterXML.startTAG("Complex");
		// order and reselect are written only when they differ from the defaults 0 and false that
		// readXML assumes.
		if (getOrder() != 0) {
			WriterXML.attr("order", getOrder());
		}
		if(isReselect()){
			WriterXML.attr("reselect", "true");
		}
		WriterXML.end();
		if(grouper != null){
			GeneralXMLTools.writeXMLable(WriterXML,grouper,"RG");
		}		
		
		// An empty sort formula is not written, so after a round trip it reads back as null.
		if(sortFormula != null && sortFormula.length()>0){
			WriterXML.startTAG("SortFormula").textNode(sortFormula).end();
		}
		
		// A comparator that does not implement XMLable is not written, and is lost on a round
		// trip.
		if(sortComparator instanceof XMLable){
		    DataCoreXmlUtils.writeXMLComparator(WriterXML, sortComparator);
		}

		if(selectCount != null){
			selectCount.writeXML(WriterXML);
		}

		// Written even when it is "$$$", so that value survives a round trip.
		if(result != null){
			WriterXML.startTAG("Result").textNode(result).end();
		}

		StableXMLUtils.writeParameters(WriterXML, parameters);
	}

	/**
	 * 判断属性不为空
	 * @return 不为空返回true;为空返回false
	 */
	public boolean isAttrNotEmpty() {
		//如果结果为$$$，也没有参与任何计算，则其实和空没区别
		return reselect || (condition != null && !"()".equals(condition.toString()))
			|| parameters != null
			|| order != 0 || sortFormula!=null || sortComparator != null
			|| selectCount != null
			|| (result!= null && !"$$$".equals((result)));
	}

	/**
	 * 判断两个列是否相等
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		return (obj instanceof DSColumn &&
		ComparatorUtils.equals(dsName, ((DSColumn) obj).dsName) &&
		ComparatorUtils.equals(column, ((DSColumn) obj).column) &&
		reselect == ((DSColumn) obj).reselect &&
		ComparatorUtils.equals(condition, ((DSColumn) obj).condition) &&
		ComparatorUtils.equals(grouper, ((DSColumn) obj).grouper) &&
		ComparatorUtils.equals(parameters, ((DSColumn) obj).parameters) &&
		order == ((DSColumn) obj).order &&
		ComparatorUtils.equals(sortFormula, ((DSColumn) obj).sortFormula) &&
		ComparatorUtils.equals(sortComparator, ((DSColumn) obj).sortComparator) &&
		ComparatorUtils.equals(selectCount, ((DSColumn) obj).selectCount) &&
		ComparatorUtils.equals(result, ((DSColumn) obj).result));
	}
	
	/**
	 * Reads the enclosing column's selectCount, condition and result on every step. next_count is
	 * the 1-based position of the last group pulled from the grouper, counting groups that were
	 * skipped.
	 */
	private final class DataIterator implements Iterator{
		private Iterator groupIterator;
		
		private Calculator calculator;
		
		private DataModel resultSet;
		private Group curGroup = null;
		
		private int next_count = 0;
		/**
		 * -1 means no limit, for a blank or failed count formula.
		 */
		private int select_count = -1;
		
		private IntList selectList;
		
		DataIterator(Iterator groupIterator, DataModel resultSet, Calculator calculator){
			this.groupIterator = groupIterator;
			this.resultSet = resultSet;
			this.calculator = calculator;
			
			//处理selectCount
			if(selectCount != null){
				//FIRST_ LAST_ EVEN_ ODD_ 类型，得到formulaCount,获得数字
		    	String formulaCount = selectCount.getFormulaCount();
		    	if(StringUtils.isNotBlank(formulaCount)){
		    		try {
		    			select_count = Integer.parseInt(calculator.evalValue(formulaCount).toString());
		    		} catch (UtilEvalError err){
		    			String msg = "error happens at calculating DSColumn, SelectCount's formula\n";
		    			msg += "formula expression is " + formulaCount + "\n";
		    			msg += "error message is " + err.getMessage();
		    			FRContext.getLogger().error(msg, err);
		    		}
		    	}
		    	
		    	//得到serial,判断serial是公式还是序号列表
		    	String serial = selectCount.getSerial();
		    	// Unlike the array path, __count__ is not bound here, because the total number of
		    	// groups is not known while streaming.
		    	boolean isContainScript = serial.length() > 0 && serial.charAt(0) == '=' ? true : false;
		    	if(StringUtils.isNotBlank(serial)){
			    	if(isContainScript){
			    		try {
			    			serial = calculator.evalValue(serial.substring(1)).toString();
			    		} catch (UtilEvalError err) {
			    			FRContext.getLogger().error(err.getMessage(), err);
			    		}
			    	}
		    	}
		    	
		    	//无论是公式还是序号列表皆得到列表(serial)
		    	int[] array = IntList.toIntArrayDecimal(serial, ',');
		    	
		    	// Holds the 1-based positions the default selection type keeps.
		    	selectList = new IntList();
		    	for(int i = 0; i < array.length; i++){
		    		selectList.add(array[i]);
		    	}
			}
		}
		
		/**
		 * Each call pulls groups until one passes both selection and the condition, and stores it
		 * for next. Calling hasNext twice without next therefore skips a group.
		 */
		public boolean hasNext() {
			while(groupIterator.hasNext()) {
				next_count++;
				curGroup = (Group) groupIterator.next();
				
				//再处理SelectCount
				if(selectCount != null){
					switch(selectCount.getType()){
					case 1:{
						// With select_count 3, groups 1 to 3 pass; later groups are pulled but
						// dropped.
						if(select_count >= 0 && next_count > select_count){
							curGroup = null;
							continue;
						}
					}
					break;
					// Type 2 lets every group through on this path.
					case 2:{
					}
					break;
					case 3:{
						// Keeps groups 1, 3, 5 and so on.
						if(next_count % 2 != 1){
							curGroup = null;
							continue;
						}
					}
					break;
					case 4:{
						// Keeps groups 2, 4, 6 and so on.
						if(next_count % 2 != 0){
							curGroup = null;
							continue;
						}
					}
					break;
					default:{
						// Keeps only the positions in the list, in the grouper's order. Repeats in
						// the serial list do not add copies, unlike the array path.
						if(selectList != null && !selectList.contain(next_count)){
							curGroup = null;
							continue;
						}
					}
					break;
					}
				}
				
				// Here the condition tests the group's value, not individual rows.
				if(condition == null || condition.eval(curGroup.getValue(), calculator)){
					return true;
				}
				curGroup = null;
			}
			return false;
		}
		// 结果公式在取出时才计算
		public Object next() {
			// The result formula is computed only for groups actually taken. next does not
			// advance, so it depends on a preceding hasNext having set curGroup.
			if(shouldCCGroupByResult()) {
				ccGroupByResult(curGroup, resultSet, calculator);
			}
			return curGroup;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Compares GroupComparable keys; order 1 keeps the natural order and any other value reverses
	 * it.
	 */
	private final static class GroupComparableComparator implements Comparator {
		private Comparator comparator = null;

		private int order = 1;

		public GroupComparableComparator(Comparator comparator, int order) {
			this.comparator = comparator;
			this.order = order;
		}
		public int compare(Object o1, Object o2) {
			// Objects that are not GroupComparable compare as equal.
			if (!(o1 instanceof GroupComparable) || !(o2 instanceof GroupComparable)) {
				return 0;
			}
			
			GroupComparable c1 = (GroupComparable)o1;
			GroupComparable c2 = (GroupComparable)o2;
			int i = 0;
			
			 if (this.comparator == null) {
                i = ComparatorUtils.compare(c1.comparable, c2.comparable);
            } else {
                i = this.comparator.compare(c1.comparable, c2.comparable);
            }

			if (this.order == 1) return i;
			// Example: the keys compare to -1 and order is 2, so this returns 1 and the pair is
			// placed in reverse.
			return 0 - i;
		}
	}
	
	/**
	 * Pairs a group with its sort key so the groups can be sorted by that key and then copied back
	 * in order.
	 */
	private final static class GroupComparable {
		private Group group;
		private Object comparable;

		public GroupComparable(Group group, Object comparable) {
			this.group = group;
			this.comparable = comparable;
		}
	}
}
