/*
 * Answers fg_get_config with the current logging switches as a JSON object, and needs no session.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得日志配置
 */
public class LogConfigAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_get_config";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = buildConfigJson();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }

    private JSONObject buildConfigJson() throws Exception {
        LogConfig config = ConfigManager.getInstance().getLogConfig();

        // A missing log configuration falls back to a new LogConfig, so its defaults are reported
        // rather than an error.
        if (config == null) {
            config = new LogConfig();
        }
        JSONObject jo = new JSONObject();
        jo.put("exe", config.isRecordExe4page());
        jo.put("exp", config.isRecordExp());
        jo.put("prt", config.isRecordPrt());
        jo.put("err", config.isRecordErr());
        // Unlike the four keys above, which come from the log configuration, rdok is read from the
        // running logger.
        jo.put("rdok", FRContext.getLogger().isRecordOK());
        return jo;
    }
}
