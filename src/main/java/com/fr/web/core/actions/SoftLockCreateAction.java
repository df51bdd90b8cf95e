/*
 * Handles create_sl by writing a file named System under the environment home, built from the
 * encoded license text. When the del parameter is non-empty and the file exists, it deletes the
 * file instead. The body is success or failure, but a temporary license or a deletion returns
 * early and leaves the body empty.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.stable.CodeUtils;
import com.fr.stable.LicUtils;
import com.fr.stable.ProductConsts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SoftLockCreateAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "create_sl";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String result = "failure";

        try {
            //临时授权不创建softlock
            if (LicUtils.isTempLic()) {
                return;
            }
            String licInfor = LicUtils.getLicAsStr();
            licInfor = CodeUtils.passwordEncode(licInfor);
            String softLocStr = LicUtils.getSoftLockContent(licInfor);
            File softLockFile = new File(ProductConsts.getEnvHome() + File.separator + "System");

            String deleteFlag = WebUtils.getHTTPRequestParameter(req, "del");
            if (StringUtils.isNotEmpty(deleteFlag) &&
                    softLockFile.exists()) {
                softLockFile.delete();
                return;
            }
            // The file is written only when StableUtils.mkdirs returns true for the home
            // directory; otherwise the result stays failure.
            if (StableUtils.mkdirs(new File(ProductConsts.getEnvHome()))) {
                FileOutputStream os = new FileOutputStream(softLockFile);
                OutputStreamWriter osw = new OutputStreamWriter(os);
                BufferedWriter writer = new BufferedWriter(osw);
                writer.write(softLocStr);
                writer.close();
                result = "success";
            }
        } catch (Exception e) {
            // Exceptions are only logged. success is set as the last step of the try block, so any
            // failure sends failure.
            FRContext.getLogger().error(e.getMessage());
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.write(result);
        pw.flush();
        pw.close();
    }
}
