package com.fr.web.core.utils;

import javax.servlet.http.HttpServletResponse;

/**
 * Sets the content type and the file name of an export's answer.
 */
public class ExportUtils {

    private ExportUtils() {
    }

    private static void setContent(HttpServletResponse res, String contentType, String fileName, boolean inline) {
        res.setContentType(contentType);
        res.setHeader("Content-Disposition", (inline ? "inline" : "attachment") + "; filename=\"" + fileName + "\"");
    }

    /**
     * @param forPDFPrint a PDF to print is shown in the browser, not saved
     */
    public static void setPDFContent(HttpServletResponse res, String fileName, boolean forPDFPrint) {
        setContent(res, "application/pdf", fileName + ".pdf", forPDFPrint);
    }

    public static void setWordConetent(HttpServletResponse res, String fileName) {
        setContent(res, "application/msword", fileName + ".doc", false);
    }

    public static void setSVGContext(HttpServletResponse res, String fileName) {
        setContent(res, "image/svg+xml", fileName + ".svg", false);
    }

    public static void setCSVContext(HttpServletResponse res, String fileName) {
        setContent(res, "text/csv;charset=UTF-8", fileName + ".csv", false);
    }

    public static void setTextContext(HttpServletResponse res, String fileName) {
        setContent(res, "text/plain;charset=UTF-8", fileName + ".txt", false);
    }

    /**
     * @param type the image format, also the extension
     */
    public static void setImageContext(HttpServletResponse res, String fileName, String type) {
        setContent(res, "image/" + type, fileName + "." + type, false);
    }

    public static void setCPTContext(HttpServletResponse res, String fileName) {
        setContent(res, "application/octet-stream", fileName + ".cpt", false);
    }

    public static void setHTMLContext(HttpServletResponse res, String fileName) {
        setContent(res, "text/html;charset=UTF-8", fileName + ".html", false);
    }

    /**
     * @param setContentType whether the zip is named as a zip to the browser
     */
    public static void setZipContext(HttpServletResponse res, String fileName, boolean setContentType) {
        setContent(res, setContentType ? "application/zip" : "application/octet-stream", fileName + ".zip", false);
    }

    public static void setExcel2007Content(HttpServletResponse res, String fileName) {
        setContent(res, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", fileName + ".xlsx", false);
    }

    public static void setExcelContent(HttpServletResponse res, String fileName) {
        setContent(res, "application/vnd.ms-excel", fileName + ".xls", false);
    }
}
