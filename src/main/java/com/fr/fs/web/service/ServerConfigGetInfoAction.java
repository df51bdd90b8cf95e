/*
 * Returns the server configuration as one JSON object: basic server settings, cache settings, mail
 * settings and the names of table data sources. actionCMD fills the object through three helpers
 * in a fixed order, then prints it and closes the writer. Each helper sets the shared static
 * ServerConfigService.PLATFORM_VERSIONID to the current time in milliseconds if it is still -1,
 * and writes it under fr_platform_version. The first helper sets the value, and the later puts
 * write that same value again.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.Printer;
import com.fr.stable.EncodeConstants;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetInfoAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Later puts overwrite earlier ones with the same key, so fr_platform_version ends up
		// written three times with one value.
		JSONObject jo = new JSONObject();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		addBasciInfo(jo);
		addCacheInfo(jo);
		addEmailInfo(jo);
		pw.print(jo);
		pw.flush();
		pw.close();
	}

    /**
     * 添加基本信息
     * @param jo 待写入的JSON对象
     * @throws JSONException
     */
    private void addBasciInfo(JSONObject jo) throws JSONException {
        // -1 marks the version as unset; the first call sets it from the clock, and every later
        // call and later request reuses that value.
        if (ServerConfigService.PLATFORM_VERSIONID == -1) {
			ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
		}
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);
        // These directory names are fixed strings and are not read from configuration.
        String reportletsName = "reportlets";
        String resourcesName = "resources";
        String serverCharSet = ConfigManager.getInstance().getServerCharset();
        String serverAddress = ConfigManager.getInstance().getServerAddress();
        String[] encodingArray = EncodeConstants.ENCODING_ARRAY;
        String serverletMapping = ConfigManager.getInstance().getServletMapping();
        boolean isSupportGzip = ConfigManager.getInstance().isSupportGzip();
        boolean isDownChromeFrameInLocal = ConfigManager.getInstance().isDownChromeFrameInLocal();
        boolean isLicUseLock = ConfigManager.getInstance().isLicUseLock();
        boolean isPopupFlashPrintSetting = ConfigManager.getInstance().isPopupFlashPrintSetting();
        boolean isFitPaper = ConfigManager.getInstance().isFitPaper();
        boolean isPopupPdfPrintSetting= ConfigManager.getInstance().isPopupPdfPrintSetting();
        boolean isPopupAppletPrintSetting= ConfigManager.getInstance().isPopupAppletPrintSetting();
        // These three levels are sent to the client as the only choices; the level currently
        // configured is sent separately under serverLogLevel.
        Level LOG_LEVELS[] = {Level.SEVERE, Level.WARNING, Level.INFO};
        Level serverLogLevel = ConfigManager.getInstance().getServerLogLevel();
        String[] serverPrinterList = GeneralUtils.getSystemPrinterNameArray();
        ReportWebAttr reportWebAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        // Without a global ReportWebAttr or a printer, the active printer list is an empty array
        // instead of null.
        Printer printer = reportWebAttr == null ? null : reportWebAttr.getPrinter();
        String[] serverActivePrinterList = printer != null ? printer.getPrinters() : new String[0];
        jo.put("reportletsName",reportletsName);
        jo.put("resourcesName",resourcesName);
        jo.put("serverCharSet", serverCharSet);
        jo.put("serverAddress",serverAddress);
        jo.put("encodingArray",encodingArray);
        jo.put("serverletMapping", serverletMapping);
        jo.put("isSupportGzip", isSupportGzip);
        jo.put("isDownChromeFrameInLocal", isDownChromeFrameInLocal);
        jo.put("isLicUseLock",isLicUseLock);
        jo.put("isPopupFlashPrintSetting",isPopupFlashPrintSetting);
        jo.put("isFitPaper",isFitPaper);
        jo.put("isPopupPdfPrintSetting",isPopupPdfPrintSetting);
        jo.put("isPopupAppletPrintSetting",isPopupAppletPrintSetting);
        jo.put("LOG_LEVELS",LOG_LEVELS);
        jo.put("serverLogLevel",serverLogLevel);
        jo.put("serverPrinterList",serverPrinterList);
        jo.put("serverActivePrinterList",serverActivePrinterList);
    }

    /**
     * 添加缓存信息
     * @param jo 待写入的JSON对象
     * @throws JSONException
     */
    private void addCacheInfo(JSONObject jo) throws JSONException {
		if (ServerConfigService.PLATFORM_VERSIONID == -1) {
			ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
		}
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

		// Every cache value except alwaysReloadTpl comes from the database cache config;
		// alwaysReloadTpl is read from CacheManager itself.
		int maxElementsInMemory = CacheManager.getInstance().getDbConfig().getMaxElementsInMemory();
		MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy();
		long timeToIdleSeconds = CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds();
		long timeToLiveSeconds = CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds();

		boolean alwaysReloadTpl = CacheManager.getInstance().isAlwaysReloadTpl();

		jo.put("maxElementsInMemory",maxElementsInMemory);
		jo.put("memoryStoreEvictionPolicy",memoryStoreEvictionPolicy);
		jo.put("timeToIdleSeconds",timeToIdleSeconds);
		jo.put("timeToLiveSeconds",timeToLiveSeconds);
		jo.put("alwaysReloadTpl",alwaysReloadTpl);
	}

    /**
     * 添加Email信息
     * @param jo 待写入的JSON对象
     * @throws JSONException
     */
    private void addEmailInfo(JSONObject jo) throws JSONException {

		if (ServerConfigService.PLATFORM_VERSIONID == -1) {
			ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
		}
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

		// Mail settings come from the EmailManager held by ConfigManager, and each value is sent
		// as its getter returns it, the password included.
		EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
		String serverName = emailManager.getMailHost();
		String serverPort = emailManager.getPort();
		String encryptionMethod = emailManager.getEncryptionMethod();
		String userName = emailManager.getUser();
		String passWord = emailManager.getPassword();
		String fromAddress = emailManager.getFromEmailAddress();

		// Table data names are collected into a HashSet, which drops duplicates and does not keep
		// the iterator's order.
		Set<String> tableDataNameSet = new HashSet<String>();
		Iterator iterator = DatasourceManager.getInstance().getTableDataNameIterator();
		while (iterator.hasNext()) {
			tableDataNameSet.add((String) iterator.next());
		}

		jo.put("tableDataNameSet",tableDataNameSet);
		jo.put("serverName",serverName);
		jo.put("serverPort",serverPort);
		jo.put("encryptionMethod",encryptionMethod);
		jo.put("userName",userName);
		jo.put("passWord",passWord);
		jo.put("fromAddress",fromAddress);
	}

	/**
	 * Command name this action responds to.
	 */
	public String getCMD() {
		return "sc_get_configinfo";
	}

}
