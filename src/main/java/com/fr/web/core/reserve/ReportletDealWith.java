/*
 * Serves a report template by resolving the session and running any pretreatment, then choosing a
 * path from request parameters: format=pdfprint goes to PDF printing, any other format to export,
 * isWriteOfflinePage to offline writing, and everything else to page rendering. Page rendering
 * looks up the ReportSessionIDInfor, sends mobile devices JSON with sheet names and
 * parameter-panel settings, and lets the Actor flush HTML for other devices. Embedded templates
 * skip the pretreatment and the parameter dispatch and go straight to page rendering with their
 * own actor.
 */
package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.action.PDFPrintPrintAction;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportletDealWith {
    /**
     * Past Expires date, -10 ms from the epoch, used by makeSureNotUseCacheWhenBack.
     */
    private static int CACHEEXPIRES = -10;

    private ReportletDealWith(){
    	
    }
    /**
     * format is checked before isWriteOfflinePage, so a request carrying both is exported; the
     * embed flag is true only for the exact string "true".
     */
    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, Weblet reportlet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, reportlet);
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }
        if (ExtraClassManager.getInstance().getPretreatment() != null) {
            ExtraClassManager.getInstance().getPretreatment().pretreat(req, res, sessionID);
        }
        if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "format"), "pdfprint")) {
                PDFPrintPrintAction.dealWidthPrint(req, res);
            } else {
                ExportService.dealWithExport(req, res, sessionID, "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
            }
        } else if (WebUtils.getHTTPRequestParameter(req, "isWriteOfflinePage") != null) {
            // The offline page receives the session ID in a small object literal, so ID 123 gives
            // {sessionID:"123"}.
            OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), "{sessionID:\"" + sessionID + "\"}");
        } else {
            // The actor comes from the request here, while dealWithEmbeddedReportlet passes the
            // embedded reportlet's own actor.
            dealWithPageHtml(req, res, sessionID, ActorFactory.getActor(req));
        }
    }

    /**
     * 为被嵌入的模板重新生成sessionID，并输出页面
     *
     * @param req
     * @param res
     * @param embededTplReportlet
     */
    public static void dealWithEmbeddedReportlet(HttpServletRequest req, HttpServletResponse res, EmbeddedTplReportlet embededTplReportlet) throws Exception {

        // No pretreatment or format dispatch happens on this path; a missing or unregistered
        // session ID ends it silently.
        String sessionID = SessionDealWith.generateSessionID(req, res, embededTplReportlet);
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        dealWithPageHtml(req, res, sessionID, embededTplReportlet.getActor());
    }

    private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID, Actor reportletActor) throws Exception {
        // The cast requires a ReportSessionIDInfor; a null lookup writes nothing.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        if (WebUtils.getDevice(req).isMobile()) {
            dealWithMobile(req, res, sessionIDInfor, reportletActor);
        } else {
            dealWithHtml(req, res, sessionIDInfor, reportletActor);
        }
    }

    /**
     * Builds the mobile JSON: reportAttr only when non-null, always sessionid, and sheets only for
     * more than one report, skipping null names, so reports named A, null and C give sheets
     * ["A","C"].
     */
    private static void dealWithMobile(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, Actor reportletActor) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();
        JSONObject reportAttr = sessionIDInfor.getActor().createReportWebAttr4Mobile(req, sessionIDInfor);
        if (reportAttr != null) {
            jo.put("reportAttr", reportAttr);
        }
        jo.put("sessionid", sessionIDInfor.getSessionID());
        int reportCount = sessionIDInfor.getReportCount();
        if (reportCount > 1) {
            JSONArray ja = new JSONArray();
            jo.put("sheets", ja);
            for (int i = 0; i < reportCount; i++) {
                String reportName = sessionIDInfor.getReportName(i);
                if (reportName != null) {
                    ja.put(reportName);
                }
            }
        }


        ReportParameterAttr reportParaAttr = getReportParameterAttr(sessionIDInfor);
        ReportRepositoryDeal repositoryDeal = new ReportRepositoryDeal(req, sessionIDInfor);
        // Parameter keys are added only when the panel is to be shown and the workbook has a
        // parameter attribute; ParameterUI then writes its widgets into the same object.
        if (ReportWebUtils.isShowParameterPanel(repositoryDeal) && reportParaAttr != null) {
            jo.put("delay", reportParaAttr.isDelayPlaying());
            jo.put("isShowWindow", reportParaAttr.isShowWindow());
            ParameterUI ui = reportParaAttr.getParameterUI();
            if (ui != null) {
                ui.executeMobileParaWidgets(repositoryDeal, jo);
            }
        }
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    /**
     * Returns null when the session has no workbook definition, which the caller treats as having
     * no parameter panel.
     */
    private static ReportParameterAttr getReportParameterAttr(ReportSessionIDInfor sessionIDInfor) {
        TemplateWorkBook tpl = sessionIDInfor.getWorkBookDefine();
        return tpl == null ? null : tpl.getReportParameterAttr();
    }


    /**
     * The locale comes from the session's fr_locale parameter when non-empty, otherwise from the
     * request parameter, which may be null. Exceptions from flushHtml are logged and not rethrown.
     */
    private static void dealWithHtml(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, Actor reportletActor) {
        Map<String, Object> globalmap = reportletActor.createContext4Tpl(req, sessionIDInfor);
        makeSureNotUseCacheWhenBack(res);
        String fr_locale = (String) sessionIDInfor.getParameterValue("fr_locale");
        if (StringUtils.isNotEmpty(fr_locale)) {
            globalmap.put("__fr_locale__", fr_locale);
        } else {
            // 从请求中获取语言
            globalmap.put("__fr_locale__", WebUtils.getHTTPRequestParameter(req, "fr_locale"));
        }

        try{
	        reportletActor.flushHtml(req, res,globalmap, sessionIDInfor);
	    }catch (Exception e) {
	    	FRContext.getLogger().error(e.getMessage(), e);
	    }
    }

    /**
     * Sets the same no-cache headers as the form path so a page reached with Back is fetched again
     * rather than shown from cache.
     */
    private static void makeSureNotUseCacheWhenBack(HttpServletResponse res) {
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", CACHEEXPIRES);
    }
}
