package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 运行gc
 *  
 */
public class GcCMD extends ActionNoSessionCMD {

    /**
     * 运行gc
     * @param req        请求
     * @param res        响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        System.gc();
        FRContext.getLogger().info("GC " + Inter.getLocText("Finish"));
    }

    /**
     * gs_gc
     * 
     * @return  gs_gc
     */
    public String getCMD() {
        return "gs_gc";
    }
}
