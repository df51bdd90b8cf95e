/*
 * Writes the product help address constant as plain text for command "get_help_website", without
 * needing a session.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.stable.ProductConsts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelpWebsiteCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "get_help_website";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {


        try {
            String writeStr;
            writeStr = ProductConsts.HELP_URL;

            PrintWriter out = WebUtils.createPrintWriter(res);
            // Appending "" means a null constant would be printed as "null".
            out.write(writeStr+"");
            out.flush();
            out.close();
        } catch (IOException e) {
            // An IOException from creating or writing the response is only logged, so the client
            // gets no error body.
            FRContext.getLogger().error(e.getMessage());
        }
    }


}
