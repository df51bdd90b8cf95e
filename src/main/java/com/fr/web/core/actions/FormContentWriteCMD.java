/*
 * Serves the write_f_content command inside a session by passing the request, response and session
 * ID to the content writer made by BaseFactory, which carries out the form write-content action.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseFactory;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单 读取填写
 */
public class FormContentWriteCMD implements ActionCMD {

    public FormContentWriteCMD() {
        super();
    }

    /**
     * 获得命令字.
     *
     * @return 命令字
     */
    public String getCMD() {
        return "write_f_content";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BaseFactory.createContentWriter().formWriteContentAction(req, res, sessionID);
    }
}
