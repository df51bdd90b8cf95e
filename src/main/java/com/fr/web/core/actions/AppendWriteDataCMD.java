/*
 * Appends submitted fill-in data to a running report session for command "append_w_data". The
 * session id is resolved first. An unknown or expired id goes to the error handler with a time-out
 * message; otherwise WriteDataHelper performs the append and writes the response.
 */
package com.fr.web.core.actions;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppendWriteDataCMD implements ActionCMD {


    public AppendWriteDataCMD() {

    }

    public String getCMD() {
        return "append_w_data";
    }

    /**
     * 追加填报数据
     *
     * @param req       HttpServletRequest对象，用于得到请求信息
     * @param res       HttpServletResponse对象, 用于响应请求
     * @param sessionID 报表运行SessionID
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        // The cast assumes a report session; a session of another kind would raise
        // ClassCastException.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(
                    req, res, "Reportlet SessionID: \"" + sessionID + "\" time out."
            );
            // Returning here keeps appendData from ever receiving a null session.
            return;
        }

        WriteDataHelper.appendData(sessionIDInfor, req, res);
    }
}
