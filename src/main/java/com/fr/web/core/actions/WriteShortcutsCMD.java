/*
 * Writes the inverted write-shortcut setting as "true" or "false" for command "write_shortcuts";
 * the session id is ignored.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出写回快捷键配置的取反值
 */
public class WriteShortcutsCMD implements ActionCMD {
    public String getCMD() {
        return "write_shortcuts";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String idCache) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        // The setting is negated before concatenation, so a stored true is sent as "false".
        out.write(!ConfigManager.getInstance().isWriteShortCuts() + "");
        out.flush();
        out.close();
    }
}
