/*
 * Renders report cells for the web fill-in view, adding write-specific rules to the editable cell
 * writer. Deleted cells are hidden and tagged, and preview content shows the cell's show value.
 * Each cell's widget is serialised to JSON and placed on the output tag as either an "editor" or a
 * "widget" attribute. Flags on the tag record whether that JSON has dependences, a watermark or an
 * attachment, and a "position" attribute records where the cell sits. Most methods cast the cell
 * to WriteCellElement, so cells of that type are expected here.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.EditableCellWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

public class WriteCellWriter extends EditableCellWriter {

    /**
     * 报表器构造器
     *
     * @param repo       缓冲仓库
     * @param index      报表块坐标号
     * @param report     所要写入的普通报表对象
     */
    public WriteCellWriter(Repository repo, int index, CalculatableReport report) {
        super(repo, index, report);
    }

    public WriteCellWriter(Repository repo, int index, ReportSettingsProvider rs, CalculatableReport report) {
        super(repo, index, rs, report);
    }

    /**
     * Writes each ColumnRow's string form followed by a dash and the report index, and joins the
     * entries with dashes; two cells in report 0 give first-0-second-0, and an empty array gives
     * an empty string.
     */
    private static String generateTdPositionAttr(ColumnRow[] cells, int reportIndex) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cells.length; i++) {
            if (i > 0) {
                buffer.append('-');
            }
            buffer.append(cells[i] + "-" + reportIndex);
        }
        return buffer.toString();
    }

    /**
     * 已删除的单元格不可见
     *
     * @param wb
     * @return true如果cell可见
     */
    @Override
    protected boolean isVisible(HtmlWriteCellBox wb) {
        // A deleted cell gets the "del" class and is reported invisible without consulting the
        // parent's rules.
        if (((WriteCellElement) wb.getCell()).isDel()) {
            resTag.cls("del");
            return false;
        }
        return super.isVisible(wb);
    }

    /**
     * 判断是否需要绘制背景颜色
     *
     * @param wcb 单元格
     * @return  是否绘制
     */
    @Override
    protected boolean shouldDrawBackground(HtmlWriteCellBox wcb) {
        // The background is drawn exactly when the cell is visible, so deleted cells get no
        // background.
        return isVisible(wcb);
    }

    @Override
    protected Object getDisplayValue(CellElement e, Object processedVal) {
        // The show value replaces the processed value only when preview content is on and the cell
        // has a present; otherwise the parent decides the display value.
        if (cellGUIAttr.isPreviewContent() && ((WriteCellElement)e).getPresent() != null) {
            return ((WriteCellElement)e).getShowValue();
        }
        return super.getDisplayValue(e, processedVal);
    }

    /**
     * 得到单元格的Widget.
     */
    @Override
    protected Widget getWidgetOfCell(CellElement e) {
        return ((WriteCellElement) e).getWidget();
    }

    /**
     * 处理widget
     *
     * @param wrc      报表用例
     * @param cell     单元格元素
     * @param widget   widget对象
     * @param val      模版分析结果
     * @param cr       单元格列行号位置
     * @param c        计算器
     */
    @Override
    protected void processWidget(WebReportCase wrc, CellElement cell, Widget widget, Object val, ColumnRow cr, Calculator c) {
        // The widget size is taken from the current cell dimensions, and horizontal padding is
        // cleared so the widget fills the cell width.
        resTag.attr("widgetWidth", cellWidth + "");
        resTag.attr("widgetHeight", cellHeight + "");
        resTag.css("padding-left", "0").css("padding-right", "0");

        try {
            // The JSON is built from the widget as passed in; a NameWidget is resolved below only
            // to choose the attribute name, and its config is not rebuilt from the resolved
            // widget.
            JSONObject jo = widget2ConfigWithJSONStyle(widget, val, cr, (WriteCellElement)cell, reportIndex, null, c);
            String oj = jo.toString();
            if (widget instanceof NameWidget) {
                String widN = ((NameWidget) widget).getName();
                //从WidgetManager中取出该名称对应的控件实例
                widget = WidgetManager.getInstance().getWidgetConfig(widN).toWidget();
            }

            // Editors go into "editor", and the case records this tag as a candidate first
            // selection; all other widgets go into "widget".
            if (widget.isEditor()) {
                resTag.attr("editor", oj);
                wrc.setFirstSelectedFlag(resTag);
            } else {
                resTag.attr("widget", oj);
            }
            addHasAttr(jo);
        } catch (JSONException e) {
        	// If building the JSON fails, the error is logged and the cell keeps its size and
        	// padding attributes but gets no widget attribute.
        	FRContext.getLogger().error(e.getMessage(), e);
        }

    }

    private void addHasAttr(JSONObject jo) {
        // Either dependence key in the widget JSON sets the flag; the attribute is written to the
        // tag under the name "hasDependece", spelled as shown.
        if (jo.has("dependenceMap") || jo.has("dependence")) {
            resTag.attr("hasDependece", "true");
        }
        if (jo.has("watermark")) {
            resTag.attr("hasWatermark", "true");
        }
        if (jo.has("attachment")) {
            resTag.attr("hasAttachment", "true");
        }
    }

    @Override
    protected void processOtherAttributes(HtmlWriteCellBox cb) {
    	super.processOtherAttributes(cb);

        WriteCellElement wce = (WriteCellElement) cb.getCell();
        ColumnRow[] htmlId = cb.getHtmlID();
        // Cells without an HTML id get no position attribute.
        if (htmlId != null) {
            resTag.attr("position", generateTdPositionAttr(htmlId, reportIndex));
        }
        if (wce.getPresent() != null) {
            resTag.cls("presentable");
        }
    }

    /**
     * 是否跳过valueWrapper
     * @param cell 需要判断的单元格
     * @return 是否跳过生成,true:不生成,false:生成
     */
	@Override
	public boolean skipValueWrapper(CellElement cell) {
		// Returns true only when the cell has a widget that is not an editor; cells without a
		// widget still get a value wrapper.
		return (getWidgetOfCell(cell) != null) && !getWidgetOfCell(cell).isEditor();
	}

	@Override
	public int getHeightOfValueWrapper(CellElement cell) {
		// Half of (top border + bottom border + 1), using integer division, is subtracted from the
		// cell height; height 20 with borders 1 and 1 gives 20 - 3/2 = 19, and borders 2 and 2
		// give 20 - 5/2 = 18.
		return (cellHeight - (BaseUtils.getBorderWidth(cell.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderBottom())  + 1)/2);
	}

}
