package com.fr.web.utils;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.Primitive;
import com.fr.web.Device;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers for requests and responses.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * @return the request parameter of that name, null when it is missing
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name) {
        return getHTTPRequestIntParameter(req, name, -1);
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = getHTTPRequestParameter(req, name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A writer in the server's charset; an HTML page unless a content type is already set.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        String charset = ConfigManager.getInstance().getServerCharset();
        if (res.getContentType() == null) {
            res.setContentType("text/html;charset=" + charset);
        } else {
            res.setCharacterEncoding(charset);
        }
        return res.getWriter();
    }

    /**
     * A writer in the charset.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        res.setCharacterEncoding(charset);
        return res.getWriter();
    }

    /**
     * The locale of the browser, or the server's.
     */
    public static Locale getLocale(HttpServletRequest req) {
        return req.getHeader("Accept-Language") == null ? FRContext.getLocale() : req.getLocale();
    }

    /**
     * @return the path of the report servlet, e.g. /WebReport/ReportServer
     */
    public static String createServletURL(HttpServletRequest req) {
        return req.getContextPath() + req.getServletPath();
    }

    /**
     * @return the address of the browser
     */
    public static String getIpAddr(HttpServletRequest req) {
        return req.getRemoteAddr();
    }

    /**
     * @return the parameters of the request, the first value of each
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map map = new HashMap();
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            map.put(name, req.getParameter(name));
        }
        return map;
    }

    /**
     * @return the parameters of the request for a session of another template: those of parameters4SessionIDInfor,
     * as the server keeps no cache of parameters posted in parts
     */
    public static Map parameters4SessionIDInforContainMPCache(HttpServletRequest req) {
        return parameters4SessionIDInfor(req);
    }

    /**
     * @return the device the request comes from
     */
    public static Device getDevice(HttpServletRequest req) {
        return Device.resolve(req);
    }

    /**
     * @return the page the request asks for, from 1 (the pn parameter); 1 when it names none
     */
    public static int receivePageNumber(HttpServletRequest req) {
        return Math.max(1, getHTTPRequestIntParameter(req, "pn", 1));
    }

    /**
     * @return the address the request asked for, with its query
     */
    public static String getOriginalURL(HttpServletRequest req) {
        String query = req.getQueryString();
        return req.getRequestURL() + (query == null ? "" : "?" + query);
    }

    /**
     * @return the value as JSON holds it: a number, text or boolean as it is, the values of an array as a JSON
     * array, a date in DateUtils.DATEFORMAT1, anything else as its text; empty text for none
     */
    public static Object object2JSONable(Object value) {
        if (value == null || value == Primitive.NULL) {
            return "";
        }
        if (value instanceof FArray) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < ((FArray) value).length(); i++) {
                array.put(object2JSONable(((FArray) value).elementAt(i)));
            }
            return array;
        }
        if (value instanceof Date) {
            return DateUtils.DATEFORMAT1.format((Date) value);
        }
        boolean plain = value instanceof Number || value instanceof String || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray;
        return plain ? value : value.toString();
    }

    /**
     * Writes the classpath template as an HTML page, its ${name} places filled from the map.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        PrintWriter writer = createPrintWriter(res);
        writer.print(TemplateUtils.renderTemplate(resource, map));
        writer.flush();
        writer.close();
    }
}
