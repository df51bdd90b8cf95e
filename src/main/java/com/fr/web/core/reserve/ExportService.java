/*
 * Handles the export action. It finds the report session, prepares response headers, picks an
 * exporter and a record type from the format and extype parameters, and writes the report to the
 * response through a logging helper. dealWithExport is the shared entry and carries a PDF-print
 * flag; doExport passes one-element arrays so getExporterAndType can return both the exporter and
 * the record type. A null record type means no format matched, and an error is sent instead. The
 * genpdfprint session attribute set while building a PDF exporter is reset to false once the
 * export returns.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.StreamExcelExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.layer.cell.LargeDataReport;
import com.fr.report.core.layer.cell.LargeDataSheetReport;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.Browser;
import com.fr.web.core.actions.PrintOffsetCalculator;
import com.fr.web.core.actions.AbstractWebActionService;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出. 参数:sessionID:当前查看报表在报表缓存中的ID
 *
 */
public class ExportService extends AbstractWebActionService {
    /**
     * Computed once at class load from license availability and offline-write support; checked
     * before the write_html export.
     */
    private static boolean offlineWriteAble = true;

    static {
        offlineWriteAble = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.OFFLINE_WRITE.support();
    }

    /**
     * 操作符:op=export
     * 
     * @return 操作
     */
    public String actionOP() {
        return "export";
    }

    /**
     * 处理EXPORT操作请求
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @param sessionID
     *            sessionID
     * @throws Exception
     *             导出出错误异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // When sessionID is null, dealWithExport reads it from the request parameter.
        dealWithExport(req, res, sessionID, false);
    }

    public static void dealResponse4Export(HttpServletResponse res) {
        // reset drops earlier headers and any buffered body; the second setHeader replaces the
        // first Cache-Control value, so only max-age=3 is sent.
        res.reset();
        res.setHeader("Cache-Control", "public");
        res.setHeader("Cache-Control", "max-age=3");
    }

    public static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID,
            boolean pdfprint) throws Exception {
        if (sessionID == null) {
            sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }
        ReportSessionIDInfor sid = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown session ends the call without writing anything to the response.
        if (sid == null) {
			// 通过session获取不到报表时直接返回
            return;
        }
        dealResponse4Export(res);
        String exportFormat = WebUtils.getHTTPRequestParameter(req, "format");

        String filename = WebUtils.getHTTPRequestParameter(req, "__filename__");
        // Name order: request parameter, then session parameter, then the web title with
        // whitespace and commas turned into underscores, e.g. "Sales Report, 2" becomes
        // "Sales_Report__2".
        if (filename == null) {
            filename = (String) sid.getParameterValue("__filename__");
        }
        if (filename == null) {
            filename = sid.getWebTitle().replaceAll("\\s", "_").replaceAll(",", "_");
        }
        Browser browser = Browser.resolve(req);
        // Encoded to suit the requesting browser's download handling.
        String encodedFileName = browser.getEncodedFileName4Download(filename);

        doExport(req, res, sid, exportFormat, encodedFileName, pdfprint, browser);

        // 重置genpdfprint属性
        sid.setAttribute("genpdfprint", Boolean.FALSE);
    }

    private static void doExport(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sid,
            String exportFormat, String encodedFileName, boolean forPDFPrint, Browser browser) throws Exception {
        AppExporter exporter = null;
        DeclareRecordType recordType = null;

        //获取导出Exporter和recordType的返回值赋值给数组exporters和recordTypes
        AppExporter[] exporters = {exporter};
        DeclareRecordType[] recordTypes = {recordType};
        // Each helper fills slot 0 of its array, or leaves it null when the format is unknown.
        getExporterAndType(req, res, sid, exportFormat, encodedFileName, forPDFPrint, browser, exporters, recordTypes);
        exporter = exporters[0];
        recordType = recordTypes[0];

        // Covers both a null format and a name that matches no branch.
        if (recordType == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "Cannot recognize the specifed export format:" + exportFormat
                            + ",\nThe correct format can be PDF,Excel,Word,SVG,CSV,Text or Image.");
            return;
        }
        // 导出
        OutputStream outputStream = res.getOutputStream();
        // Export errors are logged and passed to the error handler; the stream is still flushed
        // and closed afterwards, and an IOException there is ignored.
        try {
            LogUtils.exportAndLogRecord(exporter, outputStream, new ReportRepositoryDeal(req, sid), recordType);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }

        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
        }
    }

    private static void getExporterAndType(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sid,
            String exportFormat, String encodedFileName, boolean forPDFPrint, Browser browser,
            AppExporter[] exporters, DeclareRecordType[] recordTypes) throws Exception {
        if (exportFormat == null) {
            return;
        }
        // Names match without regard to case; each branch sets content headers before the exporter
        // writes.
        if (exportFormat.equalsIgnoreCase("PDF")) {
            ExportUtils.setPDFContent(res, encodedFileName, forPDFPrint);

            exporters[0] = getPDFExporter(req, sid);
            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_PDF;
        } else if (exportFormat.equalsIgnoreCase("Excel")) {
            dealExcelExporter(req, res, sid, exporters, recordTypes, encodedFileName, browser);
        } else if (exportFormat.equalsIgnoreCase("Word")) {
            ExportUtils.setWordConetent(res, encodedFileName);
            exporters[0] = new WordExporter();
            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_WORD;
            //矢量图导出
        } else if (exportFormat.equalsIgnoreCase("SVG")) {
        	 ExportUtils.setSVGContext(res, encodedFileName);
             exporters[0] = new SVGExporter();
             recordTypes[0] = DeclareRecordType.EXPORT_TYPE_SVG;
        } else if (exportFormat.equalsIgnoreCase("CSV")) {
            ExportUtils.setCSVContext(res, encodedFileName);
            exporters[0] = new CSVExporter();
            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_CSV;
        } else if (exportFormat.equalsIgnoreCase("Text")) {
            ExportUtils.setTextContext(res, encodedFileName);
            exporters[0] = new TextExporter();
            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_TEXT;
        } else if (exportFormat.equalsIgnoreCase("image")) {
        	// Here the record type is chosen first, because its type string sets both the image
        	// format and the content header.
        	recordTypes[0] = getImageExportType(req);
        	exporters[0] = new ImageExporter(recordTypes[0].getTypeString(),96);
        	ExportUtils.setImageContext(res, encodedFileName, recordTypes[0].getTypeString());
        } else if (exportFormat.equalsIgnoreCase("cpt")) {
            String cptFileName = encodedFileName;
            // Without an explicit __filename__ request parameter, a timestamp is added after a
            // slash, and then every slash becomes an underscore, so the name has no path
            // separator.
            if (StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "__filename__"))) {
                cptFileName = encodedFileName + "/" + DateUtils.DATEFORMAT1.format(new Date());
                cptFileName = cptFileName.replaceAll("\\/", "_");
            }
            ExportUtils.setCPTContext(res, cptFileName);
            exporters[0] = new CPTExporter();
        	recordTypes[0] = DeclareRecordType.EXPORT_TYPE_CPT;
        } else if (exportFormat.equalsIgnoreCase("html")) {
            ExportUtils.setHTMLContext(res, encodedFileName);
            exporters[0] = new HTMLExporter();
            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_HTML;
        } else if (exportFormat.equalsIgnoreCase("write_html")) {
            // Fails before any header is set when offline writing is not licensed.
            if (!offlineWriteAble) {
                throw new RegistEditionException(VT4FR.OFFLINE_WRITE, false);
            }
            ExportUtils.setZipContext(res, encodedFileName,true);
            // Created by registered name through StableFactory rather than by a direct
            // constructor.
            exporters[0] = (AppExporter) StableFactory.createNewObject("WriterHTMLExporter");
            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_WRITE_HTML;
        }

    }

    private static AppExporter getPDFExporter(HttpServletRequest req, ReportSessionIDInfor sid) {
        String type = WebUtils.getHTTPRequestParameter(req, "extype");
        // PDF print is on only when the parameter is exactly "true"; the flag is stored in the
        // session for this request.
        boolean isPDFPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req,"isPDFPrint"),"true");
        sid.setAttribute("genpdfprint", isPDFPrint);
        if (isPDFPrint) {
            LogUtils.recordPrintInfo(sid.getBookPath(), sid.getParameterMap4Execute4Consisent(),
                    DeclareRecordType.PRINT_TYPE_PDF, sid, FRLogManager.getDeclareSQLContent());
            // Non-IE browsers only cause a localized message to be logged; the export still goes
            // ahead.
            if (!Browser.resolve(req).isIE()) {
                FRContext.getLogger().error(Inter.getLocText("NS_print_pdf"));
            }
        }
        
        // 总是计算offset，非PDF打印时使用空偏移
        float[] offset = (new PrintOffsetCalculator()).calculateOffset(sid);
        if (!isPDFPrint) {
            offset = new float[2];
        }
        sid.setoffset(offset);
        
        PDFExporter exporter;
        // extype "rs" selects PDFExporter2; any other value, or none, selects PDFExporter.
        if (ComparatorUtils.equals("rs", type)) {
            exporter = new PDFExporter2(isPDFPrint);
        } else {
            exporter = new PDFExporter(isPDFPrint);
        }
        return exporter;
    }

    private static void dealExcelExporter(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sid,
            AppExporter[] exporters, DeclareRecordType[] recordTypes, String encodedFileName, Browser browser) {

        String type = WebUtils.getHTTPRequestParameter(req, "extype");
        ResultWorkBook workBook = sid.getWorkBook2Show();
        // Stays true unless a large-data report is found with extype simple.
        boolean allSheet = true;
        // The first large-data report decides: simple clears allSheet, and any extype other than
        // sheet becomes ldpage; the loop stops there. Example: extype simple gives ldpage with
        // allSheet false, while sheet stays sheet.
        for (int i=0; i<workBook.getReportCount(); i++) {
        	if ((workBook.getReport(i) instanceof LargeDataReport)
        			|| (workBook.getReport(i) instanceof LargeDataSheetReport)) {
        		if ("simple".equalsIgnoreCase(type)) {
        			allSheet = false;
        		}
        		if (!"sheet".equalsIgnoreCase(type)) {
        			type = "ldpage";
        		}
        		break;
        	}
        }
        
        // Large-data export is zipped; whether a content type is set depends on the browser.
        if ("ldpage".equalsIgnoreCase(type)) {
        	ExportUtils.setZipContext(res, encodedFileName, browser.shouldSetContentTypeOnZipDownload());
        	exporters[0] = new LargeDataPageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sid.getContextBook()), allSheet);
        	recordTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_LARGE;
        } else {
        
	        // The Excel 2007 headers are used when the POI jar is present, and the older Excel
	        // headers otherwise.
	        if (ExcelUtils.checkPOIJarExist()) {
	            ExportUtils.setExcel2007Content(res, encodedFileName);
	        } else {
	            ExportUtils.setExcelContent(res, encodedFileName);
	        }
	        // Other or absent extype values fall through to the paged exporter; stream shares the
	        // original-Excel record type with simple.
	        if ("simple".equalsIgnoreCase(type)) {
	            exporters[0] = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sid.getContextBook()));
	            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
	        } else if ("sheet".equalsIgnoreCase(type)) {
	            exporters[0] = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sid.getContextBook()));
	            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGESHEET;
	        } else if ("stream".equalsIgnoreCase(type)) {
	            exporters[0] = new StreamExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sid.getContextBook()));
	            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
	        } else {
	            exporters[0] = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sid.getContextBook()));
	            recordTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
	        }
        }
    }
    
    //图片的扩展名类型
    private static DeclareRecordType getImageExportType(HttpServletRequest req) {
    	DeclareRecordType[] types = new DeclareRecordType[] {
    					DeclareRecordType.EXPORT_TYPE_IMAGE_PNG, 
    					DeclareRecordType.EXPORT_TYPE_IMAGE_JPG, 
    					DeclareRecordType.EXPORT_TYPE_IMAGE_GIF, 
    					DeclareRecordType.EXPORT_TYPE_IMAGE_BMP,
    					DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP
        };
    	
    	String extype = WebUtils.getHTTPRequestParameter(req, "extype");
    	// Defaults to PNG at index 0 when extype is missing or matches no type string, compared
    	// without regard to case.
    	int n = 0;
    	if (extype != null) {
	    	for (int i = 0; i < types.length; i++) {
	    		if (extype.equalsIgnoreCase(types[i].getTypeString())) {
	    			n = i;
	    			break;
	    		}
	    	}
    	}
		return types[n];
    }
}
