package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser of a request, read from its User-Agent.
 */
public class Browser {

    private final String userAgent;

    private Browser(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    public static Browser resolve(HttpServletRequest req) {
        return new Browser(req.getHeader("User-Agent"));
    }

    public boolean isIE() {
        return userAgent.indexOf("MSIE") != -1 || userAgent.indexOf("Trident") != -1;
    }

    /**
     * Internet Explorer before version 9 has no canvas and draws with VML.
     */
    public boolean shouldLoadCanvas() {
        return userAgent.matches(".*MSIE [5-8]\\..*");
    }

    /**
     * @return the version of Internet Explorer, empty for other browsers
     */
    public String getVersion() {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("MSIE ([0-9.]+)").matcher(userAgent);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * @return whether the browser takes the page as it is written: Internet Explorer needs its HTML type declared
     */
    public boolean shouldCheckHTMLType() {
        return !isIE();
    }

    /**
     * @return whether a zoomed page must be positioned relatively: Internet Explorer zooms by CSS
     */
    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }

    /**
     * Internet Explorer before version 8 lays tables out in quirks mode.
     */
    public boolean isQuirksModel() {
        return userAgent.matches(".*MSIE [5-7]\\..*");
    }

    /**
     * @return whether the cells of a table need their width as an attribute
     */
    public boolean isUseTDWidthInTable() {
        return isQuirksModel();
    }

    /**
     * @return whether a painted value must be narrowed by the cell's borders
     */
    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return isIE();
    }

    /**
     * @return the file name for the Content-Disposition of a download, URL-encoded in UTF-8
     */
    public String getEncodedFileName4Download(String fileName) throws java.io.UnsupportedEncodingException {
        return java.net.URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }

    /**
     * Internet Explorer opens a zip named as a zip in place; it gets the zip as a plain download.
     */
    public boolean shouldSetContentTypeOnZipDownload() {
        return !isIE();
    }
}
