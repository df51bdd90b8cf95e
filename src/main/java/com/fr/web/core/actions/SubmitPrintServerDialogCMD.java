/*
 * Prints pages of a session's report on the server and answers "true" or "false". The "range"
 * parameter picks the pages: "current" is one page by "pageIndex", "specify" is a comma-separated
 * list, and a missing value or "all" is the whole preview page set. Explicit pages are wrapped in
 * an "ArrayPageSet" created through StableFactory. Printing uses the named "serverPrinter" or,
 * when that parameter is blank, null.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.print.PrintUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在服务器端打印报表
 */
public class SubmitPrintServerDialogCMD implements ActionCMD {

    public SubmitPrintServerDialogCMD() {
    }

    public String getCMD() {
        return "submit_print_server_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        ReportSessionIDInfor idInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired session is reported through the error handler, and nothing is printed.
        if (idInfor == null) {
            ErrorHandlerHelper.getErrorHandler().
                    error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        //要打印的页面
        PageSetProvider ps = null;
        String rangeValue = WebUtils.getHTTPRequestParameter(req, "range");

        // A range other than "current", "specify" or "all" leaves ps as null, and that null is
        // passed to the print call as is.
        if (rangeValue != null && !rangeValue.equals("all")) {//current or specify
            if (rangeValue.equals("current")) {
                // Integer.parseInt throws NumberFormatException when "pageIndex" is missing or not
                // numeric.
                int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
                ps = (PageSetProvider) StableFactory.createNewObject(
                        "ArrayPageSet",
                        new Object[]{new ReportPageProvider[]{idInfor.getPrintPreviewReportPage(pageIndex)}, false});
            } else if (rangeValue.equals("specify")) {
                // specify
                String specify = WebUtils.getHTTPRequestParameter(req, "specify");
                List<ReportPageProvider> pageList = new ArrayList<ReportPageProvider>();

                // Example: "3,1,3" parses to 3,1,3, sorts to 1,3,3, and removeEqual leaves 1,3, so
                // pages are fetched once each in ascending order.
                IntList indexList = IntList.toIntListDecimal(specify,','); //排序，如果有重复先去除重复。
                indexList.sort();
                indexList.removeEqual();

                for (int i = 0; i < indexList.size(); i++) {
                    pageList.add(idInfor.getPrintPreviewReportPage(indexList.get(i)));
                }

                ps = (PageSetProvider) StableFactory.createNewObject(
                        "ArrayPageSet",
                        new Object[]{pageList.toArray(new ReportPageProvider[pageList.size()]), false});
            }

        } else {// all
            ps = idInfor.getPrintPreviewPageSet4Traversing();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);

        try {
            String serverPrinter = WebUtils.getHTTPRequestParameter(req, "serverPrinter");
            // A blank or missing printer name passes null to PrintUtils.print.
            if (StringUtils.isNotBlank(serverPrinter)) {
                PrintUtils.print(ps, false, serverPrinter);
            } else {
                PrintUtils.print(ps, false, null);
            }
            out.print(true);
        } catch (PrinterException e) {
            e.printStackTrace();
            out.print(false);
        }

        out.flush();
        out.close();
    }
}
