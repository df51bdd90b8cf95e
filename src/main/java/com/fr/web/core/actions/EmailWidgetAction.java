/*
 * Serves email_widget by loading every mail user from the email manager, filtering them with the
 * filter parameter, paging them with startIndex and limitIndex, and writing the matches as a JSON
 * array of value/text objects. process copies the users into a list. filterMailUsers walks that
 * list and tests each user with matchesFilter. addMatchedUser appends new matches past the start
 * offset, and a one-element array carries the count added.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailWidgetAction extends AbstractWebActionService {
    public String actionOP() {
        return "email_widget";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String id) throws Exception {
        ArrayList mails = new ArrayList();
        JSONArray data = ConfigManager.getInstance().getEmailManager() == null ? new JSONArray()
                : ConfigManager.getInstance().getEmailManager().getAllMailUsers(Boolean.valueOf(true));
        for (int i = 0; i < data.length(); i++) {
            mails.add(data.get(i));
        }
        
        String indexF = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String indexL = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String query = WebUtils.getHTTPRequestParameter(req, "filter");
        int startIndex = 0;
        int limitIndex = 0;
        // If either index is missing or not numeric, parsing stops and the index not yet parsed
        // stays 0. A limit of 0 means unlimited, and a start of 0 skips nothing.
        try {
            startIndex = Integer.valueOf(indexF).intValue();
            limitIndex = Integer.valueOf(indexL).intValue();
        } catch (Exception e) {
        }
        JSONArray ret = new JSONArray();
        filterMailUsers(mails, limitIndex, startIndex, query, ret);

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(BaseUtils.jsonEncode(ret));
        pw.flush();
        pw.close();
    }

    private void filterMailUsers(ArrayList mails, int limitIndex, int startIndex, String query, JSONArray ret)
            throws Exception {
        Iterator iter = mails.iterator();
        Set addedSet = new HashSet();
        // The filter can list several terms separated by ASCII or full-width commas and
        // semicolons; for example "a;b" splits into "a" and "b".
        Pattern pattern = Pattern.compile("[,;，；]");
        String[] queryParams = query == null ? new String[0] : pattern.split(query);

        List queryParamList = Arrays.asList(queryParams);
        int count = 0;
        int[] added = {count};
        while (iter.hasNext()) {
            Map jo = ((JSONObject) iter.next()).toMap();
            // The scan stops once a nonzero limit is reached. Matches skipped before startIndex
            // are not counted, so the limit caps the size of the returned page.
            if (limitIndex == 0 || added[0] < limitIndex) {
                Object[] keys = jo.keySet().toArray();
                // Each user map must have exactly two keys, read in key-set order as value and
                // text. Any other shape ends the scan for all remaining users.
                if (keys.length != 2) {
                    break;
                }
                Object widgetValue = jo.get(keys[0]);
                Object text = jo.get(keys[1]);
                FieldEditor.toJSONString(text);
                String jsonString = FieldEditor.toJSONString(widgetValue);
                // 没有过滤条件时全部保留
                if (queryParams.length == 1
                        ? matchesFilter(jsonString, queryParams[0])
                        : queryParams.length == 0
                        || queryParamList.contains(jsonString) || matchesFilter(jsonString, queryParams[queryParams.length - 1])) {
                    // With one term, the value must contain it. With none, every user is kept.
                    // With several, the value must equal one term exactly or contain the last
                    // term; for example "x,bo" keeps "x" and anything containing "bo".
                    added[0] += addMatchedUser(ret, startIndex, jo, addedSet, text, widgetValue, jsonString, added);
                }
            } else {
                break;
            }
        }
    }

    private boolean matchesFilter(String text, String query) {
        // Case-insensitive substring test against the text itself or against the short pinyin
        // string that PinyinHelper derives from it.
        return text.toUpperCase().indexOf(query.toUpperCase()) != -1
                || PinyinHelper.getShortPinyin(text).toUpperCase().indexOf(query.toUpperCase()) != -1;
    }

    private int addMatchedUser(JSONArray ret, int startIndex, Map jo, Set addedSet, Object value, Object text, String jsonString, int[] added)
            throws Exception {
        int result = 0;
        if (StringUtils.isNotEmpty(jsonString)) {
            // addedSet drops duplicate user maps, and its size after an insert is the 1-based
            // position of the match. Only positions beyond startIndex are output and counted; with
            // startIndex 2, the first two matches are skipped.
            if (!addedSet.contains(jo)) {
                addedSet.add(jo);
                if (addedSet.size() > startIndex) {
                    ret.put(new JSONObject().put("value", value).put("text", text));
                    result = 1;
                }
            }
        }
        return result;
    }
}
