/*
 * Receives a password from the request and, if it is 6 to 16 ASCII letters or digits, installs it
 * as the XML encryption key and re-encodes the reportlet folder. It answers success, or a
 * localized error message when the password is rejected.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.Inter;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Checks the password given by the user, then encodes all report templates with it.
 */
public class EcpEncodeCMD implements ActionCMD {
	
	@Override
	public String getCMD() {
		return "ecp_encode";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String controlPath) throws Exception {

		String pwd = DataUtils.getHTTPRequestParameter(req, "pwd");
		
		if (isValidPassword(pwd)) {
			// The key is set before encoding, so the files are encoded with the new password.
			XMLEncryptUtils.setKEY(pwd);
			encodeAllReportlets(res);
        } else {
        	writeMessage(Inter.getLocText("ECP_error_input"), res);
        }		
	}
	
	protected boolean isValidPassword(String pwd) {
		if (pwd == null) {
			return false;
		}
		// matches() requires the whole string to fit, so a 17-character or 5-character password,
		// or one with symbols, is rejected.
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6,16}");
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
	}

	//encode all report files and write success to the response
	protected void encodeAllReportlets(HttpServletResponse res) {
		
		FRContext.getLogger().info(Inter.getLocText("ECP_start_encode"));
			
		//do real encoding
		XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());

		try {
        	PrintWriter pw = WebUtils.createPrintWriter(res);
        	pw.write("success");
        	pw.flush();
        	pw.close();
		} catch (IOException e) {
			
		}
	}
	
	//write the given message to the response
	protected void writeMessage(String msg, HttpServletResponse res) {		
		try {
        	PrintWriter pw = WebUtils.createPrintWriter(res);
        	pw.write(msg);
        	pw.flush();
        	pw.close();
		} catch (IOException e) {
			
		}		
	}
}
