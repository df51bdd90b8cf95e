/*
 * Writes form cells. Each cell's position is its own column and row, it is visible only when its
 * height is positive, and its content is drawn only when it has no widget. A cell with a widget
 * instead gets its width, its height and the widget's JSON config as attributes on the td. An
 * empty value is filled from the report parameter that has the widget's name.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FormCellElement;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.util.Map;

/**
 * 表单专用
 */
public class FormCellWriter extends TreeCellWriter {
	/**
	 * Stays null here and is passed as the form type to widget2Config.
	 */
	private String fType = null; 
	public FormCellWriter(Repository repo, int index,
			ReportSettingsProvider reportSettings) {
		super(repo, index, reportSettings);
		this.reportIndex = index;
	}

	
	protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
		CellElement cellElement = box.getCell();
		return ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
	}
	
	protected boolean isVisible(HtmlWriteCellBox box) {
		return this.cellHeight > 0;
	}

	protected boolean shouldDrawContent(Object value, CellElement cellElement,
			Tag contentTd) {
		return getWidgetOfCell(cellElement) == null;
	}

	protected Widget getWidgetOfCell(CellElement cellElement) {
		// Casts to FormCellElement, so this writer expects only form cells.
		return ((FormCellElement)cellElement).getWidget();
	}

	protected void processWidget(WebReportCase webReportCase,
			CellElement cellElement, Widget widget, Object value,
			ColumnRow columnRow, Calculator calculator) {
		String widgetName = widget.getWidgetName();
		// A null or blank value falls back to the report parameter named after the widget, if that
		// parameter is set; for example, a widget named area with the parameter area=East gets
		// East.
		if(value==null || (value instanceof String && StringUtils.isBlank((String)value))) {
			if(StringUtils.isNotBlank(widgetName)) {
				Map reportParameterMap = repo.getReportParameterMap();
				if(reportParameterMap!=null && reportParameterMap.get(widgetName)!=null) {
					value = reportParameterMap.get(widgetName);
				}
			}
		}

		 // A toggle button whose node has no children marks the td with the no-child class.
		 if(widget instanceof TreeNodeToogleButton && !hasChild((TreeNodeToogleButton)widget)){
			 resTag.cls("no-child");
		 }
		
		if(widget instanceof TreeNodeToogleButton) {
			dealWithTreeNodeSonList((TreeNodeToogleButton)widget);
		}
		
		//放入各基础类型控件tag的属性
		try {
			resTag.attr("width", String.valueOf(cellWidth));
			resTag.attr("height", String.valueOf(cellHeight));
			resTag.attr("widget", widget2Config(widget, value, columnRow, cellElement, reportIndex, fType, calculator));
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
	}
	
	
}
