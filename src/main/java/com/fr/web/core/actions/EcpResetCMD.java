/*
 * Changes the reportlet encryption password. It decodes all reportlets, sets the new key, and
 * encodes them again unless the new key is blank. Sending "decode" as the new password therefore
 * leaves the files unencrypted.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpResetCMD extends EcpEncodeCMD {

    public EcpResetCMD() {

    }

    @Override
    public String getCMD() {
        return "ecp_re";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        String newPassword = DataUtils.getHTTPRequestParameter(req, "new_key");
        String oldPassword = DataUtils.getHTTPRequestParameter(req, "old_key");

        // The checks run in order, and each failing check overwrites msg, so the last failure is
        // the one reported. Example: a wrong old key together with a new key equal to the old one
        // reports "ECP_error_same".
        String msg = "";
        if (!isValidPassword(oldPassword) || !isValidPassword(newPassword)) {
            msg = Inter.getLocText("ECP_error_input");
        }
        if (!ComparatorUtils.equals(oldPassword, XMLEncryptUtils.getKEY())) {
            msg = Inter.getLocText("ECP_error_pwd");
        }
        if (ComparatorUtils.equals(newPassword, oldPassword)) {
            msg = Inter.getLocText("ECP_error_same");
        }
        if (StringUtils.isEmpty(msg)) {
            // Decoding runs before setKEY, while the old key is still in place.
            decodeAllReportlets();
            // The match is case-insensitive; "decode" turns into an empty key, a success message
            // is written, and the isNotBlank check then skips re-encoding.
            if ("decode".equalsIgnoreCase(newPassword)) {
                newPassword = "";
                writeMessage(Inter.getLocText("ECP_decode") + Inter.getLocText("Event-success"), res);
            }
            XMLEncryptUtils.setKEY(newPassword);
            if (StringUtils.isNotBlank(newPassword)) {
                encodeAllReportlets(res);
            }
        } else {
            writeMessage(msg, res);
        }
    }

    private void decodeAllReportlets() {
        String folder = XMLEncryptUtils.getReportletFolder();
        XMLEncryptUtils.decodeAllFile(folder);
    }
}
