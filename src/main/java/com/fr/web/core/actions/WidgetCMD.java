/*
 * Handles requests for the "widget" op and dispatches them by the "cmd" parameter to one of two
 * actions, FieldDataAction or WidgetActionCMD.
 */
package com.fr.web.core.actions;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控件相关请求的分发入口, 默认命令为getdata
 */
public class WidgetCMD extends AbstractWebActionService {

    /**
     * These action instances are static, so every request shares them.
     */
    private static ActionCMD[] actions = new ActionCMD[]{new FieldDataAction(), new WidgetActionCMD()};

    public WidgetCMD() {
    }

    public String actionOP() {
        return "widget";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A missing or empty cmd falls back to "getdata".
        if (StringUtils.isEmpty(cmd)) {
            cmd = "getdata";
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions, cmd);
    }
}
