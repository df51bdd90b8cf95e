/*
 * Writes the font family names available for reports on the server as a JSON array of strings, for
 * the gs_show_availablefont command.
 */
package com.fr.web.core.actions;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出服务器环境支持的所有字体。
 *  
 */
public class ShowAvailableFontCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(new JSONArray(Arrays.asList(Utils.getAvailableFontFamilyNames4Report())));
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "gs_show_availablefont";
    }

}
