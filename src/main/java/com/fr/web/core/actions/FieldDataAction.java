package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据 sessionId 获得相应 FieldEditor 的处理内容
 */
public class FieldDataAction extends WidgetFieldEditorCMD {
    @Override
    public String getCMD() {
        return "getdata";
    }

    /**
     * 构建组件的内容
     * @param req      HttpServletRequest
     * @param res      HttpServletResponse
     * @param sessionIDInfor 会话
     * @param f      组件
     * @return  组件内容
     * @throws Exception
     */
    @Override
    protected String buildFieldContent(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, Widget f) throws Exception {
        Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
        return BaseUtils.jsonEncode(((FieldEditor) f).createJSONData(sessionIDInfor, calculator, req));
    }
}
