/*
 * Turns one report cell into an HTML td tag through the fixed pipeline in cell2Tag. The pipeline
 * opens the td with its spans, sizes it, and attaches a hyperlink handler, an id and a tooltip. It
 * then computes the raw value and draws the background, the content and any widget config. The td
 * under construction, the cell size and the GUI attributes are held in fields, so each step reads
 * what earlier steps stored and one writer builds one cell at a time. Subclasses decide the
 * position, visibility, whether content is drawn and which widget a cell has, and can hook into
 * formula, display-value and widget handling.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.DataUtils;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.PT;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;
import com.fr.web.output.common.CellUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CellHtmlWriter {
	protected Repository repo;
	/**
	 * When true, showUseHeavy picks the nested div/table wrapper for cells in adjust modes 1 and
	 * 2; any other mode uses that wrapper whatever this flag says.
	 */
	protected boolean heavy = false;
	private boolean isQuickModel = false;
	// 承前的tag
	protected Tag resTag;
	/**
	 * Set per cell by calculateCellWidthAndHeight; FormCellWriter treats a height of zero as an
	 * invisible cell.
	 */
	protected int cellHeight;
	protected int cellWidth;
	protected CellGUIAttr cellGUIAttr;
	
	protected int reportIndex;
	/**
	 * Defaults to 0 and forms the last part of the td id, ColumnRow-reportIndex-tableID.
	 */
	protected int tableID = 0;
	
	protected ReportSettingsProvider reportSettings;
	
	public CellHtmlWriter(Repository repo, int index, ReportSettingsProvider reportSettings) {
		super();
		this.repo = repo;
		this.reportIndex = index;
		this.reportSettings = reportSettings;
	}
	
	/**
	 * Order matters: resTag must exist before later steps add attributes to it, and cellGUIAttr
	 * must be filled before the tooltip and raw-value steps read it. The raw value stays bound to
	 * "$$$" in the calculator only while the widget is processed. rectangle gives the span in
	 * cells, and rectangle2 is the area used to work out the pixel size.
	 */
	public Tag cell2Tag(HtmlWriteCellBox htmlWriteCellBox, WebReportCase webReportCase, Rectangle rectangle, Rectangle rectangle2, Calculator calculator) throws JSONException {
		CellElement cellElement = htmlWriteCellBox.getCell();
		initCellTagAndFillColumnRowSpan(rectangle);
		// A column of zero pixel width hides the td with display:none rather than leaving it out,
		// so the td still takes its place in the row.
		hideCellWhenNeed(webReportCase.getColumnPixWidth(cellElement.getColumn()));
		calculateCellWidthAndHeight(webReportCase, rectangle2);
		makeSureCellGUIAtrrNotEmpty(cellElement);
		// tdChild is either the td itself or a span made for the hyperlink; content is later drawn
		// into it.
		Tag tdChild = dealWithHyperlinkGroup(cellElement, resTag);
		ColumnRow columnRow = createAndMarkColumnRow(htmlWriteCellBox);
		calculateTooltip(calculator, webReportCase);
		Object rawValue = calculateRawValue(cellElement, calculator);

		// Background CSS is written onto resTag only for cells the subclass reports as visible.
		if (shouldDrawBackground(htmlWriteCellBox)) {
			List styleList = new ArrayList();
			ReportHTMLWriterUtils.style2Css4Background(new StyleWithSize(cellElement.getStyle(), cellWidth,cellHeight), resTag, cellGUIAttr, repo, rawValue, styleList);
		}
		dealContent(cellElement, tdChild, rawValue);

		dealWidgetWhenNotEmpty(webReportCase, cellElement, columnRow, rawValue, calculator);

		processOtherAttributes(htmlWriteCellBox);
		anyElse(htmlWriteCellBox);
		// Drops the "$$$" binding set in calculateRawValue so it is not left in the calculator for
		// the next cell.
		calculator.remove("$$$");
		return resTag;
	}

	public void dealContent(CellElement cellElement, Tag tdChild, Object value) {
		// The subclass decides whether anything is drawn; the pre-draw hook runs only when content
		// will actually be drawn.
		if(shouldDrawContent(value, cellElement, tdChild)) {
			dealBeforeDrawContent(cellElement);
            drawContent(cellElement, value, tdChild);
		}
	}

	// ----------------------------------------------------
	
	public int getReportIndex() {
		return this.reportIndex;
	}
	
	private int getMode(){
		// Adjust mode 3 on the cell, or no GUI attributes at all, defers to the report-wide
		// shrink-to-fit mode.
		if(cellGUIAttr == null || cellGUIAttr.getAdjustMode() == 3){
			return reportSettings.getShrinkToFitMode();
		}else{
			return cellGUIAttr.getAdjustMode();
		}
	}


	private void initCellTagAndFillColumnRowSpan(Rectangle rectangle) {
		resTag = new Tag("td");
		// A span of one cell writes no attribute; for example, a 3 by 2 rectangle yields
		// colSpan="3" and rowSpan="2".
		if(rectangle.width>1){
			resTag.attr("colSpan", rectangle.width+"");
		}
		if(rectangle.height>1){
			resTag.attr("rowSpan", rectangle.height+"");
		}
	}

	private void hideCellWhenNeed(int i) {
		if(i==0){
			resTag.css("display", "none");
		}
	}
	
	private void calculateCellWidthAndHeight(WebReportCase webReportCase, Rectangle location) {
		Dimension dimension = CellUtils.calculateCellDimension(webReportCase, location);
		cellWidth = dimension.width;
		cellHeight = dimension.height;
		
		// Some browsers need an explicit width on the td; the value is the pixel width just
		// computed.
		if(repo.getBrowser().isUseTDWidthInTable()){
			resTag.attr("width", cellWidth + "");
		}
	}

	/**
	 * Falls back to the shared default attribute object, so the later steps of cell2Tag can read
	 * cellGUIAttr without a null check.
	 */
	public void makeSureCellGUIAtrrNotEmpty(CellElement cellElement) {
		cellGUIAttr = cellElement.getCellGUIAttr();
		if(cellGUIAttr==null){
			cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}
	}
	
	private ColumnRow createAndMarkColumnRow(HtmlWriteCellBox box) {
		ColumnRow columnRow = getColumnRowOfBox(box);
		// A null position from the subclass leaves the td without an id.
		if(columnRow!=null) {
			writeLocationID(columnRow);
			columnRowPosition(columnRow);
		}
		return columnRow;
	}
	
	/**
	 * Binds the unwrapped value to "$$$", so later evaluation with this calculator can read the
	 * cell's own value under that name; cell2Tag removes the binding at the end.
	 */
	public Object calculateRawValue(CellElement cellElement, Calculator calculator) {
		Object rawValue = calculateRawValue(cellElement);
		processUnwrappedRawValue(cellElement, rawValue);
		calculator.set("$$$", rawValue);
		return rawValue;
	}

	/**
	 * A Formula first goes to the processFormula hook and is then replaced by its result. The
	 * result, or a plain value, then passes through unwrapLobs, which may turn it into an
	 * Attachment and register its image id.
	 */
	public Object calculateRawValue(CellElement cellElement) {
		Object rawValue = getRawValue(cellElement);
		if(rawValue instanceof Formula){
			processFormula(cellElement, (Formula)rawValue);
			rawValue = dealWithValue4Formula((Formula)rawValue);
		}
		rawValue = unwrapLobs(cellElement, rawValue);
		return rawValue;
	}
	
	private void calculateTooltip(Calculator calculator,
			WebReportCase webReportCase) {
		// Only a non-null tooltip from cellGUIAttr becomes the title attribute; the calculator and
		// report case take no part here.
		String tipText = cellGUIAttr.getTooltipText();
		if (tipText != null) {
			resTag.attr("title", tipText);
		}
	}

	/**
	 * @param cellElement 
	 * @return true则用重布局方式
	 */
	public boolean showUseHeavy(CellElement cellElement) {
		// Uses the same mode rule as getMode but reads the cell directly, so it does not depend on
		// cellGUIAttr having been set. Modes 1 and 2 use the heavy wrapper only when heavy is set;
		// any other mode returns true.
		int shrinkToFitMode = (cellElement.getCellGUIAttr() == null || cellElement.getCellGUIAttr().getAdjustMode() == 3) ? reportSettings.getShrinkToFitMode() : cellElement.getCellGUIAttr().getAdjustMode();
		if(shrinkToFitMode == 1 
				|| shrinkToFitMode == 2){
			if(isHeavy()){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}
	
	protected void drawContent(CellElement cellElement, Object value, Tag contentTd){
		//filled with some content
		Style style = cellElement.getStyle();
		// The display value is unwrapped and, if it is still a Formula, resolved again, since
		// getDisplayValue in a subclass may return an object other than the raw value.
		Object  valueN = getDisplayValue(cellElement, value);
		valueN = unwrapLobs(cellElement, valueN);
		// The wrapper height is one less than the value-wrapper height and is never below -1; for
		// example, cellHeight 20 gives 19.
		int height = Math.max(getHeightOfValueWrapper(cellElement), 0)-1;
		Tag valueWrapper = getValueWrapper(contentTd, style, cellElement, height);
		if(valueN instanceof Formula){
			processFormula(cellElement, (Formula)valueN);
			valueN = dealWithValue4Formula((Formula)valueN);
		}
		
		// Rotated values, and everything shouldBeDisplayAsVerticalText accepts, are rendered as a
		// paintable tag; a null value skips plain text but can still reach the painted branch.
		if(shouldBeDisplayAsVerticalText(style, valueN)){
			displayVerticalText(style, valueN, valueWrapper, height);
		}else if(valueN != null) {
			if(style.getRotation() != 0){
				displayVerticalText(style, valueN, valueWrapper, height);
			}else{
				displayNormalText(cellElement, valueN, valueWrapper, height);
			}
		}
	}
	
	protected boolean shouldBeDisplayAsVerticalText(Style style, Object value){
		// Any of the following makes the value painted rather than written as text: vertical text,
		// text style 2 or 3, horizontal alignment 6, a Painter, Image or Attachment value,
		// show-as-image or show-as-download, or an underline whose line size is above 1.
		int underlineStyle = GraphHelper.getLineStyleSize(style.getFRFont().getUnderline());
		return style.getVerticalText() == 1
				|| style.getTextStyle() == 3
				|| style.getTextStyle() == 2
				|| BaseUtils.getAlignment4Horizontal(style) == 6
				|| value instanceof Painter
				|| value instanceof Image
				|| value instanceof Attachment
				|| cellGUIAttr.isShowAsImage()
				|| cellGUIAttr.isShowAsDownload()
				|| underlineStyle > 1;
	}
	
	protected void displayVerticalText(Style style, Object value, Tag valueWrapper, int height) {
		// HTML content is first rasterized at the full cell size, so the painter path receives an
		// image instead of markup.
		if(value instanceof String && cellGUIAttr.isShowAsHTML()) {
			value = PaintUtils.createHTMLContentBufferedImage((String)value, new Rectangle(cellWidth,cellHeight), 0, 0);
		}
		
		// Subclasses that return true from painterAsImage get the print variant of the paintable
		// tag.
		if(painterAsImage()) {
			ReportHTMLWriterUtils.value2PaintableTag4Print(value, new StyleWithSize(style, cellWidth, height), valueWrapper,repo);
		} else {			
			ReportHTMLWriterUtils.value2PaintableTag(value, new StyleWithSize(style, cellWidth, height), valueWrapper, repo);
		}
	}
	
	protected void displayNormalText(CellElement cellElement, Object value, Tag valueWrapper, int height) {
		Html htmlValue = getHtmlValue(cellElement, value, valueWrapper, height); 
		// Nothing is appended when the value renders to blank text.
		if(htmlValue!=null) {
			valueWrapper.sub(htmlValue);
		}
	}

	/**
	 * Text is produced only for cells with no widget or with an editor widget; for other widgets
	 * valueString stays null and no text node is returned. With show-as-HTML the markup is kept
	 * but filtered; otherwise the value is formatted, the style is fitted to the cell and the text
	 * is HTML-encoded.
	 */
	private Html getHtmlValue(CellElement cellElement, Object value, Tag valueWrapper, int height) {
		Style style =  cellElement.getStyle();
		String valueString = null;
		Widget widget = getWidgetOfCell(cellElement);
		if(cellGUIAttr.isShowAsHTML()){
			valueWrapper.attr("showAsHtml", "true");
			if(widget == null
					|| widget.isEditor()) {
				String content = Utils.objectToString(value);
				// The filters run in order: whole script blocks, then any remaining script,
				// iframe, frame, object and embed tags, then on-prefixed attributes inside a tag,
				// each replaced by a space, then javascript: or vbscript: prefixes inside a tag.
				// For example, <b onclick="x()"> becomes <b >.
				Pattern p = Pattern.compile("<script[^>]*>[\\d\\D]*?</script>",Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(content);
				valueString = m.replaceAll(""); //过滤脚本内容
				valueString = valueString.replaceAll("(?i)</?(script|iframe|frame|object|embed)[^>]*>", "");
				valueString = valueString.replaceAll("(?i)[\\s/]+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)(?=[^<>]*>)", " ");
				valueString = valueString.replaceAll("(?i)(javascript|vbscript)\\s*:(?=[^<>]*>)", "");
			}
		}else{
			if(widget == null
					|| widget.isEditor()) {
				valueString = Style.valueToText(value, cellElement.getStyle().getFormat());
				// The style returned here, fitted to the width, height and resolution, is the one
				// the subscript and superscript check below reads.
				style = Style.modCellStyleString(cellWidth, height, valueString, style, repo.getResolution());
				valueString = CodeUtils.htmlEncode(valueString);
			}
		}
		Html html = null;
		if(StringUtils.isNotBlank(valueString)){
			html = new TextHtml(valueString);
			// Subscript takes precedence when a font is marked both subscript and superscript.
			if(style.getFRFont().isSubscript()){
				html = new Tag("sub").sub(html);
			}else if(style.getFRFont().isSuperscript()){
				html = new Tag("sup").sub(html);
			}
		}
		return html;
	}

	private void dealWidgetWhenNotEmpty(WebReportCase webReportCase,
			CellElement cellElement, ColumnRow columnRow, Object value, Calculator calculator) {
		Widget widget = getWidgetOfCell(cellElement);
		if(widget!=null) {
			processWidget(webReportCase, cellElement, widget, value, columnRow, calculator);
		}
	}
	
	protected boolean painterAsImage(){
		return false;
	}

	protected void columnRowPosition(ColumnRow columnRow) {
		// For example, reportIndex 0 and tableID 2 give an id that ends in -0-2.
		resTag.attr("id",columnRow+"-"+this.reportIndex+"-"+this.tableID);
	}

	protected void writeLocationID(ColumnRow columnRow) {
		// Uses the same id format as columnRowPosition; subclasses can override either one.
		resTag.attr("id",columnRow+"-"+this.reportIndex+"-"+this.tableID);
	}
	
	/**
	 * 通过HtmlWriteCellBox计算对应的幕前的ColumnRow
	 */
	protected abstract ColumnRow getColumnRowOfBox(HtmlWriteCellBox box);
	
	protected abstract boolean isVisible(HtmlWriteCellBox box);

	protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
		// By default the background is drawn exactly when the cell is visible.
		return isVisible(box);
	}
	
	/**
	 * 是否要画单元格的内容
	 */
	protected abstract boolean shouldDrawContent(Object value, CellElement cellElement, Tag contentTd);
	
	/**
	 * 获取值容器的高度
	 */
	public int getHeightOfValueWrapper(CellElement cellElement) {
		// Defaults to the full cell height; drawContent subtracts one from it.
		return cellHeight;
	}

	/**
	 * In heavy mode the content goes into a td inside a table inside a div of the given height,
	 * and that inner td is returned as the wrapper; otherwise contentTd itself is the wrapper.
	 * skipValueWrapper can keep the div out of contentTd while the inner td is still returned.
	 */
	private Tag getValueWrapper(Tag contentTd, Style style, CellElement cellElement, int height) {

		Tag valueWrapper = contentTd;
		if(showUseHeavy(cellElement)){
			Tag div;
			div = new Tag("div").cls("fx").css("height", height + "px");
			if(!skipValueWrapper(cellElement)){
				contentTd.sub(div);
			}

			// When the left and right padding sum to 2, the right padding counts as 0. The inner
			// width subtracts that padding in pixels, plus half the summed left and right border
			// widths, plus 2. For example, cellWidth 100, no padding and borders of 2 and 2 give
			// 100-(0+2+2)=96.0px.
			int paddingRight = style.getPaddingLeft() + style.getPaddingRight() == 2 ? 0 : style.getPaddingRight();
			double width = PT.pt2pix(paddingRight,repo.getResolution()) + ((style.getBorderLeftWidth() + style.getBorderRightWidth())/2 +2.0);
			valueWrapper = new Tag("td").attr("hv", "true").css("height", height + "px").css("width", cellWidth-width + "px");
			// Left and right padding are stripped from the inner td's classes and CSS, since the
			// width above already takes the right padding into account.
			valueWrapper.cls(style.getContentClsCss(cellElement.getValue()).replaceAll("pl","").replaceAll("pr",""));
			Map temp = style.getContentStyleCssMap();
			temp.remove("padding-left");
			temp.remove("padding-right");
			valueWrapper.css(temp );
			
			Tag table = new Tag("table").css("width", cellWidth-width + "px").sub(new Tag("tbody").sub(new Tag("tr").sub(valueWrapper)));
			// The inner td and the table both carry the column class, for example col3 for column
			// 3.
			valueWrapper.cls("col" + cellElement.getColumn());
			table.cls("col" + cellElement.getColumn());
			
			div.sub(table);
		}
		return valueWrapper;
	}

	public boolean skipValueWrapper(CellElement cellElement) {
		return false;
	}

	protected Object getRawValue(CellElement cellElement) {
		return cellElement.getValue();
	}

	protected void processFormula(CellElement cellElement, Formula value) {
	}

	protected void processUnwrappedRawValue(CellElement cellElement, Object value) {
	}

	protected Object getDisplayValue(CellElement cellElement, Object value) {
		return value;
	}
	
	protected abstract Widget getWidgetOfCell(CellElement cellElement);

	protected void processWidget(WebReportCase webReportCase,
			CellElement cellElement, Widget widget, Object value,
			ColumnRow columnRow, Calculator calculator) {
	}

	protected void processOtherAttributes(HtmlWriteCellBox htmlWriteCellBox) {
	}

	protected void anyElse(HtmlWriteCellBox htmlWriteCellBox) {
	}

	/**
	 * 画内容之前要做的一些事情 
	 * @param cellElement
	 */
	protected void dealBeforeDrawContent(CellElement cellElement) {
	}
	
	/**
	 * With a non-empty hyperlink group, a span is added inside the td to carry the click handler
	 * when the background is absent or a plain color; with any other background the td itself
	 * carries it. The returned tag is where content is drawn, so text ends up inside the clickable
	 * element.
	 */
	protected Tag dealWithHyperlinkGroup(CellElement cellElement, Tag td) throws JSONException {
		NameJavaScriptGroup hgroup = cellElement.getNameHyperlinkGroup();
		if (hgroup != null  && hgroup.size() > 0) {
			Style style = cellElement.getStyle();
			Tag subTag = td;
			if (style.getBackground() == null || style.getBackground() instanceof ColorBackground) {
				subTag = new Tag("span");
				td.sub(subTag);
			}
			
			subTag.css("cursor", "pointer");
			// Passes the browser event and the group's JS link content to FR.doHyperlink.
			subTag.attr("onclick", "FR.doHyperlink(event||window.event, " + BaseUtils.writeJSLinkContent(hgroup, repo) + ", true)");
			td.cls("celink");
			subTag.cls("linkspan");
			return subTag;
		} else{
			return td;
		}
	}
	
	/** 
	 * 高度为0时，将单元格的display设置为none
	 * @param tag beginning tag
	 */
	public void dealWithEmptyHeight(Tag tag) {
		// Hides the given tag whatever it holds; the caller decides when the height is zero.
		tag.css("display", "none");
	}

	protected JSONObject widget2ConfigWithJSONStyle(Widget widget,
			Object value, ColumnRow columnRow, CellElement cellElement,
			int reportIndex, String formType, Calculator calculator) throws JSONException {
		//时间控件，JSON化需转换为字符串
		if(widget instanceof DateEditor && value !=null && !(value instanceof Timestamp)){
			String dValue = value.toString();
			if(StringUtils.isNotBlank(dValue))
			{
				try{
					if(value instanceof Date){
						value = DateUtils.DATEFORMAT1.format((Date)value);
					}
				}catch(Throwable e){
					value = dValue;
					FRContext.getLogger().error(e.getMessage());
				}
			}else{
				value = dValue;
			}
		}

		
		// The config is built with the passed calculator, while the value is converted with the
		// repository's calculator.
		JSONObject jo = widget.createJSONConfig(repo, calculator);
		jo.put("value", widget.value2Config(value, repo.getCalculator()));
		JSONObject repositoryData = new JSONObject()
										.put("reportIndex", reportIndex)
										.put("column", columnRow.getColumn())
										.put("row", columnRow.getRow());
		// Checks out the record of report index, column and row under formType; the returned id is
		// sent as widgetUrl.
		String sessionID = repo.checkoutObject(repositoryData,formType);
		jo.put("widgetUrl", sessionID);
		jo.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		jo.put("location", ColumnRow.valueOf(columnRow.getColumn(), columnRow.getRow()));
		jo.put("reportIndex", reportIndex);
		if(widget instanceof WidgetDependProvider){
			Map dependences = ((WidgetDependProvider)widget).getDependenceMap();
			if(dependences != null){
				jo.put("dependenceMap", dependences);
			}
		}
		
		// 多文件上传标记
		if(widget instanceof MultiFileEditor && (value instanceof FArray || value instanceof Attachment || value instanceof Image)){
			jo.put("attachment", true);
		}
		
		jo.put("fontSize", cellElement.getStyle().getFRFont().getSize());
		return jo;
	}

	/**
	 * String form of the JSON config, which FormCellWriter stores as the td's widget attribute.
	 */
	protected String widget2Config(Widget widget, Object value,
			ColumnRow columnRow, CellElement cellElement, int reportIndex,
			String formType, Calculator calculator) throws JSONException {
		return widget2ConfigWithJSONStyle(widget, value, columnRow, cellElement, reportIndex, formType, calculator).toString();		
	}

	protected Object dealWithValue4Formula(Formula value) {
		return value.getResult();
	}

	protected Object unwrapLobs(CellElement cellElement, Object value) {
		// DataUtils.resolveOtherValue converts the value according to the show-as-image,
		// show-as-download and file-name settings; an Attachment result has its id added to the
		// session's image ids.
		Object rtnValue = DataUtils.resolveOtherValue(value,cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(), cellGUIAttr.getFileName(), false);
		if(rtnValue instanceof Attachment){
			String imageId = ((Attachment) rtnValue).getID();
			RepositoryHelper.getSessionIDInfor(repo).addImageID(imageId);
		}
		return rtnValue;
	}
	
	public void setHeavy(boolean heavy) {
		this.heavy = heavy;
	}
	
	public boolean isHeavy() {
		return heavy;
	}
	
	public static ColumnRow[] retriveCellElementPositions(CellElement cellElement) {
		// Lists every grid position the cell covers, row by row. For example, a cell at column 1,
		// row 2 with both spans 2 gives ColumnRow.valueOf for (1,2), (2,2), (1,3) and (2,3).
		if(cellElement.getColumnSpan()>1 || cellElement.getRowSpan()>1) {
			int row = cellElement.getRow();
			int column = cellElement.getColumn();
			int rowSpan = cellElement.getRowSpan();
			int columnSpan = cellElement.getColumnSpan();
			List columnRowList = new ArrayList();
			for(int i=row; i<row+rowSpan; i++){
				for(int j=column; j<column+columnSpan; j++){
					columnRowList.add(ColumnRow.valueOf(j, i));
				}
			}
			return (ColumnRow[])columnRowList.toArray(new ColumnRow[columnRowList.size()]);
		}else {
			return new ColumnRow[]{ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow())};
		}
	}
	
	public void setTableID(int tableID){
		this.tableID = tableID;
	}
	
	public int getTableID(){
		return tableID;
	}

	public  void setTablePosition(Tag jTab){
		
	}

	/**
	 * Returns null by default, meaning no title tag.
	 */
	public  Tag getTitleTag(PolyBlockAttr polyBlockAttr){
		return null;
	}

	public void setQuickModel(boolean isQuickModel) {
		this.isQuickModel = isQuickModel;
	}

	public boolean isQuickModel() {
		return isQuickModel;
	}

	/**
	 * False by default; subclasses can override it.
	 */
	public boolean mayHideTailRows() {
		return false;
	}
}
