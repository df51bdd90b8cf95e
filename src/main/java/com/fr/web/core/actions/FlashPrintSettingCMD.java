/*
 * Answers with the plain text "true" or "false" taken from ConfigManager's popup Flash print
 * setting, without needing a session.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintSettingCMD extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(ConfigManager.getInstance().isPopupFlashPrintSetting() + "");
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "get_fp_setting";
    }
}
