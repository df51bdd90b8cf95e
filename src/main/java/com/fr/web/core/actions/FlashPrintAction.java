/*
 * Serves print requests for a report page held in a session, writing the page either as a Flash
 * movie or as a PNG image. A license check made once when the class loads gates all output.
 * printReport looks up the session, stores a print offset on it, fetches the requested preview
 * page and streams it. It then logs the print only when the request marks it as a first print. A
 * missing session gets a plain "done" reply instead of a page.
 */
package com.fr.web.core.actions;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.SWFExporter;
import com.fr.log.LogUtils;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 专门用于处理报表打印的请求。
 * 
 */
public class FlashPrintAction extends ActionNoSessionCMD {
	/**
	 * Shared by every request and set once by the static block. When it is false, every
	 * printReport call throws before writing anything.
	 */
	private static boolean flashEnabled = true;
	static {
        flashEnabled = VT4FR.isLicAvailable(StableUtils.getBytes())
                && VT4FR.FLASH_PRINT.support();
    }

    @Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
        // The fs_print command always prints as Flash; the PNG branch is reached only by callers
        // that pass false.
        printReport(req, res, true);
    }
    
    public String getCMD(){
    	return "fs_print";
    }
    
    /**
     * 得到打印请求中的页码信息
     * 
     * @param req HTTP请求
     * @return 页码信息
     */
    private static int getPageIndex(HttpServletRequest req) {
    	// The pn parameter is a zero-based page index and defaults to 0 when absent. A non-numeric
    	// value makes Integer.parseInt throw NumberFormatException.
    	String pageNum = WebUtils.getHTTPRequestParameter(req, "pn");

        int pageIdx = 0;

        if (pageNum != null) {
            pageIdx = Integer.parseInt(pageNum);
        }

        return pageIdx;
    }

    /**
     * 根据请求和响应，输出不同的报表打印形式
     * 
     * @param req HTTP请求
     * @param res HTTP响应
     * @param asSwf 是否表示为flash形式的打印
     * @throws Exception 异常
     */
    public static void printReport(HttpServletRequest req,
    		HttpServletResponse res, boolean asSwf) throws Exception {
        if (!flashEnabled) {
            throw new RegistEditionException(VT4FR.FLASH_PRINT, true);
        }

        res.setHeader("Cache-Control", "private");
        // setHeader replaces the earlier value, so the response carries only max-age=1.
        res.setHeader("Cache-Control", "max-age=1");

        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session id gets the text "done" instead of a page.
        if(sessionIDInfor == null){
        	writeDoneMessage(res);
        	return;
        }
        // The offset is stored on the session before the preview page is fetched below.
        sessionIDInfor.setoffset(new PrintOffsetCalculator().calculateOffset(sessionIDInfor));
        ReportPageProvider rpp = sessionIDInfor.getPrintPreviewReportPage(getPageIndex(req));

        OutputStream out = res.getOutputStream();

        if (asSwf) {
            writeSwf(req, res, rpp, out);
        } else {
            res.setContentType("image/png");
            GeneralUtils.writeImage(rpp.toImage(), "png", out);
        }

        out.flush();
        // A failure while closing the stream is ignored, so the logging step after it still runs.
        try {
            out.close();
        } catch (IOException e) {

        }
        
        // Runs only after the page has been fully written.
        recordFlashPrint(req, sessionIDInfor);
    }
    
    /**
     * 报表执行之后，记录日志
     * @param req
     * @param sessionIDInfor
     */
    private static void recordFlashPrint(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
		String print = WebUtils.getHTTPRequestParameter(req, "__flashfirstpm__");
		
		// The log entry is made only when the __flashfirstpm__ parameter is present, whatever its
		// value.
		if (print != null){
			//记录日志
	        LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(), 
	        		DeclareRecordType.PRINT_TYPE_FLASH, sessionIDInfor, 
	        		FRLogManager.getDeclareSQLContent());
		}
	}

    private static void writeSwf(HttpServletRequest req,
    		HttpServletResponse res, ReportPageProvider rpp,
            OutputStream out) throws Exception {
    	// Boolean.valueOf is true only for the text "true" in any case, so a missing parameter
    	// gives false.
    	boolean printAsImage = Boolean.valueOf(WebUtils
    			.getHTTPRequestParameter(req, "isPrintAsImage"));
    	boolean isPPAPI = Boolean.valueOf(WebUtils
    			.getHTTPRequestParameter(req, "isPPAPI"));

        res.setContentType("application/x-shockwave-flash");

        SWFExporter exporter = new SWFExporter(printAsImage, isPPAPI);

        ReportPageProvider[] rpArray = new ReportPageProvider[] { rpp };

        Object [] args = new Object[]{rpArray, false};

        // Wraps the single page in a page set that StableFactory builds by name, because the
        // exporter takes a page set rather than one page.
        PageSetProvider pageSet = (PageSetProvider) StableFactory.createNewObject("ArrayPageSet", args);
        exporter.export(out, pageSet);
    }

    private static void writeDoneMessage(HttpServletResponse res)
            throws Exception {
        res.setContentType("text/plain");

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print("done");
        pw.flush();
        pw.close();
    }

}
