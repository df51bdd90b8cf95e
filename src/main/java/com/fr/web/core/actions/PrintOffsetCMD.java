/*
 * Builds the printer offset settings page for command "pt_open" from a report session. Offsets are
 * read through PrinterOffsetAction in two passes: "ALL" for the client address and "SINGLE" for
 * the session's web title. Each pass yields a selected offset and a list of stored per-IP offsets,
 * written as comma- and pipe-separated text. These strings and a type code go into a map that
 * fills the SetPrinterOffset.html template. One OffsetQuery is carried through each pass and is
 * consulted after the lookup to choose between local, new or IP-prefixed offset strings.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 本地打印偏移CMD
 * 页面设置
 *
 */
public class PrintOffsetCMD implements ActionCMD {

    public PrintOffsetCMD() {

    }

    /**
     * 获取CMD
     *
     * @return 获取命令
     */
    public String getCMD() {
        return "pt_open";
    }

    /**
     * 打开打印偏移设置页面。
     *
     * @param req       HttpServletRequest对象，用于得到请求信息
     * @param res       HttpServletResponse对象, 用于响应请求
     * @param sessionID 报表运行SessionID
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // A missing session means it expired or never existed, so the error handler reports a
        // time-out and no page is written.
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(
                    req, res, "SessionID: \"" + sessionID + "\" time out."
            );
            return;
        }

        // The remote address and web title come from the session, so the page reflects the client
        // and report that opened it.
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/SetPrinterOffset.html", res, buildOffsetMap(info.getRemoteAddress(), info.getWebTitle()));
    }

    /**
     * The keys globeOffset and IPListAll hold the ALL pass, singleOffset and IPListSingle hold the
     * SINGLE pass, and type holds the code from getOffsetType.
     */
    private Map buildOffsetMap(String remoteAddress, String webTitle) {
        Map localOffset = new HashMap();
        OffsetQuery query = new OffsetQuery();
        String globeOffset = joinOffsets(getOffsets(remoteAddress, query));

        OffsetResult result = new OffsetResult();
        fillOffsetStrings(result, query, remoteAddress, globeOffset, "ALL", "");
        localOffset.put("globeOffset", result.offset);
        localOffset.put("IPListAll", result.ipList);

        // Clearing the ip and the result before the SINGLE pass keeps values from the ALL pass out
        // of the second set of strings.
        query.setIp("");
        result.reset();
        fillOffsetStrings(result, query, remoteAddress, joinOffsets(getSingleOffsets(remoteAddress, webTitle, query)), "SINGLE", webTitle);
        localOffset.put("IPListSingle", result.ipList);
        localOffset.put("singleOffset", result.offset);
        localOffset.put("type", getOffsetType(remoteAddress, webTitle));
        return localOffset;
    }

    private static float[] getOffsets(String remoteAddress, OffsetQuery query) {
        return getOffsetsByType(remoteAddress, "", "ALL", query);
    }

    private static float[] getSingleOffsets(String remoteAddress, String webTitle, OffsetQuery query) {
        return getOffsetsByType(remoteAddress, webTitle, "SINGLE", query);
    }

    private static float[] getOffsetsByType(String remoteAddress, String webTitle, String type, OffsetQuery query) {
        // Starts at {0.0, 0.0}; each listed entry overwrites both values, so the last entry wins
        // and an empty list keeps the zeros. Non-numeric stored text makes Float.parseFloat throw
        // NumberFormatException.
        float[] offsets = new float[]{0.0F, 0.0F};
        List offsetList = new PrinterOffsetAction().getList(remoteAddress, webTitle, type, query);

        for (Iterator iterator = offsetList.iterator(); iterator.hasNext(); ) {
            PrinterOffsetAction action = (PrinterOffsetAction) iterator.next();
            offsets[0] = Float.parseFloat(action.getOffset_X());
            offsets[1] = Float.parseFloat(action.getOffset_Y());
        }

        return offsets;
    }

    /**
     * For example, {1.5F, 2.0F} becomes "1.5,2.0", with commas only between values.
     */
    private String joinOffsets(float[] offsets) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < offsets.length; i++) {
            buffer.append(String.valueOf(offsets[i]));
            if (i != offsets.length - 1) {
                buffer.append(",");
            }
        }

        return buffer.toString();
    }


    /**
     * If the query matches the client address, both strings are labelled localOffset with the
     * looked-up offset. Otherwise the list starts with a zero newOffset entry, and the selected
     * offset is that zero entry when the query ip matches the empty string, or else the query ip
     * followed by the offset, e.g. ip X with "1.0,2.0" gives "X,1.0,2.0".
     */
    private void fillOffsetStrings(OffsetResult result, OffsetQuery query, String remoteAddress, String offset, String type, String webTitle) {
        if (query.matchesIp(remoteAddress)) {
            // The IP list is appended directly after the offset, and a non-empty list begins with
            // its own pipe separator.
            result.ipList = "localOffset," + offset + buildIpOffsetList(remoteAddress, type, webTitle);
            result.offset = "localOffset," + offset;
        } else {
            result.ipList = "newOffset,0.0,0.0" + buildIpOffsetList(remoteAddress, type, webTitle);
            if (query.matchesIp("")) {
                result.offset = "newOffset,0.0,0.0";
            } else {
                result.offset = query.getIp() + ',' + offset;
            }
        }
    }

    /**
     * Keeps only entries whose template name equals cptName, each as ip,x,y. A leading pipe
     * separates the list from the preceding text, and the trailing pipe is cut off. Two matches
     * give "|ip1,1.0,2.0|ip2,0.5,0.0"; no match gives "".
     */
    private String buildIpOffsetList(String remoteAddress, String type, String cptName) {
        List list = new PrinterOffsetAction().listDistinctIP(remoteAddress, type);
        int i = 0;
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            ++i;
            PrinterOffsetAction action = (PrinterOffsetAction) iterator.next();
            if (action.getCptName().equals(cptName)) {
                if (buffer.length() == 0) {
                    buffer.append("|");
                }

                buffer.append(action.getIP() + "," + action.getOffset_X() + "," + action.getOffset_Y() + "|");
            }
        }

        return buffer.toString().equals("") ? "" : buffer.toString().substring(0, buffer.length() - 1);
    }

    /**
     * The type starts at "0". getOffsetsOrDefault sets "1" when global offsets are used and "2"
     * when a single-template entry exists. A result of exactly zero on both axes forces the type
     * back to "0".
     */
    private String getOffsetType(String remoteAddress, String webTitle) {
        OffsetQuery query = new OffsetQuery("0");
        float[] offsets = getOffsetsOrDefault(remoteAddress, webTitle, query);
        if (offsets[0] == 0.0F && offsets[1] == 0.0F) {
            query.setType("0");
        }

        return query.getType();
    }

    /**
     * Returns the global offsets unless a SINGLE entry exists for webTitle, in which case the
     * single-template offsets replace them. The existence probe uses a fresh OffsetQuery, so the
     * caller's query is not handed to it. Any Throwable sets type "0" and returns {0.0, 0.0}; only
     * RuntimeExceptions are logged.
     */
    public static float[] getOffsetsOrDefault(String remoteAddress, String webTitle, OffsetQuery query) {
        try {
            float[] offsets = getOffsets(remoteAddress, query);
            query.setType("1");
            if (!new PrinterOffsetAction().getList(remoteAddress, webTitle, "SINGLE", new OffsetQuery()).isEmpty()) {
                query.setIp("");
                offsets = getSingleOffsets(remoteAddress, webTitle, query);
                query.setType("2");
            }

            return offsets;
        } catch (Throwable e) {
            if (e instanceof RuntimeException) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            query.setType("0");
            return new float[2];
        }
    }

}
