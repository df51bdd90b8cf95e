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

    public boolean isMobile() {
        return userAgent.indexOf("Mobile") != -1 || userAgent.indexOf("Android") != -1;
    }
}
