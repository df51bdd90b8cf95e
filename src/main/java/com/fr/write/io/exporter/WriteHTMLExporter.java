/*
 * Packages a fill-in (write) report as a zip that can be opened in a browser with no server. For
 * each template, putReport renders an offline HTML page from a classpath template. The page
 * carries a JSON config with per-sheet HTML, template cell formulas, result values, the dependency
 * graph, row and column positions, insert and delete row records and verifiers, along with a page
 * script and import links. It then adds a combined script file, a combined stylesheet, images
 * copied from classpath resources, and a readme. The helpers share the instance fields rootName,
 * resourceList and jsList, which putReport resets for each template, so calls on one instance are
 * not independent. Entries added to configMap by the process-task export are copied into every
 * later report config.
 */
package com.fr.write.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.IconManager;
import com.fr.base.OfflineUtils;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.present.DictPresent;
import com.fr.base.present.FormulaPresent;
import com.fr.base.present.Present;
import com.fr.data.DataUtils;
import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.execute.CellDependency;
import com.fr.report.core.execute.DependencyRef;
import com.fr.report.core.execute.FormExecuter;
import com.fr.report.core.ReportUtils;
import com.fr.report.module.EngineModuleFactory;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.write.AppendColumnRow;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.Clear;
import com.fr.report.web.button.write.DeleteColumnRow;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.web.button.write.Redo;
import com.fr.report.web.button.write.Undo;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLStreamWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.Reportlet;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.actions.EmbedResourceAction;
import com.fr.web.core.actions.ParameterJsonBuilder;
import com.fr.web.core.actions.ReportWebHelper;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebWriteElementReportCase;
import com.fr.web.reportlet.MultiTemplateReportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.utils.WebUtils;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteHTMLExporterProvider;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.web.chwriter.WriteOfflineCellWriter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Export write report into a zip.
 */
public class WriteHTMLExporter extends AbstractAppExporter implements WriteHTMLExporterProvider{

	/**
	 * Chunk size used by putResource when copying a classpath resource into memory.
	 */
	private static int BUFFER_LEN = 1024;
	
	/**
	 * Zip entry names that putResource has already written, so an image referenced many times is
	 * stored only once. Cleared at the start of each putReport.
	 */
	private List resourceList = new ArrayList();
	/**
	 * Script resource paths already inlined by addJavaScript; dealImportJs checks this list to
	 * avoid appending the same script twice. Cleared for each template.
	 */
	private List jsList = new ArrayList();
	
	/**
	 * Top folder of every zip entry. putReport replaces it with the web title, with each
	 * whitespace character turned into an underscore, so "Sales Form" becomes "Sales_Form".
	 */
	private String rootName = "GettingStarted";
	//存放第三方js和css的文件夹名字
	private String incName = "inc";
	//存放图片等资源的文件夹名字
	private String imageRootName = "images";
	/**
	 * Separates the four fields of each insert/delete row record, giving strings shaped like
	 * index-count-cell-direction.
	 */
	private static String recordDelimiter = "-";

	/**
	 * Extra key/value pairs copied into every report config after the standard keys, so they
	 * override keys of the same name. Only the process-task export fills it here, with
	 * "processConfig".
	 */
	private Map<String, String> configMap = new HashMap<String, String>();

	public WriteHTMLExporter() {
		
	}

	/**
	 * 导出数据录入模板（单个或多个）到zip
	 * @param oStream	输出流
	 * @param rrDeal	资源处理
	 */	
	public void export(OutputStream oStream, ReportRepositoryDeal rrDeal)
			throws Exception {
		// Refuses to export unless the license bytes are valid and the offline-write feature is
		// supported. No output is written before this check.
		if(!VT4FR.isLicAvailable(StableUtils.getBytes()) || !VT4FR.OFFLINE_WRITE.support()){
			throw new RegistEditionException(VT4FR.OFFLINE_WRITE);
		}
		HttpServletRequest request = rrDeal.getHttpServletRequest();
		// The presence of a "reportlets" parameter selects the multi-template path. Its value is
		// not read here; the list of templates comes from the session's book path.
		if(WebUtils.getHTTPRequestParameter(request, "reportlets") != null){
			// 模板导出（多个模板）
			SessionIDInfor infor =  RepositoryHelper.getSessionIDInfor(rrDeal);
			String fileName = ((ReportSessionIDInfor) infor).getBookPath();
			// Without a book path there is nothing to export, and the method returns before a zip
			// stream is created, leaving the output untouched.
			if(fileName == null){
				return;
			}

			List reportList = new ArrayList();
			List otherReportPathList = new ArrayList();
			List reportParamMapList = new ArrayList();
			// 将Reportlet转换为Report
			MultiTemplateReportlet.createReportsFromReportlets(fileName, reportList, otherReportPathList, reportParamMapList,
					AbstractReportletRequest.getInstance(request));
			// One zip stream wraps the output for all templates. Each template writes under its
			// own folder, named from its own web title.
			ZipOutputStream zipStream = new ZipOutputStream(oStream);
			// reportList and reportParamMapList are parallel lists: entry i of the second holds
			// the extra parameters for the template path at entry i of the first.
			for (int i = 0; i < reportList.size(); i++) {
				String reportPath = Utils.objectToString(reportList.get(i));
				Map otherInfoMap = (Map) reportParamMapList.get(i);
				// Each template gets a fresh session that is executed with the request parameters
				// merged with its own parameter map.
				ReportRepositoryDeal newDeal = createRepositoryByReportPath(request, reportPath, otherInfoMap);
				putReport(newDeal, zipStream);
			}
			// Closing finishes the zip directory; ZipOutputStream.close also closes the wrapped
			// output stream.
			zipStream.flush();
			zipStream.close();
		} else {
			// 模板导出（单个模板）
		    exportSingle(oStream, rrDeal);
		}
	}
	/**
	 * 导出单个数据录入模板到zip
	 * @param oStream	输出流
	 * @param rrDeal	资源处理
	 */	
	public void exportSingle(OutputStream oStream, ReportRepositoryDeal rrDeal)
			throws Exception {
			// Writes exactly one template folder. Closing the zip stream closes oStream as well.
			ZipOutputStream zipStream = new ZipOutputStream(oStream);
			putReport(rrDeal, zipStream);
			zipStream.flush();
			zipStream.close();
	}
	private void putReport(ReportRepositoryDeal rrDeal, ZipOutputStream zipStream) throws Exception {

		// Order matters in this method. createContentJs runs before createJS, so scripts already
		// inlined into the page's content script are in jsList and are not repeated in the
		// combined script file.
		ReportSessionIDInfor infor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(rrDeal);
		// Folder name comes from the web title, for example "Order Entry" becomes "Order_Entry";
		// every later entry path is built from it.
		this.rootName = infor.getWebTitle().replaceAll("\\s", "_");

		// Entry names are encoded as GBK, so non-ASCII titles are stored in that charset.
		zipStream.setEncoding("GBK");

		// Resets the deduplication lists so that each template in a multi-template zip gets its
		// own copy of every image and script.
		this.resourceList.clear();
		this.jsList.clear();
		// Directory entry for the template folder. Helper calls below add image and import entries
		// under it before the HTML page entry is written.
		zipStream.putNextEntry(new ZipEntry(this.rootName + "/"));
		// Copies the execution parameters so the page template can use them. The keys added below
		// replace any parameter with the same name.
		Map map = new HashMap(infor.getParameterMap4Execute());
		String reportConfig = createConfig(infor, rrDeal, zipStream);
		map.put("reportConfig", reportConfig);
		String jsContent = createContentJs(infor, rrDeal, zipStream);
		map.put("jsContent", jsContent);
		String csslink = createImportCss(infor, zipStream);
		map.put("csslink", csslink);
		String jslink = createImportJs(infor, zipStream);
		map.put("jslink", jslink) ;
		String DOCTYPE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		map.put("DOCTYPE", DOCTYPE);
		String pageStr = TemplateUtils.renderTemplate("/com/fr/web/core/page_offline.html", map);

		// getBytes uses the platform default charset for the page.
		byte[] pageBytes = pageStr.getBytes();
		// 将HTML页面写入Zip包
		zipStream.putNextEntry(new ZipEntry(this.rootName + "/" + this.rootName + ".html"));
		zipStream.write(pageBytes);

		// Folder for shared script, style and image files: rootName/inc/.
		String fatherPath = this.getFatherPath();
		zipStream.putNextEntry(new ZipEntry(fatherPath));
		// Built after createContentJs has filled jsList, so imports already inlined into the page
		// are skipped here.
		String finereportJs = this.createJS(rrDeal);
		byte[] finereportJsBytes = finereportJs.getBytes();
		zipStream.putNextEntry(new ZipEntry(fatherPath + "finereport.js"));
		// 将js内容写入zip包
		zipStream.write(finereportJsBytes);

		// createCSS writes its images and the toolbar sprite as separate entries before the
		// stylesheet entry itself is opened below.
		String finereportCss = this.createCSS(zipStream, rrDeal);
		byte[] finereportCssBytes = finereportCss.getBytes();
		zipStream.putNextEntry(new ZipEntry(fatherPath + "finereport.css"));
		zipStream.write(finereportCssBytes);

		// Adds fixed tree-widget images and the readme last, after all other entries.
		putOtherResource(zipStream);
	
	}
	
	/**
     * 导出到resp的outputStream流
     * @param outputStream  目标输出流
     * @param request       HttpServletRequest
     * @param id			SessionIDInfor
     */
	public void export(java.io.OutputStream outputStream, HttpServletRequest request, com.fr.web.core.SessionIDInfor id) throws Exception {
		
		// Wraps the given session in a repository and exports it as a single template.
		ReportRepositoryDeal rrDeal = new ReportRepositoryDeal(request, id, 96);
		exportSingle(outputStream, rrDeal);
	}

    /**
     * 导出到resp的outputStream流
     * @param outputStream  目标输出流
     * @param request       HttpServletRequest
     * @param reportPath	模板路径
     */
	public void export(OutputStream outputStream, HttpServletRequest request, String reportPath) throws Exception {
		// Passes -1 for both the task id and the user id. Any failure in the process lookup in the
		// overload is caught, so only the reportlet, ids and user name reach the parameter map.
		this.export(outputStream, request, reportPath, -1l, -1l);
	}

    /**
     * 导出到resp的outputStream流
     * @param outputStream  目标输出流
     * @param request       HttpServletRequest
     * @param reportPath	模板路径
     * @param taskId		流程ID
     * @param userId		用户ID
     */
	public void export(OutputStream outputStream, HttpServletRequest request, String reportPath, long taskId, long userId) throws Exception {
		if(!VT4FR.isLicAvailable(StableUtils.getBytes()) || !VT4FR.OFFLINE_WRITE.support()){
			throw new RegistEditionException(VT4FR.OFFLINE_WRITE);
		}

		// These keys are merged over the request parameters in createRepositoryByReportPath, so
		// they win over request values with the same name.
		Map otherInfoMap = new HashMap();
		otherInfoMap.put("REPORTLET", reportPath);
		otherInfoMap.put("TASKID", taskId);
		otherInfoMap.put("USERID", userId);
		otherInfoMap.put("USERNAME", ProcessUtils.getUserName(userId));
		// If the task lookup or its JSON conversion throws, including when no task is found,
		// NODEIDX, ROUTEIDX and processConfig are left unset and the export still proceeds.
		try {
			ProcessTaskImpl task = ProcessTaskImplDAO.getInstance().findByID(taskId);
			otherInfoMap.put("NODEIDX", task.getCurrentNodeIdx());
			otherInfoMap.put("ROUTEIDX", task.getCurrentRouteIdx());

			// Stored on the instance, not per call, so createReportConfig adds it to this and any
			// later report config built by this exporter.
			configMap.put("processConfig", task.createDetailedJSONObject().toString());
		} catch (Exception e) {

		}

		ReportRepositoryDeal rrDeal = createRepositoryByReportPath(request, reportPath, otherInfoMap);
		this.exportSingle(outputStream, rrDeal);
	}

	/**
	 * fwb文件的导出不做任何处理
	 * @param oStream 		目标输出流
	 * @param fwbBook 	fwb文件的book
	 */
	public void export(OutputStream oStream, ResultWorkBook fwbBook) throws Exception {

	}

		
	/**
	 * Builds and executes the report for a path inside a new write-mode session (WriteActor). The
	 * session uses the client IP, the request parameters and the request's authentication.
	 */
	private ReportRepositoryDeal createRepositoryByReportPath(HttpServletRequest request, String reportPath, Map otherInfoMap) throws Exception {
		Reportlet reportlet = EngineModuleFactory.generateReportlet(reportPath);
		String ip = WebUtils.getIpAddr(request);
		Map map = WebUtils.parameters4SessionIDInforContainMPCache(request);
		// putAll lets the supplied map override request parameters of the same name.
		map.putAll(otherInfoMap);

		ReportSessionIDInfor infor = new ReportSessionIDInfor(ip, map, reportlet.createReport(AbstractReportletRequest.getInstance(request)), null, reportPath,
				new WriteActor(), AuthenticationFactory.exAuth4CommonAccess(request));

		return new ReportRepositoryDeal(request, infor, 96);
	}
	
	/**
	 * Builds the client config: the common settings from createReportConfig plus one "lgps" object
	 * per sheet, in sheet order. Along the way it writes the images referenced by each sheet's
	 * HTML into the zip.
	 */
	private String createConfig(ReportSessionIDInfor infor, ReportRepositoryDeal rrDeal, ZipOutputStream zipStream) throws Exception {

		JSONObject reportConfig = createReportConfig(infor, rrDeal);
		JSONArray lgpsArr = new JSONArray();
		
		WriteWorkBook book = (WriteWorkBook)infor.getWorkBook2Show();
		// A single calculator holding the session parameters serves every sheet; getPresentFormula
		// uses it to enumerate dictionary entries.
		Calculator calculator = this.createCalculator(infor);
		for(int rIndex = 0; rIndex < book.getReportCount(); rIndex++) {
			WriteECReport tempReport = (WriteECReport) book.getWriteReport(rIndex);
			JSONObject lgps = new JSONObject();
			JSONObject whoDependOnMe = new JSONObject();// 以"0,0"形式拼起来的(列, 行)被以JSONArray的形式依赖
			JSONObject whoDependsOnMe = new JSONObject();// 以"0,0"形式拼起来的(列, 行)以JSONArray的形式依赖所有的离散的单元格
			JSONArray colArray = new JSONArray();// 列的坐标
			JSONArray rowArray = new JSONArray();// 行的坐标
			JSONArray delInsRowArray = new JSONArray();// 原始的增加-删除行
			JSONArray deletedRows = new JSONArray();// 已删除行
			String content = createContent(infor, rrDeal, rIndex);
			// The rendered HTML holds resource URLs in attribute-encoded form, so the prefix is
			// encoded the same way before replacing. For example
			// "<servlet>?op=resource&resource=/com/fr/x.png" becomes "inc/images/com/fr/x.png".
			String incServletURL = CodeUtils.attributeHtmlEncode(DataUtils.createServletURL(rrDeal.getHttpServletRequest()) + "?op=resource&resource=");
			content = content.replace(incServletURL, (incName  + "/" + imageRootName));
			// In non-web mode putResource finds the rewritten "inc/images/com/fr/..." paths and
			// copies each resource to the same relative path inside the template folder.
			this.putResource(zipStream, content, false);
			// Argument order: the third object collects each cell's dependencies and is stored
			// under DEPEND_ON_WHO; the second collects its dependents and is stored under
			// WHO_DEPEND_ON.
			collectDependenceConfig(tempReport, whoDependsOnMe, whoDependOnMe);
			collectColRowArray(tempReport, colArray, rowArray);
			this.collectDelInsRowArray(tempReport, delInsRowArray);
			this.collectDeletedRows(tempReport, deletedRows);

			lgps.put(OfflineUtils.HTML, content);
			// Base cells are keyed by template position, while result cells below are keyed by
			// position after expansion.
			lgps.put(OfflineUtils.BASE_CELLS, createBaseCells(tempReport, calculator));
			lgps.put(OfflineUtils.RESULT_CELLS, createResultCells(tempReport));
			lgps.put(OfflineUtils.DEPEND_ON_WHO, whoDependOnMe);
			lgps.put(OfflineUtils.WHO_DEPEND_ON, whoDependsOnMe);
			lgps.put(OfflineUtils.COL_ARRAY, colArray);
			lgps.put(OfflineUtils.ROW_ARRAY, rowArray);
			lgps.put(OfflineUtils.ORI_INS_ROW_ARR, delInsRowArray);
			lgps.put(OfflineUtils.DELETED_ROWS, deletedRows);
			lgps.put(OfflineUtils.VERIFY, createVerify(tempReport));

			lgpsArr.put(lgps);
		}
		// All sheets go into one array, so its index matches the sheet index used by
		// createContent.
		reportConfig.put("lgps", lgpsArr);
		return reportConfig.toString();
	}
	
	/**
	 * Fresh calculator whose only pushed name space is the session's execution parameters.
	 */
	private Calculator createCalculator(ReportSessionIDInfor infor) {
		Calculator ca = Calculator.createCalculator();
		ca.pushNameSpace(ParameterMapNameSpace.create(infor.getParameterMap4Execute()));
		return ca;
	}
	
	/**
	 * Common config. The reportlet falls back to the REPORTNAME parameter when "reportlet" is
	 * absent, and writeShortCuts is sent as the negation of the global setting.
	 */
	private JSONObject createReportConfig(ReportSessionIDInfor infor, ReportRepositoryDeal rrDeal) throws Exception {
		JSONObject data = new JSONObject();
		data.put("requestURL", rrDeal.getHttpServletRequest().getRequestURL());
		Object reportlet = infor.getParameterValue("reportlet");
		if(reportlet == null) {
			reportlet = infor.getParameterValue("REPORTNAME");
		}
		data.put("reportlet", reportlet);
		data.put("parameters", this.createParameters(infor));
		data.put("writeShortCuts", !ConfigManager.getInstance().isWriteShortCuts());
		data.put("exportTime", new Date());

		// configMap entries go in last and can overwrite any standard key above, "reportlet"
		// included.
		Set<String> keys = configMap.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			data.put(key, configMap.get(key));
		}

		return data;
	}
	
	// 爬取单元格的innerHTML
	private String createContent(ReportSessionIDInfor infor, ReportRepositoryDeal rrDeal, int index) {
		// Renders sheet index to an HTML fragment: the frozen layout when a write-frozen cell
		// exists, otherwise the whole sheet as one clipped table.
		ECReport report = (ECReport) infor.getReport2Show(index);
		Calculator ca = Calculator.createCalculator();
		ca.setAttribute(Report.class, report);
		Tag div = new Tag("div");
		div.cls("sheet-container");
		final HTMLWriter htmlWriter = HTMLStreamWriter.getInstance();
		WriteOfflineCellWriter cellWriter = new WriteOfflineCellWriter(rrDeal, index, (WriteECReport)report);
		ColumnRow cr = null;
		AbstractWebReportCase reportCase = new WebWriteElementReportCase(report, rrDeal);
		// The frozen cell is already converted to its result position by getFrozenColumnRow.
		if((cr = getFrozenColumnRow(report)) != null){
			htmlWriter.writeFrozenContent(div, reportCase, cr, index, cellWriter, rrDeal);
		} else {
			// The rectangle covers every column and row of the report case, so nothing is clipped.
			Tag tempDiv = htmlWriter.clipReport2Html(reportCase, new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()), index, cellWriter, rrDeal);
			
			// Clamped to at least 1, so an empty sheet still gets a 1px by 1px box for its
			// background and float items.
			int cw = Math.max(reportCase.getColWidth(), 1);
			int rh = Math.max(reportCase.getRowHeight(), 1);
			Tag contentDiv = new Tag("div");
			if(ReportUtils.getReportSettings(report).getBackground() != null) {
				BaseHTMLWriterUtils.writeBackground(contentDiv, ReportUtils.getReportSettings(report).getBackground(), new Dimension(cw, rh), false, rrDeal);
			}
			contentDiv.sub(tempDiv);
			// The outer container takes its width from the rendered table, not from cw.
			div.css("width", tempDiv.getCss("width"));
			div.sub(contentDiv);
			
			// Float items are placed inside contentDiv, using the clamped size.
			ReportWebHelper.dealWithFloatItems(report, rrDeal, cw, rh, contentDiv);

			contentDiv.css("width", cw + "px").css("height", rh + "px");
		}
		
		// Editor markup is appended in both branches, after the sheet content.
		ReportWebHelper.__write_editor__with_EditComp(div, rrDeal);
		
		return div.toHtml();
	}
	
	// 爬取单元格即baseCells的formula和value
	private JSONObject createBaseCells(WriteECReport report, Calculator calculator) throws Exception {
		// Emits one entry per template cell. The iterator walks result cells, and crList keeps
		// only the first result cell mapped to each template cell, so a template cell expanded
		// into 5 rows produces one entry. Every cell is cast to BCE_WRITE; any other type would
		// throw ClassCastException.
		JSONObject baseCells = new JSONObject();
		List crList = new ArrayList();
		Iterator cellIt = report.cellIterator();
		while (cellIt.hasNext()) {
			CellElement ce =(CellElement) cellIt.next();
			TemplateCellElement templateEle = ((BCE_WRITE) ce).getBeFrom().get_ce_from();
			
			ColumnRow cr = ColumnRow.valueOf(templateEle.getColumn(), templateEle.getRow());
			if(!crList.contains(cr)) {
					crList.add(cr);
					JSONObject cellObj = new JSONObject();

					// Value and formula are both taken from the template cell. A plain string
					// gives the string as its value and "" as its formula; a formula gives its
					// evaluated value plus its text.
					Object value = templateEle.getValue();
					Present present = templateEle.getPresent();

					cellObj.put("cr", cr + "");
					cellObj.put("value", getValueForWeb(value));
					cellObj.put("formula", getFormulaForWeb(value));
					// getValueForWeb returns "" unless the present object is a String, a Number or
					// a Formula.
					cellObj.put("presentValue", getValueForWeb(present));
					// Unlike the other fields, the present formula is read from the result cell's
					// present, not the template's.
					cellObj.put("presentFormula", getPresentFormula(ce, calculator));
					cellObj.put("oriRowSpan", templateEle.getRowSpan());
					cellObj.put("oriColSpan", templateEle.getColumnSpan());
					CellExpandAttr expandAttr = templateEle.getCellExpandAttr();
					// Expansion and insert-policy fields are written only when the template cell
					// defines those attributes.
					if(expandAttr != null) {
						cellObj.put("direction", expandAttr.getDirection());
						cellObj.put("leftDefault", expandAttr.isLeftParentDefault());
						cellObj.put("upDefault", expandAttr.isUpParentDefault());
						cellObj.put("left", expandAttr.getLeftParentColumnRow());
						cellObj.put("up", expandAttr.getUpParentColumnRow());
					}
					CellInsertPolicyAttr insertPolicy = templateEle.getCellInsertPolicyAttr();
					if(insertPolicy != null) {
						cellObj.put("insertPolicy", insertPolicy.getInsertPolicy());
						cellObj.put("defaultInsertValue", insertPolicy.getDefaultInsertValue());
					}
					baseCells.put(cr + "", cellObj);
			}
		}
		return baseCells;
	}

	// 爬取单元格的结果值
	private JSONObject createResultCells(WriteECReport report) throws Exception {
		// Keyed by result position. Cells whose web value is "" are left out, so a cell holding,
		// say, a date has no entry at all.
		JSONObject resultCells = new JSONObject();
		Iterator cellIt = report.cellIterator();
		while (cellIt.hasNext()) {
			CellElement ce =(CellElement) cellIt.next();
				ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
				JSONObject cellObj = new JSONObject();

				Object value = getValueForWeb(ce.getValue());
				if(!ComparatorUtils.equals(value, "")){
					// If a value cannot be put into the JSON, the exception is swallowed and that
					// cell is omitted.
					try {
						cellObj.put("value", value);
						resultCells.put(cr + "", cellObj);
					} catch (Exception e) {

					}
				}
		}

		return resultCells;
	}

	// 计算value，允许录入的为String/Number/String[]/Number[]
	private Object getValueForWeb(Object value) {
		// Reduces a value to one the client can edit: a String, a Number, or a non-empty array of
		// these; anything else becomes "". A ResultFormula reuses its stored result, or evaluates
		// its transfer content. If that still yields null, the formula itself is evaluated with a
		// fresh calculator that has no parameters. Evaluation errors are logged and lead to "".
		if (value instanceof String || value instanceof Number) {
			return value;
		} else if (value instanceof Formula) {
			Object realValue = null;
			try {
				if(value instanceof ResultFormula) {
					ResultFormula resultFormula = (ResultFormula) value;
					if(resultFormula.getResult() != null) {
						realValue = resultFormula.getResult();
					} else{
						realValue = Calculator.createCalculator().eval(resultFormula.getTransferContent());
					}
				}
				if(realValue == null){
					realValue = Calculator.createCalculator().eval((Formula) value);
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}
			if(realValue instanceof String || realValue instanceof Number) {
				return realValue;
			} else if (realValue instanceof FArray && ((FArray) realValue).length() > 0) {
				boolean isStringNumber = true;
				FArray valueArr = (FArray)realValue;
				int len = valueArr.length();
				for(int cIndex = 0; cIndex < len; cIndex++) {
					Object v = valueArr.elementAt(cIndex);
					if(!(v instanceof String || v instanceof Number)) {
						isStringNumber = false;
						break;
					}
				}
				if(isStringNumber) {
					return realValue;
				}
			}
		}
		return "";
	}

	/**
	 * Formula text for formulas, "" for anything else, including plain values and null.
	 */
	private Object getFormulaForWeb(Object value) {
		if(value instanceof Formula) {
			return ((Formula)value).getContent();
		}
		return "";
	}

	/**
	 * Builds a formula the client can use to turn a stored value into its display text. A formula
	 * present gives its own content. A formula dictionary is used only when its produce formula is
	 * "=$$$". Any other dictionary is enumerated into switch($$$,"m1","v1",...), so entries
	 * (1,"A") and (2,"B") give switch($$$,"1","A","2","B"). An empty dictionary and all other
	 * cases give "".
	 */
	private String getPresentFormula(CellElement ce, Calculator calculator) {
		if(ce instanceof BCE_WRITE){
			BCE_WRITE bce = (BCE_WRITE)ce;
			Present p = bce.getPresent();
			if(p instanceof FormulaPresent) {
				return ((FormulaPresent)p).getFormulaContent();
			} else if(p instanceof DictPresent) {
				Dictionary dict = ((DictPresent)p).getDictionary();
				if(dict instanceof FormulaDictionary) {
					FormulaDictionary formulaDict = (FormulaDictionary)dict;
					if(ComparatorUtils.equals(formulaDict.getProduceFormula(), "=$$$")) {
						return formulaDict.getExcuteFormula();
					}
				} else {
					// Entries are listed with the session-parameter calculator, so
					// parameter-dependent dictionaries reflect this export's parameters.
					Iterator mvs = dict.entrys(calculator);
					if(mvs.hasNext()) {
						String presentFormula = "switch($$$,";
						int count = 0;
						while(mvs.hasNext()) {
							Dictionary.MV mv = (Dictionary.MV)mvs.next();
							presentFormula += "\"" + mv.getModel() + "\",\"" + mv.getView() + "\"";
							if(mvs.hasNext()){
								presentFormula += ",";
							}
						}
						return (presentFormula + ")");
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * For each cell key in the sheet's dependency map, fills two JSON maps keyed by that cell: one
	 * with its dependents and one with its dependencies. Each entry is the target cell's position
	 * joined by "-" to its target id. An array that already exists under a key is reused, so
	 * calling this again with the same objects appends to it. Keys that are not ColumnRow and
	 * references that are not DependencyRef are skipped.
	 */
	public static void collectDependenceConfig(WriteECReport tempReport, JSONObject whoDependsOnMe, 
			JSONObject dependOnWho) throws Exception {
    	
		Map dcs = ((CalculatableResWorkSheet)tempReport).getSE().getDependencyMap();
    	Iterator it = dcs.keySet().iterator();
    	while (it.hasNext()) {
    		Object key = it.next();
    		if(key instanceof ColumnRow) {
    			ColumnRow keyCr = (ColumnRow)key;
    			CellDependency cd = (CellDependency) dcs.get(key);
    			if(cd.getDependents() != null){
    				JSONArray whoDependsOnMeArr = null;
    				if(whoDependsOnMe.opt(keyCr + "") != null){
    					whoDependsOnMeArr = (JSONArray)whoDependsOnMe.get(keyCr + "");
    				} else {
    					whoDependsOnMeArr = new JSONArray();
    					whoDependsOnMe.put(keyCr + "", whoDependsOnMeArr);
    				}
    				Iterator depRef = cd.getDependents().iterator();
    				while(depRef.hasNext()){
    					Object targetDep = depRef.next();
    					if(targetDep instanceof DependencyRef){
    						DependencyRef dcRef = (DependencyRef)targetDep;
    						ColumnRow cr = ColumnRow.valueOf(dcRef.getTarget().getColumn(), dcRef.getTarget().getRow());
    						// 用"-"连接(列，行)和目标标识
    						whoDependsOnMeArr.put(cr + "-" + dcRef.getTargetId());
    					}
    				}
    			}
    			if(cd.getDependencies() != null){
    				JSONArray dependsOnMeArr = null;
    				if(dependOnWho.opt(keyCr + "") != null){
    					dependsOnMeArr = (JSONArray)dependOnWho.get(keyCr + "");
    				} else {
    					dependsOnMeArr = new JSONArray();
    					dependOnWho.put(keyCr + "", dependsOnMeArr);
    				}
    				Iterator whoDepRef = cd.getDependencies().iterator();
    				while(whoDepRef.hasNext()) {
    					Object targetDep = whoDepRef.next();
    					if(targetDep instanceof DependencyRef){
    						DependencyRef dcRef = (DependencyRef)targetDep;
    						ColumnRow cr = ColumnRow.valueOf(dcRef.getTarget().getColumn(), dcRef.getTarget().getRow());
    						dependsOnMeArr.put(cr + "-" + dcRef.getTargetId());
    					}
    				}
    			}
    		}
    	}
    }

	/**
	 * Copies the layout's row and column positions, one per layout index, in index order, so entry
	 * i is the position of row or column i.
	 */
	private void collectColRowArray(WriteECReport tempReport, JSONArray colArray, JSONArray rowArray) {
		FormExecuter.RowColumnLayout xrl = ((CalculatableResWorkSheet) tempReport).getSE().getRowColumnLayout();
		int rows = xrl.getRowCount();
		int cols = xrl.getColumnCount();
		for(int i = 0; i < rows; i++) {
			rowArray.put(xrl.getRowPosition(i));
		}
		for(int i = 0; i < cols; i++) {
			colArray.put(xrl.getColumnPosition(i));
		}
	}

	/**
	 * Writes one record per inserted or deleted row block as index-count-cell-direction, with one
	 * index counter shared by both kinds. Cells in rows at or below the last row already covered
	 * are skipped, so a row yields at most one insert record and one delete record. Directions 2
	 * and 3 mean no insert or delete button was found, and the cell is the current cell.
	 * Directions 0 and 1 mean a button was found, and the cell is the button's position shifted to
	 * this block.
	 */
	private void collectDelInsRowArray(WriteECReport tempReport, JSONArray delInsRowArr) {
		int[] realRows = ((CalculatableResWorkSheet)tempReport).getSE().getRowColumnLayout().getRealRows();
		Map oriInsDelBtnMap = getOriInsDelBtnMap(tempReport);
		// 增加-删除行的索引
		int indexOfIns = 0;
		int maxInsColRow = -1;
		int maxDelColRow = -1;
		Iterator cellIt = tempReport.cellIterator();
		while (cellIt.hasNext()) {
			Object ce = cellIt.next();
			if(ce instanceof BCE_WRITE) {
				BCE_WRITE bce = (BCE_WRITE) ce;
				boolean isIns = bce instanceof BCE_Insert;
				boolean isDel = bce.isDel();

				if(!isIns && !isDel) {
					continue;
				}
				ColumnRow currentCR = ColumnRow.valueOf(bce.getColumn(), bce.getRow());
				ColumnRow oriCR = bce.getColumnRowFrom();
				ColumnRow oriRowBtnCR = currentCR;
				if(isIns) {
					if(bce.getRow() > maxInsColRow){
						// insert row dir
						int rowCount = 1;
						int rowDirection = 2;
						// A found button supplies the row count for inserts. Its row is shifted by
						// the offset between the current row and the origin row, counted as
						// indexes in realRows. For example, with the button at index 4, the origin
						// at index 3, the current row 10 and a row span of 1, the row is
						// 4+10-3-1=10.
						ColumnRow insertBtn = getOriInsDelButton(oriInsDelBtnMap, oriCR, true);
						if(insertBtn != null) {
							rowCount = ((AppendRowButton)oriInsDelBtnMap.get(insertBtn)).getCount();
							int realBtnCol = insertBtn.column;
							int realBtnRow = insertBtn.row;
							int rowSpan = bce.getRowSpan();
							int realFixRow = ArrayUtils.indexOf(realRows, realBtnRow);
							int oriFixRow = ArrayUtils.indexOf(realRows, oriCR.row);
							int newCurrentRow = realFixRow + currentCR.row - oriFixRow - rowSpan;
							oriRowBtnCR = ColumnRow.valueOf(realBtnCol, newCurrentRow);
							rowDirection = 0;
						}
						// The following rowCount-1 rows are treated as part of this block, so a
						// button count of 3 starting at row 7 skips rows up to 9.
						maxInsColRow = currentCR.row + rowCount - 1;
						delInsRowArr.put(
								indexOfIns++ + recordDelimiter +
										rowCount + recordDelimiter +
										oriRowBtnCR + recordDelimiter + rowDirection);
					}
				}
				if(isDel){
					if(bce.getRow() > maxDelColRow){
						// delete row dir
						int rowCount = 1;
						int rowDirection = 3;
						ColumnRow deleteBtn = getOriInsDelButton(oriInsDelBtnMap, oriCR, false);
						if(deleteBtn != null){
							int realBtnCol = deleteBtn.column;
							int realBtnRow = deleteBtn.row;
							int rowSpan = bce.getRowSpan();
							int realFixRow = ArrayUtils.indexOf(realRows, realBtnRow);
							int oriFixRow = ArrayUtils.indexOf(realRows, oriCR.row);
							int newCurrentRow = realFixRow + currentCR.row - oriFixRow - rowSpan;
							oriRowBtnCR = ColumnRow.valueOf(realBtnCol, newCurrentRow);
							rowDirection = 1;
						}
						// Delete records always count one row, so only cells in the same row are
						// skipped.
						maxDelColRow = currentCR.row + rowCount - 1;
						delInsRowArr.put(
								indexOfIns++ + recordDelimiter +
										rowCount + recordDelimiter +
										oriRowBtnCR + recordDelimiter + rowDirection);
					}
				}
			}
		}
	}
	
	/**
	 * Maps each template-origin cell to the first append-row or delete-row button found on a cell
	 * from it; cells with other widgets are ignored.
	 */
	private Map getOriInsDelBtnMap(WriteECReport tempReport){
		Map map = new HashMap();
		Iterator cellIt = tempReport.cellIterator();
		while (cellIt.hasNext()) {
			Object ce = cellIt.next();
			if(ce instanceof BCE_WRITE) {
				BCE_WRITE bce = (BCE_WRITE) ce;
				Widget widget = bce.getWidget();
				if(!(widget instanceof AppendRowButton) && !(widget instanceof DeleteRowButton)){
					continue;
				}
				ColumnRow oriCR = bce.getColumnRowFrom();
				if(!map.containsKey(oriCR)){
					map.put(oriCR, widget);
				}
			}
		}
		return map;
	}
	
	/**
	 * Returns the template position of a button of the requested kind whose fix cell equals oriCR,
	 * or null. If several buttons match, the HashMap iteration order decides which one is
	 * returned.
	 */
	private ColumnRow getOriInsDelButton(Map oriInsDelBtnMap, ColumnRow oriCR, boolean isIns){
		Set keySet = oriInsDelBtnMap.keySet();
		Iterator it = keySet.iterator();
		while(it.hasNext()){
			ColumnRow key = (ColumnRow)it.next();
			Widget btn = (Widget)oriInsDelBtnMap.get(key);
			if(isIns){
				if(btn instanceof AppendRowButton){
					ColumnRow fixCell = ((AppendRowButton)btn).getFixCell();
					if(ComparatorUtils.equals(fixCell, oriCR)){
						return key;
					}
				}
			} else {
				if(btn instanceof DeleteRowButton){
					ColumnRow fixCell = ((DeleteRowButton)btn).getFixCell();
					if(ComparatorUtils.equals(fixCell, oriCR)){
						return key;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Records each row at most once, the first time a cell with a higher row is visited, and only
	 * that cell's isDel flag decides. If the first cell seen in row 5 is not deleted, row 5 is not
	 * listed even if a later cell in that row is.
	 */
	private void collectDeletedRows(WriteECReport tempReport, JSONArray deletedRows) {
		Iterator cellIt = tempReport.cellIterator();
		int maxRow = -1;
		while (cellIt.hasNext()) {
			Object ce = cellIt.next();
			if(ce instanceof BCE_WRITE) {
				BCE_WRITE bce = (BCE_WRITE) ce;
				int currentRow = bce.getRow();
		   	 	if(currentRow > maxRow) {
		   	 		if(bce.isDel()){
		   	 			deletedRows.put(currentRow);
		   	 		}
		   	 		maxRow = currentRow;
		   	 	}
			}
    	}
	}
	
	/**
	 * One entry per verifier, kept at the same index. A value verifier gives its formula text and
	 * message; any other kind gives {"UNSUPPORT":true}, so the positions still line up. No write
	 * attributes means an empty array.
	 */
	private JSONArray createVerify(WriteECReport tempReport) throws Exception {
		JSONArray verifyArr = new JSONArray();
		ReportWriteAttrProvider reportWriteAttr = tempReport.getReportWriteAttr();
		if(reportWriteAttr == null) {
			return verifyArr;
		}
		int verifyCount = reportWriteAttr.getVerifierCount();
		for(int dIndex = 0; dIndex < verifyCount; dIndex++) {
			if(reportWriteAttr.getVerifier(dIndex) instanceof ValueVerifier) {
				ValueVerifier verifyObj = (ValueVerifier)reportWriteAttr.getVerifier(dIndex);
				JSONObject validationOBJ = new JSONObject();
				validationOBJ.put("formula", verifyObj.getFormula().getContent());
				validationOBJ.put("message", verifyObj.getMessage());
				verifyArr.put(validationOBJ);
			} else {
				JSONObject validationOBJ = new JSONObject();
				validationOBJ.put("UNSUPPORT", true);
				verifyArr.put(validationOBJ);
			}
		}
		return verifyArr;
	}

	/**
	 * The case-insensitive TreeMap lets the removals below match any casing, so "fr_username" is
	 * dropped too. Output keys come out sorted case-insensitively, and names that differ only in
	 * case collapse into one entry.
	 */
	private JSONObject createParameters(ReportSessionIDInfor infor) throws Exception {
		JSONObject parameters = new JSONObject();
		Map parametersMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		parametersMap.putAll(infor.getParameterMap4Execute());
		
		parametersMap.remove("FR_USERNAME");
		parametersMap.remove("FR_AUTHORITY");
		parametersMap.remove("FR_FS_AUTH_KEY");
		parametersMap.remove("FR_USERPOSITION");
		parametersMap.remove("FR_CURRENT_PRIVILEGE_LOADER");
		Set keys = parametersMap.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			Object key = it.next();
			parameters.put(key + "", parametersMap.get(key));
		}

		return parameters;
	}
	
	/**
	 * Builds the page's inline script: the panel template with a write-type panel config, loading
	 * markup and the toolbar, then the write scripts, and the process script only when a task id
	 * is present. Resource URLs are rewritten to zip paths, the images they point at are copied,
	 * and FR.$defaultImport script calls are replaced by the scripts themselves.
	 */
	private String createContentJs(ReportSessionIDInfor infor, Repository repository, ZipOutputStream zipStream) throws Exception {
		Map tplMap = ReportWebUtils.context4CommonPaneTpl(repository.getHttpServletRequest(), infor);
		Actor actor = infor.getActor();
    	Calculator calculator = Calculator.createCalculator();
		// The toolbar's JSON config is evaluated with the context book as the Report attribute.
		calculator.setAttribute(Report.class, ((ReportSessionIDInfor)infor).getContextBook());
		JSONObject pc = actor.panelConfig(repository);
		pc.put("type", "write");
		tplMap.put("panel_config", pc.toString());
		tplMap.put("__pi__", String.valueOf(false));
		String loading = createLoadJs(repository);
		tplMap.put("loading", loading);
		String toolbar_conf = createToolbarJs(repository, actor, calculator);
		tplMap.put("toolbar_conf", toolbar_conf);
		String content = TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", tplMap) + '\n';
		
		String writeJs = BaseUtils.readResourceAsString("/com/fr/write/web/js/write.js");
		content += writeJs + '\n';
		
		String writeOffline = BaseUtils.readResourceAsString("/com/fr/write/web/js/write_offline.js");
		content += writeOffline + '\n';
		long processTaskId = getProcessTaskId(repository);
		if(processTaskId > 0){
			String rpTools = BaseUtils.readResourceAsString("/com/fr/web/core/process/reportprocess/web/rp_tools.js");
			content += rpTools + '\n';
		}

		content = this.replaceServletURL(content, false);
		content += '\n';
		this.putResource(zipStream, content, false);

		// Runs after putResource, so images referenced only inside the inlined scripts are not
		// scanned here.
		content = this.dealImportJs(content);

		return content;
	}


	/**
	 * Renders the loading template with the sheet tabs, the parameter-panel JSON and the browser
	 * background of the context book.
	 */
	private String createLoadJs(Repository repo) throws Exception {
		HashMap templateDataMap = new HashMap();
		templateDataMap.put("rtype", "write");

	    // 模板名称
		int count = ((com.fr.web.core.ReportSession)RepositoryHelper.getSessionIDInfor(repo)).getReportCount();

		JSONArray sheetNameArray = new JSONArray();
		for (int i = 0; i < count; i++) {
			// 工作簿名称
			String sheetName = ((com.fr.web.core.ReportSession)RepositoryHelper.getSessionIDInfor(repo)).getReportName(i);
				// Sheets whose name is null are skipped, so the tab array can be shorter than the
				// report count.
				executeSheetName(repo, sheetName, sheetNameArray, i);
		}
		templateDataMap.put("sheets", sheetNameArray);
		// 参数配置
		templateDataMap.put("param", ParameterJsonBuilder.build(repo, false));
		// 画布背景
		JSONObject jo = BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(((com.fr.web.core.ReportSession)RepositoryHelper.getSessionIDInfor(repo)).getContextBook()), repo);
		templateDataMap.put("browserbg", jo);

		return TemplateUtils.renderTemplate("/com/fr/web/core/tpl/loading.tpl", templateDataMap);
	}
	private String createImportJs(ReportSessionIDInfor infor, ZipOutputStream zipStream) {
		String js = "";
		ReportWebAttr r = infor.getWorkBookDefine().getReportWebAttr();
		if (r != null && r.getJSImportCount() != 0) {
			StringBuffer jsb = new StringBuffer();
			for(int i = 0; i < r.getJSImportCount(); i ++) {
				String fileName = r.getJSImport(i);
				jsb.append("<script type=\"text/javascript\" src=\"" + this.incName +  "/" + fileName + "\"></script>");

				putImportResource(zipStream, fileName);
			}
			return jsb.toString();
		}
		return js;
	}

	private String createImportCss(ReportSessionIDInfor infor, ZipOutputStream zipStream) {
		String js = "";
		ReportWebAttr r = infor.getWorkBookDefine().getReportWebAttr();
		if (r != null && r.getCSSImportCount() != 0) {
			StringBuffer jsb = new StringBuffer();
			for(int i = 0; i < r.getCSSImportCount(); i ++) {
				String fileName = r.getCSSImport(i);
				jsb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\""  + this.incName +  "/" + fileName + "\">");

				putImportResource(zipStream, fileName);
			}
			return jsb.toString();
		}
		return js;
	}

	/**
	 * The entry is opened before the file is read, so a read failure leaves an empty entry; the
	 * error is only logged. The file is read as UTF-8 and written with the platform default
	 * charset.
	 */
	private void putImportResource(ZipOutputStream zipStream, String importFileName) {
		try {
			zipStream.putNextEntry(new ZipEntry(getFatherPath() + importFileName));

			String filePath = FRContext.getCurrentEnv().getWebReportPath() + "/" + importFileName;
			String js = TemplateUtils.readTemplate2String(filePath, "UTF-8");

			byte[] bytes = js.getBytes();
			zipStream.write(bytes);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * Names starting with "=" are evaluated as formulas. The tab id is the name followed by the
	 * sheet index, so "Sheet" at index 0 gets the id "Sheet0". Errors are logged and that tab is
	 * left out.
	 */
	private static void executeSheetName(Repository repo, String sheetName, JSONArray sheetNameArray, int index){
		try {
			if(sheetName == null){
				return;
			}
			CalculatorProvider cal = repo.getCalculator();
			if(sheetName.startsWith("=")){
				Object obj = cal.eval(sheetName);
				sheetName = Utils.objectToString(CalculatorProviderContext.getValueConverter().result2Value(obj));
			}
			sheetNameArray.put(new JSONObject().put("id", sheetName+ index).put("lazyload", true).put("closable", true).put("title", sheetName));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}


    /**
     * Starts from the default offline toolbar and adds at most one column/row append and one
     * column/row delete button, if any configured toolbar has them. Undo, redo and clear are
     * always added. In process mode the toolbar goes through the process handler, and every
     * manager left in the list is serialized.
     */
    private String createToolbarJs(Repository repository, Actor actor, Calculator calculator) {
 		JSONArray toolbars = new JSONArray();
		ToolBarManager tbm = ToolBarManager.createDefaultWriteOfflineToolbar();
		ToolBar tb = tbm.getToolBar();
		ToolBarManager[] tbms = actor.toolbarManagers(repository);

		boolean hasAppend = false;
		boolean hasDelete = false;
		for(int i = 0; i < tbms.length; i++) {
			ToolBarManager tmVar = tbms[i];
			ToolBar tbVar = tmVar.getToolBar();
			int count = tbVar.getWidgetSize();
			for (int j = 0; j < count; j++) {
				if(!hasAppend && tbVar.getWidget(j) instanceof AppendColumnRow) {
					tb.addWidget(new AppendColumnRow());
					hasAppend = true;
				} else if(!hasDelete && tbVar.getWidget(j) instanceof DeleteColumnRow){
					tb.addWidget(new DeleteColumnRow());
					hasDelete = true;
				}
			}
		}

		tb.addWidget(new Undo());
		tb.addWidget(new Redo());
		tb.addWidget(new Clear());
		
		long processTaskId = getProcessTaskId(repository);
		long allProcessTaskIds = getAllProcessTaskId(repository);
		if(processTaskId > 0) {
			List reportprocessToolbars = new ArrayList();
			reportprocessToolbars.add(tbm);
			tbms = new ToolBarManager[] {tbm};
			ReportWebUtils.dealReportProcessToolbar(repository, tbms, reportprocessToolbars, processTaskId, allProcessTaskIds);
			Iterator tbmIt = reportprocessToolbars.iterator();
			while(tbmIt.hasNext()) {
				tbm = (ToolBarManager)tbmIt.next();
				toolbars.put(tbm.toJSONConfig(repository, calculator));
			}
		} else {
			toolbars.put(tbm.toJSONConfig(repository, calculator));
		}
		
		return toolbars.toString();
    }

	//导出报表的js文件
    private String createJS(ReportRepositoryDeal rrDeal) throws Exception {
        HttpServletRequest request = rrDeal.getHttpServletRequest();
        Locale locale = WebUtils.getLocale(request);
		// Saves the heartbeat variable and forces it to "false" so the embedded script omits
		// heartbeat code, then restores the saved value.
		String oldHeart = Utils.objectToString(((Map) Calculator.getSavedVariables()).get("session_heart_beat"));
		Calculator.setThreadSavedParameter("session_heart_beat", "false"); //这边设置为false,使其不包含心跳时间的js代码
		String script = EmbedResourceAction.getScript(request, locale);
		script += '\n';
		Calculator.setThreadSavedParameter("session_heart_beat", oldHeart);//这边还是要设置回原值，避免副作用。

		// These scripts are appended unconditionally and recorded in jsList, so dealImportJs will
		// not append them a second time.
		String[] otherJS = otherJsFiles();
		for (int i = 0; i < otherJS.length; i++) {
			script = addJavaScript(script, otherJS[i]);
		}

		script = this.dealImportJs(script);

		script += '\n';

        return script;
    }

	private String[] otherJsFiles() {
		return new String[]{"com/fr/web/core/js/jquery.calculator.js", "com/fr/web/core/js/jquery.function.js"
			};
	}
	
	/**
	 * 导出报表的css文件
	 */
	private String createCSS(ZipOutputStream zipStream, ReportRepositoryDeal rrDeal) throws Exception {
        // Concatenates the client CSS files, write.css and process CSS when a task id is present,
        // with a newline after each. Resource URLs are rewritten to images/, which resolves
        // against inc/ where the stylesheet lives.
        String css = "";
        String[] cssFiles = StableFactory.getCssFiles4WebClient();
        for (int i = 0; i < cssFiles.length; i++) {
        	css += BaseUtils.readResourceAsString(cssFiles[i]) + '\n';
        }
		String writeCss = BaseUtils.readResourceAsString("/com/fr/write/web/css/write.css");
		css += writeCss + '\n';
		String[] otherCSS = otherCssFiles();
		for (int i = 0; i < otherCSS.length; i++) {
			css += BaseUtils.readResourceAsString(otherCSS[i]) + '\n';
		}
		long processTaskId = getProcessTaskId(rrDeal);
		if(processTaskId > 0){
			String rpTools = BaseUtils.readResourceAsString("/com/fr/web/core/process/reportprocess/web/rp_tools.css");
			css += rpTools + '\n';
		}

		// For example url(${servletURL}?op=resource&resource=/com/fr/web/a.png) becomes
		// url(images/com/fr/web/a.png), which putResource then stores at
		// rootName/inc/images/com/fr/web/a.png.
		css = css.replaceAll("\\$\\{servletURL\\}\\?op=resource&resource=/", this.imageRootName + "/");
        this.putResource(zipStream, css, true);

        // Toolbar CSS is appended after the resource scan; its single sprite image is written by
        // dealWithToolbarCss itself.
        css += this.dealWithToolbarCss(rrDeal, zipStream) + '\n';
        
        return css;
    }

	/**
	 * 需要导出css的文件数组（除去了StableFactory.getCssFiles4WebClient()方法中的css文件）
	 * @return css文件列表
	 */
	private String[] otherCssFiles() {
		return new String[]{
		};
	}

	/**
	 * Copies classpath resources named in content into the zip. In web mode it matches
	 * "com/fr/..." paths and stores them under rootName/inc/images/. Otherwise it matches paths
	 * starting with inc and stores them at their own relative path. Missing or empty resources and
	 * names already in resourceList are skipped.
	 */
	private void putResource(ZipOutputStream zipStream, String content, boolean isWebResource) throws Exception{
		String regOfImage = isWebResource ? "com\\/fr\\/" : this.incName;

        Pattern p = Pattern.compile(regOfImage + "+[\\/\\w&#;.-]+");
        Matcher m = p.matcher(content);

		while(m.find()) {
			String target = m.group();
            // Matches taken from HTML may contain numeric character references, which are decoded
            // before the path is used.
            if(target.indexOf("&#") != -1){
                target = CodeUtils.attributeHtmlDecode(target);
            }
            // In non-web mode only paths containing /com/fr are copied, so inc/ links to user
            // import files are left alone.
            if(isWebResource || target.indexOf("/com/fr") != -1) {
				String targetPath = target;
				if(target.startsWith(this.incName + "/")){
					// Strips "inc/images" (3+6+1 = 10 characters), leaving the leading
					// "/com/fr/..." classpath path.
					targetPath = target.substring(this.incName.length() + this.imageRootName.length() + 1);
				}
				InputStream ism = BaseUtils.readResource(targetPath);
				ByteArrayOutputStream os = null;
				if (ism != null) {
					// 读取图片
					os = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFFER_LEN];
					int len = 0;
					try {
						while ((len = ism.read(buffer, 0, BUFFER_LEN)) > 0) {
							os.write(buffer, 0, len);
						}
					} finally {
						ism.close();
					}
					byte[] picBytes = os.toByteArray();
					// 写入图片
					String resourceName = this.rootName  + "/" + (isWebResource ? (this.incName + "/" + this.imageRootName + "/") : "") + target;
					if (picBytes.length > 0 && !this.resourceList.contains(resourceName)) {
						zipStream.putNextEntry(new ZipEntry(resourceName));
						zipStream.write(picBytes);
						this.resourceList.add(resourceName);
					}
				}
            }
        }
	}

	/**
	 * Appends a classpath script, with its resource URLs rewritten to inc/images, and records the
	 * path in jsList.
	 */
	private String addJavaScript(String content, String js) {
		String finereportJs = BaseUtils.readResourceAsString(js);
		finereportJs = this.replaceServletURL(finereportJs, false);

        content += finereportJs + '\n';
		jsList.add(js);

		return content;
	}

	/**
	 * Inlines scripts named in FR.$defaultImport calls. The path starts two characters after "(",
	 * skipping the quote, and ends at ".js", so FR.$defaultImport('/com/fr/a.js','js') gives
	 * "/com/fr/a.js". The matcher scans the text as it was on entry, so imports inside appended
	 * scripts are not inlined; the final replaceAll still strips their calls. Calls without .js
	 * are skipped but removed as well.
	 */
	private String dealImportJs(String content) {

		Pattern p = Pattern.compile("FR\\.\\$defaultImport\\(+['\\\"\\,\\.\\/ \\w\\r\\n]+\\)");
        Matcher m = p.matcher(content);


		while(m.find()) {
		String target = m.group();
		 if(!target.contains(".js")){
				continue;
			}
			String js = target.substring(target.indexOf("(") + 2, target.indexOf(".js") + 3);
			if(js.length() > 0 && !jsList.contains(js)) {
				content = this.addJavaScript(content, js);
				jsList.add(js);
			}
		}

		// 在追加了导入的js之后的内容上去掉导入语句
		content = p.matcher(content).replaceAll("");
		return content;

	}
    
    /**
     * Rewrites the toolbar sprite URL in the icon CSS to
     * images/com/fr/web/images/toolbar-image.png and writes the sprite bytes at that path under
     * inc/.
     */
    private String dealWithToolbarCss(ReportRepositoryDeal rrDeal, ZipOutputStream zipStream) throws Exception {
    	HttpServletRequest request = rrDeal.getHttpServletRequest();
        String imageAppName = imageRootName + "/com/fr/web/images/toolbar-image.png";
        String css = IconManager.getIconManager().getCssFile(WebUtils.createServletURL(request), Browser.resolve(request))
        						.replaceAll(DataUtils.createServletURL(rrDeal.getHttpServletRequest()) + "\\?op=toolbar_icon&id=toolbar-image.png", imageAppName);
 
        byte[] imageContent = IconManager.getIconManager().getAllInOneImageBytes(WebUtils.createServletURL(request));
        zipStream.putNextEntry(new ZipEntry(getFatherPath() + imageAppName));
        zipStream.write(imageContent);
        
        return css;
    }

	/**
	 * Copies the tree-widget images, which the stylesheet scan does not reach, using web mode so
	 * they land under rootName/inc/images/com/fr/...; then writes the localized readme.
	 */
	private void putOtherResource(ZipOutputStream zipStream) throws Exception {
		String imgResources = "";
		imgResources += this.imageRootName + "/com/fr/web/core/js/jquerytree/images/s.gif" + '\n';
		imgResources += this.imageRootName + "/com/fr/web/core/js/jquerytree/images/icons/checkbox_0.gif" + '\n';
		imgResources += this.imageRootName + "/com/fr/web/core/js/jquerytree/images/icons/checkbox_1.gif" + '\n';
		imgResources += this.imageRootName + "/com/fr/web/core/js/jquerytree/images/icons/checkbox_2.gif" + '\n';

		String importResources = "";
		importResources += this.incName + "/" + this.imageRootName + "..." + '\n';

        this.putResource(zipStream, imgResources, true);
        this.putResource(zipStream, importResources, false);

		byte[] bytes = Inter.getLocText("FR-Engine-Offline_ReadMe").getBytes();
		zipStream.putNextEntry(new ZipEntry(this.rootName  + "/" + "readme.txt"));
		zipStream.write(bytes);
	}

	/**
	 * Returns the write-frozen cell, or null when there is no setting or no frozen cell. For a
	 * write report the template position is mapped to its position in the result.
	 */
	private ColumnRow getFrozenColumnRow(Report report) {
		ReportSettingsProvider rs = null;
		if((rs = report.getReportSettings()) != null){
			ColumnRow cr = rs.getWriteFrozenColumnRow();
			if(cr != null){
				if(report instanceof WriteECReport) {
					return ((WriteECReport)report).getResultColumnRow(ColumnRow.valueOf(cr.column,cr.row));
				}
				return ColumnRow.valueOf(cr.column,cr.row);
			}
		}
		return null;
	}

	/**
	 * Shared folder for scripts, styles and images: rootName/inc/.
	 */
	private String getFatherPath(){
		return this.rootName + "/" + this.incName + "/";
	}

	private String getImageFatherPath() {
		return getFatherPath() + this.imageRootName + "/";
	}
	
	/**
	 * Rewrites the four spacing and quote forms of FR.servletURL + '?op=resource&resource=' into a
	 * relative quoted path. With isWebFile false, '/com/fr/a.png' gets the prefix 'inc/images',
	 * giving 'inc/images/com/fr/a.png'.
	 */
	private String replaceServletURL(String content, boolean isWebFile) {
		String replaceContent = isWebFile ? this.imageRootName : (this.incName + "/" + this.imageRootName);
		content = content.replaceAll("FR.servletURL \\+ '\\?op=resource\\&resource=", "'" + replaceContent);
        content = content.replaceAll("FR.servletURL\\+'\\?op=resource\\&resource=", "'" + replaceContent);
        content = content.replaceAll("FR.servletURL \\+ \\\"\\?op=resource\\&resource=", "\"" + replaceContent);
        content = content.replaceAll("FR.servletURL\\+\\\"\\?op=resource\\&resource=", "\"" + replaceContent);
		return content;
	}
	
	/**
	 * Task id read from a request attribute; callers treat only values above zero as a process
	 * task.
	 */
	private long getProcessTaskId(Repository repo){
		return ProcessUtils.getIdFromStr(Utils.objectToString(repo.getHttpServletRequest().getAttribute("__processtaskid__")));
	}
	/**
	 * Id read from the __allprocesstaskid__ request parameter and passed to the process toolbar
	 * handler.
	 */
	private long getAllProcessTaskId(Repository repo){
		return ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(repo.getHttpServletRequest(), "__allprocesstaskid__"));
	}
}
