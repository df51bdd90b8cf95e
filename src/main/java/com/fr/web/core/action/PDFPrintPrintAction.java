package com.fr.web.core.action;

import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Prints a report as PDF: a page that loads the report's PDF for printing and prints it.
 */
public class PDFPrintPrintAction {

    private PDFPrintPrintAction() {
    }

    /**
     * Writes the printing page of the request's report: the same request asking for the PDF to print.
     */
    public static void dealWidthPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String query = req.getQueryString() == null ? "" : req.getQueryString().replaceAll("(^|&)format=pdfprint", "$1format=PDF");
        String url = WebUtils.createServletURL(req) + "?" + query + "&isPDFPrint=true";
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print("<html><body style=\"margin:0\"><iframe id=\"pdf\" src=\"" + CodeUtils.htmlEncode(url)
                + "\" style=\"width:100%;height:100%;border:0\" onload=\"try{this.contentWindow.print();}catch(e){}\"></iframe></body></html>");
        out.flush();
        out.close();
    }
}
