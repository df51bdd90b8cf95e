package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The kind of device a request comes from, read from its User-Agent.
 */
public class Device {

    private final boolean mobile;

    private Device(boolean mobile) {
        this.mobile = mobile;
    }

    public static Device resolve(HttpServletRequest req) {
        String agent = req.getHeader("User-Agent");
        return new Device(agent != null && agent.matches("(?i).*(android|iphone|ipad|ipod|mobile).*"));
    }

    public boolean isMobile() {
        return mobile;
    }
}
