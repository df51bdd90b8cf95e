/*
 * Serves a form template over HTTP by resolving a session ID for the request, running any plugin
 * pretreatment hook, then rendering the form held by that session. Mobile devices get the form's
 * parameter JSON written straight to the response. Other devices get the form.html template,
 * filled from a map of charset, title, content and parameter config, map sources and CSS/JS link
 * tags. Both paths build a fresh Calculator bound to the form as its TableDataSource. After an
 * HTML render, the elapsed time and the rendered map are passed to the log record manager when
 * form execution logging is on.
 */
package com.fr.web.core.reserve;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Repository;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.RepositoryDeal;
import com.fr.web.WebAttrProvider;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormletDealWith {
    /**
     * Used negated in noCache, so the Expires header is -10 ms from the epoch, a date already in
     * the past.
     */
    private static final long TEN = 10L;

    /**
     * Holds only static entry points, so it is never instantiated.
     */
    private FormletDealWith(){
    	
    }
    
    
    /**
     * Entry point for a form request; it returns without writing anything when no session ID can
     * be generated or the ID is not registered with SessionDealWith.
     */
    public static void dealWithFormlet(HttpServletRequest req, HttpServletResponse res, Weblet formlet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, formlet);

        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        // A registered pretreatment runs before any output is written, with the session already in
        // place.
        if (ExtraClassManager.getInstance().getPretreatment() != null) {
            ExtraClassManager.getInstance().getPretreatment().pretreat(req, res, sessionID);
        }
        dealWithFormHtml(req, res, sessionID);
    }


    /**
     * 进行模板显示.
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话id
     * @throws Exception 异常
     */
    private static void dealWithFormHtml(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        // The cast requires the session to be a FormSessionIDInfor; a null lookup, such as for an
        // expired session, ends the request with an empty response.
        FormSessionIDInfor sessionIDInfor = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        Repository repository = new RepositoryDeal(req, sessionIDInfor, 96);
        if (repository.getDevice().isMobile()) {
            writeJSON(res, sessionIDInfor, repository);
        } else {
            // The negated shouldCheckHTMLType result becomes isBrowserExplorer, which decides
            // whether the XHTML DOCTYPE is put into the template map.
            writeHtml(res, sessionIDInfor, repository, sessionID, !Browser.resolve(req).shouldCheckHTMLType());
        }
    }

    /**
     * Widget data is initialised with the calculator before createPara4Mobile builds the JSON, and
     * the writer is closed after printing, so nothing more can be written to the response.
     */
    private static void writeJSON(HttpServletResponse response, FormSessionIDInfor sessionIDInfor, Repository repository) throws Exception {
        Form form = sessionIDInfor.getForm2Show();
        Calculator calculator = mixCalculate2Form(form);
        form.initWidgetData(repository, calculator);
        JSONObject jo = form.createPara4Mobile(repository, sessionIDInfor);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    /**
     * noCache runs first because headers must be set before the template body commits the
     * response; the timing spans both map building and template output.
     */
    private static void writeHtml(HttpServletResponse res, FormSessionIDInfor sessionIDInfor, Repository repository, String sessionID, boolean isBrowserExplorer) throws Exception {
        long startTimePoint = System.currentTimeMillis();
        noCache(res);
        Map<String, Object> globalmap = initMap4Form(sessionIDInfor, repository, sessionID, isBrowserExplorer);
        WebUtils.writeOutTemplate("/com/fr/web/core/form.html", res, globalmap);
        long endTimePoint = System.currentTimeMillis();
        if (ConfigManager.getInstance().getLogConfig().isRecordExe4form()) {
            formExecuteLogRecord(sessionIDInfor, startTimePoint, endTimePoint, globalmap, FRLogManager.getDeclareSQLContent());
        }
    }


    /**
     * Any exception inside the try is only logged, and the partly filled map is still returned, so
     * the template renders with whichever keys were set before the failure.
     */
    private static Map<String, Object> initMap4Form(FormSessionIDInfor sessionIDInfor, Repository repository, String sessionID, boolean isBrowserExplorer) {
        Form form = sessionIDInfor.getForm2Show();
        Calculator calculator = mixCalculate2Form(form);
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("charset", ConfigManager.getInstance().getServerCharset());
            map.put("formlet_title", sessionIDInfor.getWebTitle());
            // dealWithPara is evaluated as an argument before createContentJSONConfig runs, so
            // paraConfig is already in the map and the session namespace may already be pushed
            // onto the calculator.
            map.put("config", form.createContentJSONConfig(repository,calculator, dealWithPara(form, repository,calculator, map, sessionIDInfor, sessionID)));
            map.put("Baidu", ChartPreStyleServerManager.getInstance().getBaiduSource());
            map.put("Google", ChartPreStyleServerManager.getInstance().getGoogleSource());
            map.put("csslink", getCssLinks(calculator));
            map.put("jslink", getJsLinks(calculator));
            if (isBrowserExplorer) {
                map.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
            }

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return map;
    }
    
    /**
     * Each CSS import path is rendered through TemplateUtils against the calculator and wrapped in
     * a link tag, one per line; a path whose rendering throws is silently dropped, and no imports
     * give an empty string.
     */
    private static String getCssLinks(Calculator cal){
    	String[] csss = getImportedCss();
    	StringBuffer declems = new StringBuffer("");
    	for(int i = 0; i < csss.length; i ++){
    		try{
    			String res = TemplateUtils.render(csss[i], cal);
    			declems.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(res).append("\"></link>").append('\n');
    		} catch(Exception e){
    		}
    	}
    	return declems.toString();
    }
    
    /**
     * Same as getCssLinks but emits script tags; for imports a.js and b.js it returns two script
     * lines in that order.
     */
    private static String getJsLinks(Calculator cal){
    	String[] jss = getImportedJs();
    	StringBuffer declems = new StringBuffer("");
    	for(int i = 0; i < jss.length; i ++){
    		try{
    			String res = TemplateUtils.render(jss[i], cal);
    			declems.append("<script type=\"text/javascript\" src=\"");
    			declems.append(res).append("\"></script>").append('\n');
    		} catch(Exception e){
    		}
    	}
    	return declems.toString();
    }
    
    /**
     * Reads CSS imports from the global ReportWebAttr; the LinkedHashSet drops repeated paths but
     * keeps configured order, so [a, b, a] becomes [a, b].
     */
    private static String[] getImportedCss() {
		Set<String> ess = new LinkedHashSet<String>();
		// The new instance serves only to supply its class as the key for getGlobalAttribute; a
		// null lookup yields an empty array.
		WebAttrProvider wa = (WebAttrProvider) StableFactory.createNewObject("ReportWebAttr");
		wa =(WebAttrProvider)ConfigManager.getInstance()
				.getGlobalAttribute(wa.getClass());
		int countCss = 0;
		if (wa != null&& (countCss = wa.getCSSImportCount()) > 0) {
			int length = wa.getCSSImportCount();
			for (int i = 0; i < length; i++) {
				ess.add(wa.getCSSImport(i));
			}
		}
        return ess.toArray(new String[countCss]);
    }
    
    /**
     * Reads JS imports from the global ReportWebAttr the same way getImportedCss does,
     * deduplicating while keeping order.
     */
    private static String[] getImportedJs(){
    	Set<String> ess = new LinkedHashSet<String>();
		WebAttrProvider wa = (WebAttrProvider) StableFactory.createNewObject("ReportWebAttr");
		wa =(WebAttrProvider)ConfigManager.getInstance()
				.getGlobalAttribute(wa.getClass());
		int countJs = 0;
		if (wa != null&& (countJs = wa.getJSImportCount()) > 0) {
			for (int i = 0; i < countJs; i++) {
				ess.add(wa.getJSImport(i));
			}
		}
        return ess.toArray(new String[countJs]);
    }

    /**
     * Content is held back only when paraDisplay and delayDisplayContent are both true, which
     * returns false and skips the element cases. With paraDisplay false, delayDisplayContent is
     * ignored and paraConfig becomes JSONObject.EMPTY.
     */
    private static boolean dealWithPara(Form form, Repository repository, Calculator calculator, Map<String, Object> globalmap, FormSessionIDInfor sessionIDInfor, String sessionID) throws JSONException {
        JSONObject paraJSONConfig = form.createParaJSONConfig(repository, calculator);

        boolean hasDisplayPara = paraJSONConfig.optBoolean("paraDisplay");
        boolean isDisplayContent = true;
        if (hasDisplayPara) {
            if (paraJSONConfig.optBoolean("delayDisplayContent")) {
                isDisplayContent = false;
            }
        }

        globalmap.put("paraConfig", hasDisplayPara ? paraJSONConfig : JSONObject.EMPTY);

        if (isDisplayContent) {
            // The session namespace is pushed after the element cases run, so later formula
            // evaluation on this calculator can resolve session values.
            form.executeElementCases(sessionIDInfor, getPara4EC(sessionIDInfor, form));
            calculator.pushNameSpace(SessionIDInfor.asNameSpace(sessionID));
        }

        return isDisplayContent;
    }

    /**
     * Session parameters are put over the form's widget defaults, so a shared key takes the
     * parameter value; default a=1 with parameter a=2 gives a=2.
     */
    private static Map<String, Object> getPara4EC(FormSessionIDInfor sessionIDInfor, Form form) {
        Map paraMap = sessionIDInfor.getParameterMap4Execute();
        Map widgetMap = form.getWidgetDefaultValueMap();
        widgetMap.putAll(paraMap);
        return widgetMap;
    }

    private static void noCache(HttpServletResponse res) {
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -TEN);
    }

    /**
     * Binding the form as the TableDataSource attribute lets formulas on this calculator resolve
     * the form's data; each call makes a new calculator.
     */
    private static Calculator mixCalculate2Form(Form form) {
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, form);
        return calculator;
    }

    /**
     * The session is set on FRLogManager before recording. Duration is end minus start, so 1000
     * and 1250 give 250. Any Throwable from the record manager is logged as a warning so logging
     * never breaks the form preview.
     */
    private static void formExecuteLogRecord(FormSessionIDInfor sessionInfor, long startTimePoint, long endTimePoint, Map<String, Object> globalmap, String se) {
        FRLogManager.setSession(sessionInfor);
        try {
            FRContext.getLogger().getRecordManager().recordExecuteInfo(sessionInfor.getFormPath(), DeclareRecordType.EXECUTE_TYPE_FORM, FRLogger.createParamString(globalmap), endTimePoint - startTimePoint, se);
        } catch (Throwable e) {
            // RecordManager异常,不阻断报表预览,打印错误记录.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }


}
