/*
 * Answers whether a design file exists in the current environment: it takes the file_path request
 * parameter and writes the plain text true or false back as UTF-8.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断目标设计文件是否存在
 *  
 */
public class DesignFileExistsCMD implements UserActionCMD {

    public void actionCMD4User(HttpServletRequest req,
                               HttpServletResponse res, UserContext user, Object model)
            throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "file_path");
        boolean exsits = FRContext.getCurrentEnv().fileExists(path);
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(exsits);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "design_file_exists";
    }

}
