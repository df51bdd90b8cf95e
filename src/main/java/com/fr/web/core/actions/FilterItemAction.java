/*
 * Handles view_get_filter_item for the analysis wizard. It finds the analysis box from the request
 * and reads that box's filter items from the session's fr_analy_filterinfo map. It writes JSON
 * holding the indexes of the selected items, the smallest and largest values as start and end,
 * and, for formula-valued items, an items list. A timed-out session goes to the error handler, and
 * a missing box yields an error field.
 */
package com.fr.web.core.actions;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得分析向导 某字段值数据
 */
public class FilterItemAction extends AnalysisActionBase implements ActionCMD {

    /**
     * 返回动作名称
     *
     * @return	重载的命令字符串，对应HTTP请求命令参数cmd
     */
    public String getCMD() {
        return "view_get_filter_item";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String reportSessionID) throws Exception {
        ReportSessionIDInfor sessionID = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(reportSessionID);

        if (sessionID == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + reportSessionID + "\" time out.");
            return;
        }
        BoxElementBox box = getAnalysisBox(req, sessionID);

        JSONObject o = new JSONObject();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        if (box == null) {
            o.put("error", "Wrong Submit Info!");
        } else {
            try {
                Map m = (Map) sessionID.getAttribute("fr_analy_filterinfo");
                // With no filter map, or no items for this box, an empty object is written.
                if (m != null) {
                    //某个具体字段的过滤信息
                    FilterItem[] fitems = (FilterItem[]) (FilterItem[]) m.get(box);
                    if (!ArrayUtils.isEmpty(fitems)) {
                        JSONArray filters = new JSONArray();//被选中的过滤条件
                        Object start = null;
                        Object end = null;
                        // The first pass collects selected indexes and folds plain values into the
                        // running start and end, skipping formula values.
                        for (int i = 0; i < fitems.length; i++) {
                            if (fitems[i].isSelected()) {
                                filters.put(i);
                            }
                            Object temp = fitems[i].getValue();
                            if (temp instanceof FormulaFilterValue) {
                                continue;
                            }
                            // Utils.min and Utils.max keep the running bounds; for example, values
                            // 3, 7, 5 leave start 3 and end 7.
                            start = start == null ? temp : Utils.min(temp, start);
                            end = end == null ? temp : Utils.max(temp, end);
                        }
                        o.put("fitems", filters);
                        // The items list is built only when the first item holds a formula. It
                        // then covers every item, evaluates formulas to their results, and folds
                        // those results into start and end.
                        if (fitems[0].getValue() instanceof FormulaFilterValue) {
                            JSONArray itemArray = new JSONArray();
                            for (int i = 0; i < fitems.length; i++) {
                                FilterItem ft = fitems[i];
                                Object value = ft.getValue();
                                if (value instanceof FormulaFilterValue) {
                                    value = ((FormulaFilterValue) value).getFormula().getResult();
                                }
                                JSONObject jo = new JSONObject();
                                // Each entry's value is the item's index, and count is the length
                                // of its row index array.
                                jo.put("value", i).put("text",
                                        value).put("count", ft.getRowIndexes().length);
                                itemArray.put(jo);
                                start = start == null ? value : Utils.min(value, start);
                                end = end == null ? value : Utils.max(value, end);
                            }
                            o.put("items", itemArray);
                        }
                        // Timestamps are turned into plain Dates before they go into the JSON.
                        if (start instanceof Timestamp) {
                            start = new Date(((Timestamp) start).getTime());
                        }
                        if (end instanceof Timestamp) {
                            end = new Date(((Timestamp) end).getTime());
                        }
                        o.put("start", start);
                        o.put("end", end);
                    }
                }
            } catch (UnsupportedOperationException ex) {
                // An UnsupportedOperationException during the scan is reported through the error
                // field instead of failing the request.
                o.put("error", ex.getMessage());
            }
        }
        o.write(pw);
        pw.flush();
        pw.close();
    }
}
