/*
 * Copies the reportlet folder to the requested "path" and then encrypts every reportlet with the
 * "pwd" password, using the validation, messaging and encoding helpers inherited from
 * EcpEncodeCMD.
 */
package com.fr.web.core.actions;

import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpBackupCMD extends EcpEncodeCMD {


    public EcpBackupCMD() {

    }

    @Override
    public String getCMD() {
        return "ecp_bak";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        String target = DataUtils.getHTTPRequestParameter(req, "path");
        String encode = DataUtils.getHTTPRequestParameter(req, "pwd");
        // 备份路径不能为空。
        if (StringUtils.isEmpty(target)) {
            // An empty path returns without writing any response.
            return;
        }

        // An invalid password writes a localized error message and makes no copy.
        if (!isValidPassword(encode)) {
            writeMessage(Inter.getLocText("ECP_error_input"), res);
            return;
        }
        try {
            File des = new File(target);

            // 复制报表文件夹.
            Utils.copy(XMLEncryptUtils.getReportletFolder(), des);
        } catch (Exception e) {
            throw e;
        }
        // The key is set only after the copy succeeds, so the backup holds the files as they were
        // before encoding; if the copy throws, the exception propagates and the key is left
        // unchanged.
        XMLEncryptUtils.setKEY(encode);
        encodeAllReportlets(res);
    }

}
