/*
 * Writes the global fit-paper setting from ConfigManager as the text "true" or "false" for command
 * "fit_fs_paper", with no session needed.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得是否适应纸张
 */
public class FitFsPaperCMD extends ActionNoSessionCMD {

    public FitFsPaperCMD() {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
        PrintWriter out = WebUtils.createPrintWriter(res);
        // Concatenating with "" turns the boolean into its text form, so true is sent as "true".
        out.write(ConfigManager.getInstance().isFitPaper() + "");
        out.flush();
        out.close();
    }

    /**
     * 获取CMD
     *
     * @return 获得CMD
     */
    public String getCMD() {
        return "fit_fs_paper";
    }
}
