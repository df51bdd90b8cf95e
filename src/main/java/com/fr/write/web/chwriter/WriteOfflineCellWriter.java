/*
 * Offline variant of the fill-in cell writer. It builds each widget's JSON config itself, loading
 * the item data of field editors at render time. Painter content is turned into bitmap images
 * sized from the report's column widths and row heights. The two size lists are read in the
 * constructor from the report, which is cast to ECReport, and are used only when a painter is
 * unwrapped. Append and delete row buttons also get their fix cell, and append buttons their row
 * count, as tag attributes.
 */
package com.fr.write.web.chwriter;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 填报的离线报表cellwriter
 */
public class WriteOfflineCellWriter extends WriteCellWriter {

	//列宽
	private DynamicUnitList columnWidthList;
	//row height
	private DynamicUnitList rowHeightList;

	public WriteOfflineCellWriter(Repository repo, int index, CalculatableReport report) {
		super(repo, index, report);
		columnWidthList = ReportHelper.getColumnWidthList((ECReport) report);
		rowHeightList = ReportHelper.getRowHeightList((ECReport) report);
	}

	@Override
	protected void processWidget(WebReportCase wrc, CellElement cell, Widget widget, Object val, ColumnRow cr, Calculator c) {
		// Runs after the parent, so the row-button attributes are added to the same tag once the
		// widget JSON has been written.
		super.processWidget(wrc, cell, widget, val, cr, c);
		if (widget instanceof AppendRowButton) {
			resTag.attr("fixCell", ((AppendRowButton) widget).getFixCell() + "");
			resTag.attr("fixCount", ((AppendRowButton) widget).getCount() + "");
		} else if (widget instanceof DeleteRowButton) {
			resTag.attr("fixCell", ((DeleteRowButton) widget).getFixCell() + "");
		}
	}

	@Override
	protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object value,
	                                                ColumnRow cr, CellElement ce, int reportIndex,
	                                                String str, Calculator c) throws JSONException {
		// 日期控件的非Timestamp值转为日期字符串
		if (widget instanceof DateEditor && value != null && !(value instanceof Timestamp)) {
			// A java.util.Date that is not a Timestamp and has non-blank text is formatted with
			// DATEFORMAT1 into a string; if anything in this block throws, the value falls back to
			// its toString text.
			String strValue = value.toString();
			try {
				if (StringUtils.isNotBlank(strValue)) {
					if (value instanceof Date) {
						value = DateUtils.DATEFORMAT1.format(((Date) value));
					}
				} else {
					value = strValue;
				}
			} catch (Throwable e) {
				value = strValue;
			}
		}
		// The config is built with the given calculator, but the value is converted with the
		// repository's calculator.
		JSONObject jo = widget.createJSONConfig(repo, c);
		jo.put("value", widget.value2Config(value, repo.getCalculator()));
		createItems(widget, jo, c);
		jo.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		// The location is rebuilt from the column and row numbers of the given ColumnRow.
		jo.put("location", ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
		jo.put("reportIndex", reportIndex);
		if (widget instanceof WidgetDependProvider) {
			Map dependenceMap = ((WidgetDependProvider) widget).getDependenceMap();
			// Only a non-null dependence map is added, and its presence is what makes the parent
			// set the dependence flag.
			if (dependenceMap != null) {
				jo.put("dependenceMap", dependenceMap);
			}
		}
		// The attachment flag is set only for multi-file editors whose value is an FArray,
		// Attachment or Image.
		if (widget instanceof MultiFileEditor &&(value instanceof FArray || value instanceof Attachment || value instanceof Image)){
			jo.put("attachment", true);
		}
		jo.put("fontSize", ce.getStyle().getFRFont().getSize());
		jo.put("widgetUrl", "");
		return jo;
	}

	private void createItems(Widget widget, JSONObject jo, Calculator c) {
		SessionIDInfor sessionID = RepositoryHelper.getSessionIDInfor(repo);
		HttpServletRequest request = repo.getHttpServletRequest();
		// The session's table data source is set on the calculator before any items are loaded, so
		// item queries use it; this happens even for widgets that are not field editors.
		c.setAttribute(TableDataSource.class, sessionID.getTableDataSource());
		if (widget instanceof FieldEditor) {
			try {
				JSONArray itemsValue;
				// Tree editors load their tree data directly, and other field editors build their
				// JSON data; on failure the error is logged and the config has no "items".
				if (widget instanceof TreeEditor) {
					itemsValue = ((TreeEditor) widget).loadDirectTreeData(sessionID, c, request);
				} else {
					itemsValue = ((FieldEditor) widget).createJSONData(sessionID, c, request);
				}
				jo.put("items", itemsValue);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 填报采用离线报表方式，如果元素为painter需要将painter先转换为image
	 * @param cell 元素单元格
	 * @param content 内容
	 */
	@Override
	protected Object unwrapLobs(CellElement cell, Object content) {
		Style style = cell.getStyle();
		Object result = super.unwrapLobs(cell, content);
		if (result instanceof Painter) {
			// Sizes are measured at 96 dpi over the column range from the cell's column to its
			// column plus its span, and likewise for rows, so a merged cell is painted at its
			// merged size.
			int width = columnWidthList.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan()).toPixI(96);
			int height = rowHeightList.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan()).toPixI(96);

			// The painter draws onto a transparent ARGB image of that size, the graphics context
			// is released, and the image replaces the painter as the content; other content passes
			// through unchanged.
			BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics2D = bufferedImage.createGraphics();
			((Painter) result).paint(graphics2D, width, height, 96, style);
			graphics2D.dispose();
			result = bufferedImage;
		}
		return result;
	}

}
