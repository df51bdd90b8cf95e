/*
 * Serves emb by returning the bundled client resource named by the resource parameter: the main
 * script, CSS, icon CSS, i18n script, chart script, or FS script and CSS. When cmd is refresh, it
 * clears the script caches instead. Costly pieces are kept in static caches shared by all
 * requests: a jQuery prefix, the web client scripts, the CSS, the i18n script for one locale, and
 * full main scripts per URL and locale. Every static method that builds or replaces these caches
 * is synchronized on the class, and refreshCache locks the same class object, so rebuilding and
 * clearing never interleave.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.web.Browser;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbedResourceAction extends ResourceActionBase {

    public static final String FINEREPORT_JS_FILE = "finereport.js";
    public static final String TOOLBAR_CSS_FILE = "toolbar.css";
    public static final String FINEREPORT_CSS_FILE = "finereport.css";
    public static final String I18N_JS_FILE = "i18n.js";
    public static final String CHART_JS_FILE = "finereport.chart.js"; // 把图表的脚本合并到一块给webclient调用
    public static final String FS_JS_FILE = "finereport.fs.js";
    public static final String FS_CSS_FILE = "finereport.fs.css";

    /**
     * The ${...} placeholders are filled by TemplateUtils.render in buildServletScript. $.extend
     * merges the values into an existing FR object rather than replacing it.
     */
    private static final String JS_TEMPLATE = "if (window.FR == null) {window.FR = {};}" +
            "$.extend(FR, {" +
            "servletURL : '${servletURL}'," +
            "serverURL : '${serverURL}'," +
            "server : '${serverURL}${contextPath}'," +
            "PROJECTNAME:'${lic_PROJECTNAME}'," +
            "shouldSendHeartBeat : ${session_heart_beat}" +
            "});";


    /**
     * Built on the first main-script request; refresh does not clear it.
     */
    private static StringBuffer prefixScriptCache = null;
    /**
     * Cleared by refresh or replaced through setWebClientScriptCache. When it is null, getScript
     * rebuilds it from the web client file list.
     */
    private static StringBuffer webClientScriptCache = null;
    /**
     * Built on the first CSS request; no code here clears it.
     */
    private static StringBuffer cssCache = null;
    private static StringBuffer i18nScriptCache = null; // I18N相关脚本

    /**
     * Locale that i18nScriptCache was built for. A request in any other locale rebuilds the script
     * and replaces both values.
     */
    public static Locale cachedLocale;

    /**
     * The constructor is private, so this eager instance is the only one, and startTime is set
     * when the class initializes.
     */
    private static EmbedResourceAction INSTANCE = new EmbedResourceAction();
    /**
     * Stores full main scripts under a ScriptCacheKey built from the request URL and locale;
     * cleared on refresh.
     */
    private static final Map scriptCacheByUrl = new HashMap();
    private long startTime = -1;

    public static synchronized void setWebClientScriptCache(StringBuffer scriptCache) {
        webClientScriptCache = scriptCache;
    }

    private static void clearScriptCache() {
        scriptCacheByUrl.clear();
    }

    private EmbedResourceAction() {
        startTime = System.currentTimeMillis();
    }

    public static EmbedResourceAction getInstance() {
        return EmbedResourceAction.INSTANCE;
    }

    public String actionOP() {
        return "emb";
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A refresh request only clears caches and writes no body.
        if (isRefreshRequest(req)) {
            refreshCache();
        } else {
            handleResource(req, res);
        }
    }

    private boolean isRefreshRequest(HttpServletRequest req) {
        return ComparatorUtils.equals("refresh", WebUtils.getHTTPRequestParameter(req, "cmd"));
    }

    private void refreshCache() {
        synchronized (EmbedResourceAction.class) {
            EmbedResourceAction.clearScriptCache();
            EmbedResourceAction.webClientScriptCache = null;
        }
    }

    /**
     * Toolbar CSS reports the icon manager's modification time. Every other resource reports the
     * instance creation time.
     */
    public long getLastModified(String resource) {
        if (ComparatorUtils.equals(TOOLBAR_CSS_FILE, resource)) {
            return IconManager.getLastModified();
        }

        return startTime;
    }

    public static void handleResource(HttpServletRequest httpReq, HttpServletResponse res) throws Exception {
        Map dataMap = new HashMap();
        // When __addprefix__ is present, the servlet URL is added to the data map that fills the
        // finereport.css template, and the icon CSS is refreshed. No other resource reads dataMap.
        if (WebUtils.getHTTPRequestParameter(httpReq, "__addprefix__") != null) {
            dataMap.put("servletURL", WebUtils.createServletURL(httpReq));
            IconManager.getIconManager().refreshCss();
        }

        String reqRes = WebUtils.getHTTPRequestParameter(httpReq, "resource");
        PrintWriter out = WebUtils.createPrintWriter(res);
        // A missing or unknown resource name matches no branch below and yields an empty body.
        ResourceResponseHelper.prepareResponse(reqRes, res);
        if (ComparatorUtils.equals(FINEREPORT_JS_FILE, reqRes)) {
            out.write(getScript(httpReq, WebUtils.getLocale(httpReq)));
        } else if (ComparatorUtils.equals(FINEREPORT_CSS_FILE, reqRes)) {
            String css = getCssContent();
            TemplateUtils.dealWithTemplate(new StringReader(css), out, dataMap);
        } else if (ComparatorUtils.equals(TOOLBAR_CSS_FILE, reqRes)) {
            // A null icon CSS is turned into an empty string, so write never receives null.
            String css = getIconCss(httpReq);
            if (css == null) {
                css = "";
            }
            out.write(css);
        } else if (ComparatorUtils.equals(I18N_JS_FILE, reqRes)) {
            out.write(EmbedResourceAction.buildServletScript(httpReq, WebUtils.getLocale(httpReq)));
        } else if (ComparatorUtils.equals(CHART_JS_FILE, reqRes)) {
            // Browsers that need canvas get the IE chart file set, and others get the standard
            // set. Neither result is cached.
            String value = Browser.resolve(httpReq).shouldLoadCanvas()
                    ? concatLines(StableFactory.getChartFiles4IEWebClient())
                    : concatLines(StableFactory.getChartFiles4WebClient());
            writeJavaScript(res, value);
        } else if (ComparatorUtils.equals(FS_JS_FILE, reqRes)) {
            writeJavaScript(res, concatLines(StableFactory.getFSJavaScriptFiles4WebClient()));
        } else if (ComparatorUtils.equals(FS_CSS_FILE, reqRes)) {
            writeCss(res, concatLines(StableFactory.getFSCssFiles4WebClient()));
        }

        out.flush();
        out.close();
    }

    private static void writeJavaScript(HttpServletResponse res, String js) throws IOException {
        String charset = ConfigManager.getInstance().getServerCharset();
        res.setContentType("text/javascript;" + "charset=" + charset);
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(js);
        out.flush();
        out.close();
    }

    private static void writeCss(HttpServletResponse res, String css) throws IOException {
        PrintWriter out = WebUtils.createPrintWriter(res);
        TemplateUtils.dealWithTemplate(new StringReader(css), out);
    }

    private static synchronized String buildServletScript(HttpServletRequest req, Locale request) throws Exception {
        StringBuffer scriptBuffer = new StringBuffer();
        final String JAVA_SCRIPT = TemplateUtils.render(JS_TEMPLATE, Calculator.createCalculator());
        scriptBuffer.append(JAVA_SCRIPT).append(";");

        EmbedResourceAction.loadI18nResources(request);
        return new StringBuffer().append(scriptBuffer).append(i18nScriptCache).toString();
    }

    private static synchronized void loadI18nResources(Locale request) {
        // The script is rebuilt when there is no cache, no cached locale, or a different locale.
        // Requests alternating between two locales therefore rebuild it every time.
        if (EmbedResourceAction.i18nScriptCache == null ||
                EmbedResourceAction.cachedLocale == null ||
                !ComparatorUtils.equals(EmbedResourceAction.cachedLocale, request)) {
            JSONObject i18nProperties = new JSONObject();
            String[] localeFiles = StableFactory.getLocaleFiles();

            for (String fileName : localeFiles) {
                ResourceBundle bundle = null;
                try {
                    // When the bundle for the requested locale fails to load, US English is tried
                    // and an error is logged. If that also fails, the file is skipped.
                    bundle = ResourceBundle.getBundle(fileName, request, Inter.class.getClassLoader());
                } catch (Exception e) {
                    try {
                        bundle = ResourceBundle.getBundle(fileName, Locale.US, Inter.class.getClassLoader());
                        FRLogger.getLogger().error("No suitable international properties file, use EN_US to replace!");
                    } catch (Exception ignored) {
                        FRLogger.getLogger().error("No suitable international properties file");
                    }
                }
                if (bundle == null) {
                    continue;
                }
                Enumeration enumeration = bundle.getKeys();
                while (enumeration.hasMoreElements()) {
                    String key = (String) enumeration.nextElement();
                    try {
                        // All files share one JSON object, so a key in a later file overwrites the
                        // same key from an earlier one.
                        i18nProperties.put(key, bundle.getString(key));
                    } catch (JSONException e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            Map map = new HashMap();
            map.put("i18n_props", i18nProperties);
            try {
                EmbedResourceAction.i18nScriptCache = new StringBuffer().append(
                        TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js", map));
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }

            EmbedResourceAction.cachedLocale = request;
        }
    }

    public static synchronized String getScript(HttpServletRequest req, Locale request) throws Exception {
        // The prefix joins jQuery, its migrate script, and the listed plugins in this order,
        // followed by a trailing newline.
        if (EmbedResourceAction.prefixScriptCache == null) {
            final String[] JAVA_SCRIPT_FILES = new String[]{
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/jquery.hotkeys.js",
                    "/com/fr/web/core/js/jquery.draggable.js",
                    "/com/fr/web/core/js/jquery.droppable.js",
                    "/com/fr/web/core/js/jquery.resizable.js",
                    "/com/fr/web/core/js/jquery.sortable.js"
            };
            prefixScriptCache = new StringBuffer().append(concatScripts(JAVA_SCRIPT_FILES)).append("\n");
        }
        if (EmbedResourceAction.webClientScriptCache == null) {
            final String[] web_client_files = StableFactory.getFiles4WebClient();

            webClientScriptCache = new StringBuffer().append(concatScripts(web_client_files));
        }

        // The first request for a given URL and locale concatenates the prefix, the freshly
        // rendered setup and i18n script, and the web client scripts. Later requests reuse that
        // result until a refresh.
        ScriptCacheKey key = new ScriptCacheKey(req.getRequestURL().toString(), request);
        String script = (String) scriptCacheByUrl.get(key);
        if (script == null) {
            script = new StringBuffer().append(prefixScriptCache)
                    .append(buildServletScript(req, request))
                    .append(webClientScriptCache)
                    .toString();
            scriptCacheByUrl.put(key, script);
        }
        return script;
    }

    /**
     * Each classpath file is read in order, and a JavaScriptChanger registered for its name may
     * rewrite it. Files are separated by newlines with none after the last, so three files give a,
     * newline, b, newline, c.
     */
    private static String concatScripts(String[] fileNames) {
        StringBuffer scriptBuffer = new StringBuffer();
        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];

            String content = com.fr.base.BaseUtils.readResourceAsString(fileName);
            JavaScriptChanger jc = ExtraClassManager.getInstance().getJSChanger(fileNames[i]);
            if (jc != null) {
                content = jc.getChangedScript(content);
            }
            scriptBuffer.append(content);
            if (i < fileNames.length - 1) {
                scriptBuffer.append('\n');
            }
        }
        return scriptBuffer.toString();
    }

    public static synchronized String getCssContent() throws Exception {
        // The CSS files are read and newline-joined only on the first call; later calls return the
        // cached text.
        if (EmbedResourceAction.cssCache != null) return EmbedResourceAction.cssCache.toString();
        final String[] cssFiles = StableFactory.getCssFiles4WebClient();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < cssFiles.length; i++) {
            String fileName = cssFiles[i];
            String content = BaseUtils.readResourceAsString(fileName);
            sb.append(content);
            if (i < cssFiles.length - 1) {
                sb.append("\n");
            }
        }

        EmbedResourceAction.cssCache = sb;
        return EmbedResourceAction.cssCache.toString();
    }

    private static String getIconCss(HttpServletRequest httpReq) {
        return IconManager.getIconManager().getCssFile(WebUtils.createServletURL(httpReq), Browser.resolve(httpReq));
    }

    private static String concatLines(String[] names) {
        return Utils.concatFiles(names, '\n');
    }
}
