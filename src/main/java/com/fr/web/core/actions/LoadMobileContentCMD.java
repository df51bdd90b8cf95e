/*
 * A content-loading variant for "load_content_mobile" that writes the element case as JSON tags,
 * but only when the license includes mobile display.
 */
package com.fr.web.core.actions;

import com.fr.form.FormElementCaseProvider;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.page.PageSetProvider;
import com.fr.stable.StableUtils;
import com.fr.web.core.SessionIDInfor;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class LoadMobileContentCMD extends LoadContentCMD {

    /**
     * This flag is evaluated once, when the class initializes, so the license is not checked again
     * on each request.
     */
    private static boolean mobileAvailable = VT4FR.isLicAvailable(StableUtils.getBytes())
            && VT4FR.MOBILE_SHOW.support();

    public LoadMobileContentCMD() {

    }

    /**
     * 获取CMD
     *
     * @return CMD
     */
    @Override
    public String getCMD() {
        return "load_content_mobile";
    }

    @Override
    public void writeJsonContent(int tableRowCount, HttpServletRequest req, SessionIDInfor sessionIDInfor,
                      PrintWriter writer, String name, FormElementCaseProvider elementCase, PageSetProvider pageSetProvider){
        // Without mobile support the request fails with RegistEditionException before anything is
        // written.
        if (!mobileAvailable) {
            throw new RegistEditionException(VT4FR.MOBILE_SHOW);
        }
        elementCase.toJsonTag(tableRowCount, req, sessionIDInfor, writer, name, pageSetProvider);
    }

}
