package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCAddColumn;
import com.fr.adhoc.report.core.ADHOCColumn;
import com.fr.adhoc.report.core.ADHOCGroupAndResultColumn;
import com.fr.adhoc.report.core.ADHOCGroupColumn;
import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.adhoc.report.core.SimpleADHOCColumn;
import com.fr.base.BrowserI18N;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.TopDefinition;
import com.fr.data.util.function.CountFunction;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.ADHOCCalCellElement;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCDefaultCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.SheetUtils;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.actions.EmbedResourceAction;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 交叉报表
 */
public class CrossedADHOCReport extends NormalADHOCReport {
	public static int TYPE = 1;
	// 列维度
	private ADHOCColumn[] columnColumns = new ADHOCColumn[0];
	// 行维度
	private ADHOCColumn[] rowColumns = new ADHOCColumn[0];
	// crossstyle
	private CrossedADHOCStyle crossedADHOCStyle = new CrossedADHOCStyle();

	public void setColumnColumns(ADHOCColumn[] columnColumns) {
		this.columnColumns = columnColumns;
	}

	public void setRowColumns(ADHOCColumn[] rowColumns) {
		this.rowColumns = rowColumns;
	}

	/**
	 * 生成电子表格
	 */
	public WorkBook createWorkBook() {
		WorkBook workBook = new WorkBook();
		workBook.putTableData(getViewName(), getADHOCData());
		WorkSheet sheet = new WorkSheet();
		// 生成单元格存储在workbook里面
		List cellElementList = cacuCells();
		for (ADHOCCellElement cellElement : (List<ADHOCCellElement>)cellElementList) {
			sheet.addCellElement(cellElement);
		}
		// 设置行高和列宽
		sheet.setRowHeight(0, crossedADHOCStyle.getRowTitleHeight());
		int totalWidth = extactTotalWidth();
		for (int i = 0; i < totalWidth; i++) {
            sheet.setColumnWidth(i, crossedADHOCStyle.getColumnWidth());
        }
		// 设置报表的父子关系
		SheetUtils.calculateDefaultParent(sheet);
		workBook.addReport(sheet);
		return workBook;
	}
    private int totalWidth(){
        return (getColLength() +1)* getSummaryColumns().length + getRowLength() + getAddedColumns();
    }

	private int extactTotalWidth() {
        return totalWidth() - getAddedColumns() + getAddedCells().size();
	}

	// 首先获取所有的单元格放置到list中
	private List cacuCells() {
		List cellList = new ArrayList();
		cellList.add(generateTopCell());// 左上角的单元格
		cellList.addAll(generateColumnCells());// 上方单元格
		cellList.addAll(generateRowCells());// 左方单元格
		cellList.addAll(generateSummaryCell());// 第一个计算单元格
		cellList.addAll(generateOtherSummaryCells());// 剩余单元格
        cellList.addAll(getAddedTitleCells());

        List addedCells = getAddedCells();
        parseValue(addedCells);
        cellList.addAll(addedCells);

		List addedBottomCells = getAddedBottomCells();
		parseValue(addedBottomCells);
		cellList.addAll(addedBottomCells);

		// 最后添加标题单元格
		cellList.add(generateTitleCell(0, 0));
		cellList.add(generateSubTitleCell(0, 1));
		if (chartDefine != null) {
			cellList.add(generateChartCell());
		}
		return cellList;
	}

    private void parseValue(List list) {
        for (CellElement addedCell : (List<CellElement>) list) {
            if (addedCell.getValue() instanceof ADHOCAddColumn) {
                ADHOCAddColumn addColumn = ((ADHOCAddColumn) addedCell.getValue());
                addedCell.setValue(addColumn.getFormula(addedCellMap, addedCell.getRow()));
            }
        }
    }

    private CellElement generateChartCell() {
		// 创建一个单元格
		CellElement css = new ADHOCCalCellElement(0, 2, "fr-chart");
		css.setColumnSpan(extactTotalWidth());
		css.setRowSpan(14);
		BaseChart[] baseCharts = BaseChartGetter.getStaticChartTypes(chartDefine.getChartContent());
		BaseChart basechart;
		try {
			basechart = (BaseChart) baseCharts[chartDefine.getChartType()].clone();
			basechart.changePlotFormat4ADHOC(getValueCellFormat());
			BaseChartCollection bc;
			bc = (BaseChartCollection) StableFactory.createXmlObject("CC");
			bc.addChart(basechart);
			basechart.setFilterDefinition(crateChartDefinition());
			css.setValue(bc);
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return css;
	}
	
    private Format getValueCellFormat(){
		String sumCellName = getSummaryColumns()[0].getColumnName() + SEPARATE + "col";
    	try{
    		Object obj = cellSettingMap.get(sumCellName);
        	Format format = null;
        	if(obj instanceof JSONObject){
    			format = ADHOCUtils.parseFormat((JSONObject)obj);
        	}
        	if (format != null){
        		return format;
        	}
        	if(getSummaryColumns()[0].getFunction() instanceof CountFunction){
        		return null;
        	} else {
        		return decimalFormat;
        	}
    	} catch (Exception e){
    		FRContext.getLogger().error(e.getMessage(), e);
    	}
    	return null;
    }

	/*
	 * 生成图表的过滤条件
	 */
	private TopDefinition crateChartDefinition() {
		BaseNormalReportDefinition definition = (BaseNormalReportDefinition) StableFactory
				.createXmlObject("BaseNormalReportDefinition");
		definition.addAll(getChartSeriesDefinitionList());
		definition.setCategoryName((new Formula(getChartCategoryName())));
		return (TopDefinition) definition;
	}

	private List getChartSeriesDefinitionList() {
		List list = new ArrayList();
		int column = getColLength();
		int row = getRowLength();
		if (column == 0) {
			addNoneColSeriesDefinition(list,row);
		}else if(column == 1){
			addOneColSeriesDefinition(list,row);
		}else{
			int resultColWithOutSum = getAddColumnsWithOutSum();
			boolean addSumName = (getSummaryColumns().length + resultColWithOutSum > 1);
			int index = getSummaryColumns().length-1;
			int addIndex = (addSumName ? 1 : 0);
			ColumnRow seriesName = ColumnRow.valueOf(getChartCategoryName());
			int i = row + resultColWithOutSum + getSummaryColumns().length;
			for (int k = 0; k < getSummaryColumns().length; k++) {
				int x = (seriesName.getColumn() + resultColWithOutSum + index) + (column - 1 + k);
				int y = seriesName.getRow() + (row == 0 ? 0 : row - 1) + column + addIndex;
				ColumnRow yr = ColumnRow.valueOf(x, y);
				BaseSeriesDefinition bsd = (BaseSeriesDefinition) StableFactory.createNewObject("BaseSeriesDefinition");
				bsd.setSeriesName((new Formula(getChartSericeName()
						+ (addIndex == 0 ? "" : "+\"-\"+INDEXOFARRAY((" + ColumnRow.valueOf(yr.getColumn(), yr.getRow() - 1).toString() + "), 1)"))));
				bsd.setValue(new Formula(yr.toString()));
				list.add(bsd);
			}
		}
		return list;
	}

	private void addNoneColSeriesDefinition(List list, int row) {
		StringBuffer sb = new StringBuffer();
		// 类别名称为：[F2,G2,H2,I2,J2]
		sb.append("[");
		int totalwidth = extactTotalWidth();
		for (int i = row; i < totalwidth; i++) {
			sb.append(ColumnRow.valueOf(i, titleAppend() + row).toString());
			if (i != totalwidth - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		BaseSeriesDefinition bdd = (BaseSeriesDefinition) StableFactory.createNewObject("BaseSeriesDefinition");
		bdd.setSeriesName((new Formula(getChartSericeName())));
		bdd.setValue(new Formula(sb.toString()));
		list.add(bdd);
	}

	private void addOneColSeriesDefinition(List list, int row) {
		int resultColWithOutSum = getAddColumnsWithOutSum();
		int summaryColumnCount = getSummaryColumns().length;
		int totalWidth = summaryColumnCount + resultColWithOutSum + row;
		ColumnRow seriesName = ColumnRow.valueOf(getChartCategoryName());
		boolean addSumName = (totalWidth - row) > 1;
		int addIndex = (addSumName ? 1 : 0);
		for (int i = row; i < totalWidth; i++) {
			BaseSeriesDefinition bdd = (BaseSeriesDefinition) StableFactory.createNewObject("BaseSeriesDefinition");
			bdd.setSeriesName((
					new Formula(getChartSericeName() + (addIndex == 0 ? "" : "+\"-\"+INDEXOFARRAY((" + ColumnRow.valueOf(seriesName.getColumn()+ (i-1), seriesName.getRow() + 1).toString() + "), 1)"))
					));
			bdd.setValue(new Formula(ColumnRow.valueOf(i, seriesName.getRow() + addIndex
					+ (row == 0 ? 0 : row - 1)+1).toString()));
			list.add(bdd);
		}
	}

	private String getChartCategoryName() {
		if (getColLength() == 0) {
			StringBuffer sb = new StringBuffer();
			// 类别名称为：[A4,B4,C4,D4,E4]
			sb.append("[");
			int row = getRowLength();
			int totalwidth = extactTotalWidth();
			for (int i = row; i < totalwidth; i++) {
				sb.append(ColumnRow.valueOf(i, titleAppend()).toString());
				if (i != totalwidth - 1) {
					sb.append(",");
				}
			}
			sb.append("]");
			return sb.toString();
		} else {
			return getColumnCellsCR(0).toString();
		}
	}

	private String getChartSericeName() {
		if (getRowLength() == 0) {
			return "\"" + getViewName() + "\"";
		} else {
			return getRowCellsCR(0).toString();
		}
	}

	// 获取第x个列单元格的位置
	private ColumnRow getColumnCellsCR(int index) {
		return ColumnRow.valueOf(getRowLength(), titleAppend() + index);
	}

	// 获取第y个行单元格的位置
	private ColumnRow getRowCellsCR(int index) {
		int totalLen = getColLength();
		int row = titleAppend() + totalLen;
        if (totalLen != 0 && getSummaryColumns().length + getAddColumnsWithOutSum() <= 1) {
            return ColumnRow.valueOf(index, row);
        }
        return ColumnRow.valueOf(index, row + 1);
	}

	// 标题
	private CellElement generateTitleCell(int column, int row) {
		ADHOCDefaultCellElement css = new ADHOCDefaultCellElement(column, row, "__Title");
		css.setColumnSpan(extactTotalWidth());
		css.setValue(this.getTitle());
		css.setStyle(crossedADHOCStyle.getTitleStyle());
        setCellAttribute(css);
		return css;
	}

	// 副标题
	private CellElement generateSubTitleCell(int column, int row) {
		ADHOCDefaultCellElement css = new ADHOCDefaultCellElement(column, row, "__SubTitle");
		css.setColumnSpan(extactTotalWidth());
		css.setValue(this.getSubtitle());
		css.setStyle(crossedADHOCStyle.getSubTitleStyle());
        setCellAttribute(css);
		return css;
	}

	// 生成左上角的单元格 -- RowLength行数*ColLength列数 -1行为大汇总
	private CellElement generateTopCell() {
		ADHOCDefaultCellElement css = new ADHOCDefaultCellElement(0, titleAppend(), "__LeftTop");
		css.setColumnSpan(getRowLength());
		int row = getColLength();
		// 如果没有计算公式列或者只存在附加列，行合并数量
        css.setRowSpan(row + ( row == 0 || ( getSummaryColumns().length + getAddColumnsWithOutSum() > 1 ) ? 1 : 0 ));
		css.setStyle(crossedADHOCStyle.getRowHeaderStyle());
		// 单个计算公式时
		if (getSummaryColumns().length == 1) {
			css.setValue(getSummaryColumnName(0));
		}
        setCellAttribute(css);
		return css;
	}

	// 生成顶部单元格
	private List generateColumnCells() {
		List columnCellList = new ArrayList();
		int columnGroupLength = getColLength();
		List columnGroupListTemp = new ArrayList();
		int len = columnColumns.length;
		for (int i = 0; i < len; i++) {
			ADHOCGroupColumn groupColumn = getGroupColumn(columnColumns[i]
					.getColumnName());
			if (groupColumn != null) {
				columnGroupListTemp.add(groupColumn);
			} else {
				columnGroupListTemp.add(columnColumns[i]);
			}
		}

		int colLength = columnGroupListTemp.size();
		for (int j = 0; j < colLength; j++) {
			// 获取到j个列合计列的位置
			ColumnRow columnCellCR = getColumnCellsCR(j);
			ADHOCGroupAndResultColumn columnGroupTemp = (ADHOCGroupAndResultColumn) columnGroupListTemp
					.get(j);
			ADHOCCellElement columnCell = columnGroupTemp
					.getADHOCCellElement(columnCellCR);
			columnCell.setStyle(crossedADHOCStyle.getColumnHeaderStyle());
			CellExpandAttr cellExpandAttr = new CellExpandAttr();
			cellExpandAttr.setDirection((byte) 1);
			columnCell.setCellExpandAttr(cellExpandAttr);
			// 偏移列的个数本身也会生成列
			int columnSpan = (colLength - j) * getSummaryColumns().length + getAddColumnsWithOutSum();
			columnCell.setColumnSpan(columnSpan);
			// 维度字段\过滤条件
			DSColumn dsColum = new DSColumn();
			dsColum.setColumnName(((SimpleADHOCColumn) columnGroupTemp).getColumnName());
			dsColum.setDSName(getViewName());
			if (j == 0) {
				dsColum.setCondition(getCondition());
			}
			dsColum.setGrouper(columnGroupTemp.getGrouper());
			columnCell.setValue(dsColum);
            setCellAttribute(columnCell);
			// 增加到集合中
			columnCellList.add(columnCell);
            // 当存在计算公式列时会占用一行
            int addColumnLen = (getColLength() == 0 || getSummaryColumns().length + getAddColumnsWithOutSum() > 1 ? 1 : 0);
            // 根据列维度和计算公式列生成临时字段的合并单元格
			columnCellList.addAll(generateColumnSummaryNameCells(
					columnCellCR.getColumn() + columnSpan,
					columnCellCR.getRow(), colLength - j + addColumnLen, true, j == 0));
		}
		return columnCellList;
	}

    private int getAddColumnsWithOutSum(){
        int addCount = 0;
        for(int i = 0; i < getSummaryColumns().length;i++){
            if(i > getSummaryColumns().length -1){
                break;
            }
			ADHOCAddColumn ac = getADHOCAddColumn(getColCellNameIndex(i));
			if(ac != null){
                addCount += ac.getAddColumns();
			}
		}
        return addCount;
    }

	@SuppressWarnings("unchecked")
	// 生成左方单元格
	private List generateRowCells() {
		List rowCellList = new ArrayList();
		int rowOffset = 0;
		List rowGroupListTemp = new ArrayList();
		int len = rowColumns.length;
		for (int i = 0; i < len; i++) {
			ADHOCGroupColumn groupColumn = getGroupColumn(rowColumns[i]
					.getColumnName());
			if (groupColumn != null) {
				rowGroupListTemp.add(groupColumn);
			} else {
				rowGroupListTemp.add(rowColumns[i]);
			}
		}

		int rowLength = rowGroupListTemp.size();
		// 增加每层的维度和汇总标题
		for (int j = 0; j < rowLength; j++) {
			ColumnRow rowCellCR = getRowCellsCR(j);
			ADHOCGroupAndResultColumn rowGroupTemp = (ADHOCGroupAndResultColumn) rowGroupListTemp
					.get(j);
			// 下方内容单元格偏移的列宽等于已增加的行表头的个数
			ColumnRow ContentRC = ColumnRow.valueOf(rowCellCR.getColumn() + rowOffset, rowCellCR.getRow());
			ADHOCCellElement rowCell = rowGroupTemp.getADHOCCellElement(ContentRC);
			rowCell.setStyle(crossedADHOCStyle.getRowHeaderStyle());
			CellExpandAttr cellExpandAttr = new CellExpandAttr();
			cellExpandAttr.setDirection((byte) 0);
			rowCell.setCellExpandAttr(cellExpandAttr);
			rowCell.setRowSpan(rowLength - j);
			DSColumn dsColum = new DSColumn();
			dsColum.setColumnName(rowGroupTemp.getColumnName());
			dsColum.setDSName(getViewName());
			if (j == 0) {
				dsColum.setCondition(getCondition());
			}
			dsColum.setGrouper(rowGroupTemp.getGrouper());
			rowCell.setValue(dsColum);
            setCellAttribute(rowCell);

			rowCellList.add(rowCell);
			// 汇总下标
			ADHOCDefaultCellElement css = new ADHOCDefaultCellElement(ContentRC
					.getColumn(), ContentRC.getRow() + (rowLength - j),
					getSumCellNameString(rowGroupTemp.getColumnName()));
			css.setStyle(crossedADHOCStyle.getRowHeaderStyle());
			css.setValue(BrowserI18N.getLocText("Summary", EmbedResourceAction.cachedLocale));
			css.setColumnSpan(rowLength - j);
            setCellAttribute(css);
			rowCellList.add(css);
		}
		return rowCellList;
	}

	// 这里的row column指的是计算公式的位置
	private int generateAddCell(String cellName, ColumnRow rcr) {
		int adhocSize = 0;
		ADHOCAddColumn addColumns = getADHOCAddColumn(cellName);
		if (addColumns != null) {
			Iterator iter = addColumns.iterator();
			// 计算下一行的需要新增列的数目
			int addColumnLen = 0;
			while (iter.hasNext()) {
				adhocSize++;
				ADHOCAddColumn acc = (ADHOCAddColumn) iter.next();
				rcr = ColumnRow.valueOf(rcr.getColumn() + addColumnLen + 1, rcr.getRow());
				ADHOCCalCellElement css = new ADHOCCalCellElement(rcr.getColumn(), rcr.getRow(), acc
						.getColumnName());
				// 将当前单元格设置到map中去,key是一个列号
				addCell(acc.getColumnName(), rcr.getColumn());
				css.setValue(acc);
				css.setStyle(crossedADHOCStyle.getReportCotentStyle());
				if (acc.isPercentFormat()) {
					css.setStyle(css.getStyle()
							.deriveFormat(percentFormat));
				} else {
					css.setStyle(css.getStyle()
							.deriveFormat(decimalFormat));
				}
                setCellAttribute(css);
				addAddCell(css);
				addColumnLen = generateAddCell(acc.getColumnName(), rcr);
				adhocSize += addColumnLen;
			}
		}
		return adhocSize;
    }

	private int generateAddCellTitle(String cellName, ColumnRow rcr, int rowSpan){
		int adhocSize = 0;
		ADHOCAddColumn addColumns = getADHOCAddColumn(cellName);
		if (addColumns != null) {
			Iterator iter = addColumns.iterator();
			// 计算下一行的需要新增列的数目
			int addColumnLen = 0;
			while (iter.hasNext()) {
				adhocSize++;
				ADHOCAddColumn acc = (ADHOCAddColumn) iter.next();
				rcr = ColumnRow.valueOf(rcr.getColumn() + addColumnLen + 1, rcr.getRow());
				ADHOCDefaultCellElement css = new ADHOCDefaultCellElement(rcr.getColumn(), rcr.getRow(),
						"__CalCellTitle__" + acc.getColumnName());
				css.setValue(acc.getColumnName());
				css.setStyle(crossedADHOCStyle.getColumnHeaderStyle());
				css.setRowSpan(rowSpan);
                setCellAttribute(css);
				addAddedTitle(css);
				addColumnLen = generateAddCellTitle(acc.getColumnName(), rcr, rowSpan);
				adhocSize += addColumnLen;
			}
		}
		return adhocSize;
	}

	private int generateAddCellBottom(String cellName, ColumnRow rcr, String formula){
		int adhocSize = 0;
		ADHOCAddColumn addColumns = getADHOCAddColumn(cellName);
		if (addColumns != null) {
			Iterator iter = addColumns.iterator();
			// 计算下一行的需要新增列的数目
			int addColumnLen = 0;
			while (iter.hasNext()) {
				adhocSize++;
				ADHOCAddColumn acc = (ADHOCAddColumn) iter.next();
				rcr = ColumnRow.valueOf(rcr.getColumn() + addColumnLen + 1, rcr.getRow());
				ADHOCDefaultCellElement css = new ADHOCDefaultCellElement(rcr.getColumn(), rcr.getRow(),
						"__CalCellSummary__" + acc.getColumnName());
				if(acc.isNeedParse()){
					css.setValue(acc);
				} else {
					css.setValue(new Formula(formula + "(" + ColumnRow.valueOf(rcr.getColumn(), rcr.getRow()-1).toString() + ")"));
				}
				css.setStyle(crossedADHOCStyle.getReportCotentStyle());
				if (acc.isPercentFormat()) {
					css.setStyle(css.getStyle().deriveFormat(percentFormat));
				} else if(!ComparatorUtils.equals(new CountFunction().getFormula(), formula)){
					css.setStyle(css.getStyle().deriveFormat(decimalFormat));
				}
                setCellAttribute(css);
				addAddedBottom(css);
				addColumnLen = generateAddCellBottom(acc.getColumnName(), rcr, formula);
				adhocSize += addColumnLen;
			}
		}
		return adhocSize;
	}

	// 生成第一个汇总单元格
	private List generateSummaryCell() {
		List summaryCellList = new ArrayList();
		int summaryOffset = 0;
		for (int i = 0; i < getSummaryColumns().length; i++) {
			ColumnRow summaryRC = ColumnRow.valueOf(summaryCellPosition(i)[0]
					+ summaryOffset, summaryCellPosition(i)[1]);
			String cellName = getSummaryColumnName(i);
			String key = getColCellNameIndex(i);
			ADHOCCalCellElement css = new ADHOCCalCellElement(summaryRC
					.getColumn(), summaryRC.getRow(), cellName, key);
			addCell(new Long(i), summaryRC.toString());
			addCell(key, summaryRC.getColumn());
            CellExpandAttr cellExpandAttr = new CellExpandAttr();
            cellExpandAttr.setDirection((byte) 2);
			css.setCellExpandAttr(cellExpandAttr);
            DSColumn dsColum = new DSColumn();
            dsColum.setColumnName(getSummaryColumns()[i].getColumnName());
            dsColum.setDSName(getViewName());
			SummaryGrouper sg = new SummaryGrouper();
			sg.setFunction(getSummaryColumns()[i].getFunction());
			dsColum.setGrouper(sg);
			css.setValue(dsColum);
			css.setStyle(crossedADHOCStyle.getReportCotentStyle());
			if(!(sg.getFunction() instanceof CountFunction)){
				css.setStyle(css.getStyle().deriveFormat(decimalFormat));
			}
            setCellAttribute(css);
			summaryCellList.add(css);
			summaryOffset += generateAddCell(key, summaryRC);
		}
		return summaryCellList;
	}

	// 第一个计算公式列的位置
	private void checkOffset(int summaryOffset, List summaryCellList) {
		if (summaryOffset > 0) {
			summaryCellList.addAll(generateColumnSummaryNameCells((summaryCellPosition(0)[0]),
					(summaryCellPosition(0)[1] - 1), 1, false, true));
		}
	}

	// 第2-N列单元格
	// example:row1 合计：sum(C2:C8) sum(D2:D8) sum(E2,E4,E5,E6,E7,E8) sum(F5:F8)
	// sum(G5:G8) sum(H6,H7) sum(I6,I7)
	private List generateOtherSummaryCells() {
		ArrayList summaryCell = new ArrayList();
		// 计算公式的数目
		int summaryColuminsLen = getSummaryColumns().length;
		int colSpan = getColLength();
		int rowSpan = getRowLength();
        int summaryOffset = (colSpan == 0 || summaryColuminsLen + getAddColumnsWithOutSum() > 1) ? 1 : 0;// 是否需要生成最后一行合计
		int colColNum = colSpan + rowSpan + summaryOffset;
		checkOffset(summaryOffset, summaryCell);
        int totalColum = totalWidth() - getAddedColumns();
		// 一共总共应该生成的维度 totalColum/summaryColuminsLen
		int cellColum = summaryColuminsLen == 0 ? 0 : totalColum / summaryColuminsLen;
        int columArray[] = new int[cellColum];
		Arrays.fill(columArray, 0);
		// 添加除了第一个计算公式列之外的所有其他计算公式列
		initEveCells(totalColum, cellColum, summaryColuminsLen, colColNum,
				rowSpan, summaryCell, columArray);
		return summaryCell;
	}

	private void initEveCells(int totalColum, int cellColum,
			int summaryColuminsLen, int colSpan, int rowSpan,
			List summaryCell, int[] cellLocList) {
		int addColumnWithoutSum = getAddColumnsWithOutSum();
		// 每个计算
		for (int i = 0; i < summaryColuminsLen; i++) {
			// 每一个合并的计算公式列
			int column = summaryCellPosition(i)[0];
			// 第几个合并的维度
			int k = 0;
			while (column < totalColum) {
				int addDimCounts = 0;
				int level = summaryCellPosition(i)[1];
				int end = (colSpan + 1 + titleAppend());
				for (; level < end; level++) {
					// 第一个拥有计算公式的位置不做处理
					if ((column != summaryCellPosition(i)[0])
							|| (level != summaryCellPosition(i)[1])) {
						// temp1 累计列偏移，temp 暂存 cellLocList[0] 的值
						int temp1 = 0;
						int temp = cellLocList[0];
						if (k > 0) {
							cellLocList[0] = addColumnWithoutSum;
						}
						for (int p = 0; p < k + 1 && p < cellColum; p++) {
							temp1 += cellLocList[p];
						}
						cellLocList[0] = temp;

						ColumnRow rc = ColumnRow.valueOf(column + temp1, level);
						// 当前计算公式的名称，格式为 字段名称: label
						String cellName = column == summaryCellPosition(i)[0] ? this
								.getSummaryColumnName(i)
								: this.getColumnSummaryName(i);
						// 当前计算公式的key，格式为 字段名称-:-col 或 字段名称-:-sum
						String key = column == summaryCellPosition(i)[0] ? this
								.getColCellNameIndex(i)
								: getSumCellNameIndex(i);
						// 左方合计单元格
						ADHOCCellElement css = null;
						if (level >= end - rowSpan) {
							css = new ADHOCDefaultCellElement(rc.getColumn(), rc
									.getRow(), this.getSumCellNameString(cellName));
							if (column <= summaryCellPosition(summaryColuminsLen-1)[0] || column >= totalColum - getSummaryColumns().length) {
								addDimCounts = generateAddCellBottom(key, rc, getSummaryFunctionName(getSummaryColumns()[i].getFunction().getFormula()));
							}
						} else {
                            if (column < totalColum - getSummaryColumns().length ) {
								css = new ADHOCDefaultCellElement(rc.getColumn(), rc
										.getRow(), this.getSumCellNameString(cellName));
								addDimCounts = 0;
							} else {
								css = new ADHOCCalCellElement(rc.getColumn(), rc
									.getRow(), cellName, key);
								addCell(key, rc.getColumn());
								addDimCounts = generateAddCell(key, rc);
							}
						}
						css.setValue(new Formula(getSummaryFunctionName(getSummaryColumns()[i].getFunction().getFormula())
								+ "(" + getCellCal(new Long(i)) + ")"));
						css.setStyle(crossedADHOCStyle.getReportCotentStyle());
						if(!(getSummaryColumns()[i].getFunction() instanceof CountFunction)){
							css.setStyle(css.getStyle().deriveFormat(decimalFormat));
						}
                        setCellAttribute(css);
						summaryCell.add(css);
					}
				}
				cellLocList[k] += addDimCounts;
				// 切换到下一个位置
				column = column + summaryColuminsLen;
				k += 1;
			}
		}
	}

	private String getSummaryFunctionName(String functionFormula){
		if("count".equalsIgnoreCase(functionFormula)){
			return "sum";
		} else {
			return functionFormula;
		}
	}

	// 生成计算公式列对应的标题
	private List generateColumnSummaryNameCells(int column, int row, int rowSpan, boolean isFromColDim, boolean addCopyCell) {
		List summaryNameCells = new ArrayList();
		int len = getSummaryColumns().length;
		int addDimCounts = 0;
		for (int i = 0; i < len; i++) {
			ColumnRow summaryLocation = ColumnRow.valueOf(column + i
					+ addDimCounts, row);
			String summaryNameToShow = isFromColDim ? getColumnSummaryName(i) : getSummaryColumnName(i);
			String summaryName = isFromColDim ? getSumCellNameIndex(i) : getColCellNameIndex(i);
			ADHOCDefaultCellElement summaryNameCell = new ADHOCDefaultCellElement(
					summaryLocation.getColumn(), summaryLocation.getRow(), summaryNameToShow + SEPARATE + "sumtitle");
			summaryNameCell.setStyle(crossedADHOCStyle.getRowHeaderStyle());
			summaryNameCell.setValue(summaryNameToShow);
			summaryNameCell.setRowSpan(rowSpan);
            setCellAttribute(summaryNameCell);
			summaryNameCells.add(summaryNameCell);
			if(addCopyCell){
				addDimCounts += generateAddCellTitle(summaryName, summaryLocation, rowSpan);
			}
		}
		return summaryNameCells;
	}

	// 汇总(字段名称:函数名称)
	private String getColumnSummaryName(int i) {
		ADHOCSummaryColumn summaryColumn = getSummaryColumns()[i];
		StringBuffer sb = new StringBuffer();
		sb.append(BrowserI18N.getLocText("Summary", EmbedResourceAction.cachedLocale)).append('(')
				.append(summaryColumn.getColumnName())
				.append(':')
				.append(summaryColumn.getFunctionName())
				.append(')');
		return sb.toString();
	}

	// T1-:-
	private StringBuffer getCellNameIndexBaseName(int i) {
		ADHOCSummaryColumn summaryColumn = getSummaryColumns()[i];
		StringBuffer sb = new StringBuffer();
		sb.append(summaryColumn.getColumnName())
				.append(SEPARATE);
		return sb;
	}

	// T1-:-sum
	private String getSumCellNameIndex(int i) {
		return getCellNameIndexBaseName(i).append("sum").toString();
	}

	// baseName-:-sum
	private String getSumCellNameString(String baseName) {
		return new StringBuffer().append(baseName).append(SEPARATE).append("sum").toString();
	}

	// T1-:-col
	private String getColCellNameIndex(int i) {
		return getCellNameIndexBaseName(i).append("col").toString();
	}

	private String getSummaryColumnName(int i) {
		ADHOCSummaryColumn summaryColumn = getSummaryColumns()[i];
		StringBuffer sb = new StringBuffer();
		sb.append(summaryColumn.getColumnName())
				.append(':')
				.append(summaryColumn.getFunctionName());
		return sb.toString();
	}

	// 第y个计算公式单元格的位置
	private int[] summaryCellPosition(int y) {
		// 第i个数据合计列（维度+i的列数）
		int column = getRowLength() + y;
        // 获取position
		int colLength = getColLength();
        int row = colLength + titleAppend();
		if (colLength == 0 || getSummaryColumns().length + getAddColumnsWithOutSum() > 1) {
			row = row + 1;
		}
		// 此处应该存在当前开始检索的维度个数，实际计算列相对单元格设置的开始行
		ColumnRow summaryPosition = ColumnRow.valueOf(column, row);
		return new int[] { summaryPosition.getColumn(),
				summaryPosition.getRow() };
	}

	// 获取定义的行维度长度
	private int getRowLength() {
		return rowColumns.length;
	}

	// 定义的列维度的长度
	private int getColLength() {
		return columnColumns.length;
	}

	// 获取定义的行维度分组长度
	private int getRowColumnGroupLength() {
		int count = 0;
		for (int i = 0; i < rowColumns.length; i++) {
			if (getGroupColumn(rowColumns[i].getColumnName()) != null) {
				count++;
			}
		}
		return count;
	}

	// 获取定义的列维度分组长度
	private int getColColumnGroupLength() {
		int count = 0;
		for (int i = 0; i < columnColumns.length; i++) {
			if (getGroupColumn(columnColumns[i].getColumnName()) != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 生成JSON数据
	 */
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();
		if (!ArrayUtils.isEmpty(columnColumns)) {
			JSONArray ja_ccs = new JSONArray();
			for (int i = 0; i < columnColumns.length; i++) {
				ja_ccs.put(columnColumns[i].createJSON());
			}
			jo.put("columns", ja_ccs);
		}
		if (!ArrayUtils.isEmpty(rowColumns)) {
			JSONArray ja_rcs = new JSONArray();
			for (int i = 0; i < rowColumns.length; i++) {
				ja_rcs.put(rowColumns[i].createJSON());
			}
			jo.put("rows", ja_rcs);
		}

		jo.put("crossedstyle", crossedADHOCStyle.createJSON());

		return jo;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		if (jo.has("columns")) {
			JSONArray jo_ccs = jo.getJSONArray("columns");
			int len = jo_ccs.length();
			ADHOCColumn[] columnsTemp = new ADHOCColumn[len];
			for (int i = 0; i < len; i++) {
				ADHOCColumn temp = new ADHOCColumn();
				temp.parseJSON((JSONObject) jo_ccs.getJSONObject(i));
				columnsTemp[i] = temp;
			}
			setColumnColumns(columnsTemp);
		}
		if (jo.has("rows")) {
			JSONArray jo_rcs = jo.getJSONArray("rows");
			int len = jo_rcs.length();
			ADHOCColumn[] rowsTemp = new ADHOCColumn[len];
			for (int i = 0; i < len; i++) {
				ADHOCColumn temp = new ADHOCColumn();
				temp.parseJSON((JSONObject) jo_rcs.getJSONObject(i));
				rowsTemp[i] = temp;
			}
			setRowColumns(rowsTemp);
		}

		if (jo.has("crossedstyle")) {
			crossedADHOCStyle.parseJSON((JSONObject) jo.get("crossedstyle"));
		}
	}

	public Object clone() throws CloneNotSupportedException {
		CrossedADHOCReport cadhocr = (CrossedADHOCReport) super.clone();
		if (!ArrayUtils.isEmpty(columnColumns)) {
			cadhocr.columnColumns = new ADHOCColumn[columnColumns.length];
			for (int i = 0; i < columnColumns.length; i++) {
				cadhocr.columnColumns[i] = (ADHOCColumn) columnColumns[i]
						.clone();
			}
		}
		if (!ArrayUtils.isEmpty(rowColumns)) {
			cadhocr.rowColumns = new ADHOCColumn[rowColumns.length];
			for (int i = 0; i < rowColumns.length; i++) {
				cadhocr.rowColumns[i] = (ADHOCColumn) rowColumns[i].clone();
			}
		}
		return cadhocr;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("CCArray".equals(tagName)) {
				columnColumns = new ADHOCColumn[reader.getAttrAsInt("len", 0)];
				reader.readXMLObject(new XMLReadable() {

					private int size = 0;

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("AC".equals(tagName)) {
								ADHOCColumn adhocColumn = new ADHOCColumn();
								reader.readXMLObject((XMLReadable) adhocColumn);
								CrossedADHOCReport.this.columnColumns[size] = adhocColumn;
								size++;
							}
						}
					}

				});
			} else if ("RCArray".equals(tagName)) {
				rowColumns = new ADHOCColumn[reader.getAttrAsInt("len", 0)];
				reader.readXMLObject(new XMLReadable() {

					private int size = 0;

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("AC".equals(tagName)) {
								ADHOCColumn adhocColumn = new ADHOCColumn();
								reader.readXMLObject((XMLReadable) adhocColumn);
								CrossedADHOCReport.this.rowColumns[size] = adhocColumn;
								size++;
							}
						}
					}

				});
			} else if ("style".equals(tagName)) {
				try {
					crossedADHOCStyle.parseJSON(new JSONObject(reader
							.getElementValue()));
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (!ArrayUtils.isEmpty(columnColumns)) {
			writer.startTAG("CCArray").attr("len", columnColumns.length);
			for (int i = 0; i < columnColumns.length; i++) {
				writer.startTAG("AC");
				columnColumns[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}
		if (!ArrayUtils.isEmpty(rowColumns)) {
			writer.startTAG("RCArray").attr("len", rowColumns.length);
			for (int i = 0; i < rowColumns.length; i++) {
				writer.startTAG("AC");
				rowColumns[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}

		try {
			writer.startTAG("style").textNode(
					crossedADHOCStyle.createJSON().toString()).end();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	private static String SEPARATE = "-:-";
	private void setCellAttribute(ADHOCCellElement ace){
		if(cellSettingMap == null || ace == null){
			return;
		}
		String cellKey = ace.getCellIndex();
		Object obj = cellSettingMap.get(cellKey);
		if(obj instanceof JSONObject){
			try{
				ADHOCUtils.setStyleFromJSON((JSONObject)obj, ace);
				ADHOCUtils.setHighlightGroupFromJSON((JSONObject)obj, ace);
				ADHOCUtils.setSortAttrFromJSON((JSONObject)obj, ace);
				ADHOCUtils.setFilterAttrFromJSON((JSONObject)obj, ace);
			} catch (Exception e){
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

}
