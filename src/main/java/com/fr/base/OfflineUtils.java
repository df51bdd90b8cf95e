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

    /**
     * The names of what the offline package holds of each sheet: its HTML, its template cells, the values of its
     * cells, the cells each cell reads and is read by, the template column and row of each of its columns and
     * rows, its records appended and deleted when it was packed, its deleted rows and its verifiers.
     */
    public static final String HTML = "html";
    public static final String BASE_CELLS = "baseCells";
    public static final String RESULT_CELLS = "resultCells";
    public static final String DEPEND_ON_WHO = "dependOnWho";
    public static final String WHO_DEPEND_ON = "whoDependOn";
    public static final String COL_ARRAY = "colArray";
    public static final String ROW_ARRAY = "rowArray";
    public static final String ORI_INS_ROW_ARR = "oriInsRowArr";
    public static final String DELETED_ROWS = "deletedRows";
    public static final String VERIFY = "verify";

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
