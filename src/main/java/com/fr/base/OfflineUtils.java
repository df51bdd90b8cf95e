package com.fr.base;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The offline filling of a report.
 */
public class OfflineUtils {

    private OfflineUtils() {
    }

    /**
     * Writes the page of a session (its configuration names the sessionID) that offers its offline package.
     */
    public static void offlineWrite(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String config) {
        String sessionID = new JSONObject(config).optString("sessionID");
        String url = WebUtils.createServletURL(req) + "?op=export&format=write_html&sessionID=" + sessionID;
        writer.print("<html><body><a href=\"" + CodeUtils.htmlEncode(url) + "\">" + Inter.getLocText("Offline") + "</a></body></html>");
        writer.flush();
        writer.close();
    }
}
