/*
 * Exposes one table data source as a dictionary whose key and view come from two column indices, 0
 * and 1 by default. For a named data set backed by a database query, asTableData renders the query
 * with calculator parameters and builds a fresh database data set. It also records the rendered
 * query and the inner data set, which isShareAvailable later compares against. Dependence adds the
 * data set's parameter names, or, failing those, names parsed from the query.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储数据集中的一列
 */
public class TableDataDictionary extends FormulaDisplayDictionary {
	private TableData tableData;
	private transient List kvs;
    /**
     * Set only by asTableData to the rendered query; isShareAvailable compares against it.
     */
    private transient String query;//数据集对应的sql语句
	/**
	 * Recorded by asTableData and compared in isShareAvailable when the inner source is a
	 * RecursionTableData.
	 */
	private transient TableData tempTableData; // 缓存上次的数据集，不写到xml里里

    /**
     * 缺省构造函数
     */
    public TableDataDictionary() {
        this(TableData.EMPTY_TABLEDATA, 0, 1);
    }
    
	/**
	 * 构造函数
	 */
	public TableDataDictionary(TableData tableData, int keyIndex, int valueIndex) {
		super();

		this.setTableData(tableData);
		this.setKeyColumnIndex(keyIndex);
		this.setValueColumnIndex(valueIndex);
	}

	/**
	 * 设置数据集
	 * 
	 */
	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	/**
	 * 返回 数据集
	 */
	public TableData getTableData() {
		return tableData;
	}
	
	/**
	 * 依赖
	 * @param cal 上下文
	 */
	public String[] dependence(CalculatorProvider cal) {
		List list = new ArrayList();
		// Superclass dependencies come first; a null result adds nothing.
		String[] dependences = super.dependence(cal);
		if (dependences != null) {
			for (int i = 0; i < dependences.length; i++) {
				list.add(dependences[i]);
			}
		}
		
		if (tableData != null) {
			// cal is cast to Calculator, so callers must pass one; null parameters or null names
			// are skipped.
			ParameterProvider[] pps = tableData.getParameters((Calculator)cal);
			if (pps != null && pps.length != 0) {
				for (int i = 0; i < pps.length; i++) {
				    if (pps[i] != null && pps[i].getName() != null) {
				        list.add(pps[i].getName());
				    }
				}
			} else {
				//若字典引用DBName全局数据集，返回该全局数据集sql中解析出的参数作为依赖
				if (isDBNameTableData((Calculator)cal)) {
					String[] dbDependences = BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(((DBTableData) ((NameTableData) getTableData()).getTableData()).getQuery(), true));
					for (int i = 0; i < dbDependences.length; i++) {
						list.add(dbDependences[i]);
					}
				}
			}
		}
		String[] ds = new String[]{};
		return (String[])list.toArray(ds);
	}
	
    /**
     * 判断是不是DBName全局数据集
     * @param cal  上下文
     */
	private boolean isDBNameTableData(Calculator cal) {
		return tableData instanceof NameTableData && ((NameTableData) tableData).createTableData(cal) instanceof DBTableData;
	}

    /**
     * 是不是引用全局数据集
     * @param cal  上下文
     */
	private boolean isNameTableData(Calculator cal) {
		return tableData instanceof NameTableData;
	}
	
    /**
     * 判断是不是DBTableData的全局数据集
     * @param cal  上下文
     */
	private boolean isDBTableData(Calculator cal) {
		// The answer depends on the data set built for cal, not only on the named reference.
		return isNameTableData(cal) ? ((NameTableData) tableData).createTableData(cal) instanceof DBTableData  : false;
	}
	
	protected TableData asTableData(Calculator cal) {
		// Sources that are not named are returned unchanged; for a named source, tempTableData is
		// updated even when it is not database-backed.
		if (isNameTableData(cal)) {
			tempTableData = ((NameTableData) getTableData()).getTableData();
			if (isDBTableData(cal)) {
				DBTableData temTableData = (DBTableData) ((NameTableData) getTableData()).getTableData();
				 //使用报表自身带的参数替换
				ParameterMapNameSpace ns = getDBParameterNameSpace(cal);
				cal.pushNameSpace(ns);
				query = TemplateUtils.renderTpl(cal, temTableData.getQuery());
				DBTableData tem_db_TableData = new DBTableData(temTableData.getDatabase(), query);
                cal.removeNameSpace(ns);
                tem_db_TableData.setShare(temTableData.isShare());
				return tem_db_TableData;
			} 
		}
		return getTableData();
    }
	
    /**
     * 本地字典能否使用共用数据源
     * @param cal  上下文
     */
	protected boolean isShareAvailable(Calculator cal) {
		// Sharing holds when the query rendered now equals the one recorded by the last
		// asTableData call, or when a recursion data set equals the recorded one; any other inner
		// type is refused.
		if (!super.isShareAvailable(cal)) {
			return false;
		}
		
		TableData innerTd = ((NameTableData)getTableData()).getTableData();
		if (innerTd instanceof DBTableData) {
			return ComparatorUtils.equals(query, TemplateUtils.renderTpl(cal, ((DBTableData) innerTd).getQuery()));
		} else if (innerTd instanceof RecursionTableData) {
			return innerTd.equals(tempTableData);
		}
		return false;
	}
	
	public ParameterMapNameSpace getDBParameterNameSpace(Calculator cal) {
		// Collects fallback values: a parameter is added only when the calculator has no value for
		// its name. Formula defaults are evaluated and values that print as empty are dropped. So
		// a default of 10 that the report leaves unset maps to 10, while a parameter the report
		// sets stays out of the map. Evaluation errors are logged and that parameter is skipped.
		ParameterProvider[] pps = ((DBTableData) ((NameTableData) getTableData()).getTableData()).getParameters(cal);
		Map parameterMap = new HashMap();
		for (int i = 0; i < pps.length; i++) {
			try {
				String parameterName = pps[i].getName();
				Object parameterValue = pps[i].getValue();
				Object currentParamValue = cal.eval(parameterName);
				if (StableUtils.isNull(currentParamValue)){
					if (parameterValue instanceof FormulaProvider){
						parameterValue = cal.evalValue((FormulaProvider)parameterValue);
					}
					if (StringUtils.isEmpty(GeneralUtils.objectToString(parameterValue))){
						continue;
					}
					parameterMap.put(pps[i].getName(), parameterValue);	
				}
			} catch (UtilEvalError e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return ParameterMapNameSpace.create(parameterMap);
	}

    
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("TableDataDictAttr".equals(tagName) || "TableDataMapAttr".equals(tagName)) {//TableDataMapAttr节点按TableDataDictAttr处理
				String indexStr;
				if ((indexStr = reader.getAttrAsString("keyColumnIndex", null)) != null) {
					// Stored indices are 1-based: keyColumnIndex="1" becomes column 0.
					this.setKeyColumnIndex(Integer.parseInt(indexStr) - 1);
				}
				if ((indexStr = reader.getAttrAsString("valueColumnIndex", null)) != null) {
					this.setValueColumnIndex(Integer.parseInt(indexStr) - 1);
				}
				
				String tableDataName;
				// A nested TableData element, read after this attribute, replaces the named
				// reference.
				if ((tableDataName = reader.getAttrAsString("tableDataName", null)) != null) {
					this.setTableData(new NameTableData(tableDataName));
				}
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							if ("TableData".equals(reader.getTagName())) {
								setTableData(DataCoreXmlUtils.readXMLTableData(reader));
							}
							if ("Condition".equals(reader.getTagName())) {
								// Sets the inherited condition field directly.
								TableDataDictionary.this.condition = DataCoreXmlUtils.readCondition(reader);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 输出文本
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Only the data set is written here, under TableDataDictAttr.
		writer.startTAG("TableDataDictAttr");
		DataCoreXmlUtils.writeXMLTableData(writer, getTableData());
		writer.end();
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof TableDataDictionary)) {
			return false;
		}
		
		// The cached query and recorded data set take no part in equality.
		return super.equals(obj) && ComparatorUtils.equals(this.tableData, ((TableDataDictionary)obj).tableData);
	}

	public String toString() {
		return "TableDataDict[" + getTableData() + "]";
	}
}
