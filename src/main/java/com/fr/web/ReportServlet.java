package com.fr.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.FSModule;
import com.fr.module.BaseModule;
import com.fr.report.module.EngineModuleFactory;
import com.fr.script.Calculator;
import com.fr.stable.fun.Service;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.Formlet;
import com.fr.web.core.actions.LoginUIWriter;
import com.fr.web.core.actions.WebletDealer;
import com.fr.web.utils.WebUtils;
import com.fr.write.module.WriteModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report server: starts the modules, then hands each request to the service of its op; a request with
 * reportlet= (formlet=) and no op hands that template (form) of the reportlets folder to WebletDealer.
 */
public class ReportServlet extends HttpServlet {

    /**
     * The modules the server starts, in this order.
     */
    private static final Class[] MODULES = new Class[]{
            WriteModule.class,
            FSModule.class
    };

    private BaseModule[] modules;
    private final Map<String, Service> services = new HashMap<String, Service>();

    public void init() throws ServletException {
        FRContext.setCurrentEnv(new Env(getServletContext().getRealPath("/WEB-INF")));
        modules = new BaseModule[MODULES.length];
        try {
            for (int i = 0; i < MODULES.length; i++) {
                modules[i] = (BaseModule) MODULES[i].newInstance();
                modules[i].start();
                if (modules[i].loginUIExecutor4Register() != null) {
                    LoginUIWriter.registerLoginUIExecutor(modules[i].loginUIExecutor4Register());
                }
                Service[] registered = modules[i].service4Register();
                for (int j = 0; j < registered.length; j++) {
                    services.put(registered[j].actionOP(), registered[j]);
                }
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
        for (int i = 0; i < modules.length; i++) {
            modules[i].startFinish();
        }
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        saveRequestVariables(req);
        try {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
            String formlet = WebUtils.getHTTPRequestParameter(req, "formlet");
            Service service = op == null ? null : services.get(op);
            if (op == null && reportlet != null) {
                WebletDealer.dealWithWeblet(req, res, EngineModuleFactory.generateReportlet(reportlet), false);
            } else if (op == null && formlet != null) {
                WebletDealer.dealWithWeblet(req, res, new Formlet(formlet, false, null), false);
            } else if (service == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown op: " + op);
            } else {
                service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, "sessionID"));
            }
        } catch (Exception e) {
            if (res.isCommitted()) {
                throw new ServletException(e);
            }
            try {
                res.reset();
                ErrorHandlerHelper.getErrorHandler().error(req, res, e);
            } catch (Exception ex) {
                throw new ServletException(ex);
            }
        } finally {
            Calculator.clearThreadSavedParameters();
        }
    }

    /**
     * The variables that templates of this request may name, ${servletURL} and the like.
     */
    private void saveRequestVariables(HttpServletRequest req) {
        String serverURL = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
        Calculator.setThreadSavedParameter("serverURL", serverURL);
        Calculator.setThreadSavedParameter("contextPath", req.getContextPath());
        Calculator.setThreadSavedParameter("servletURL", WebUtils.createServletURL(req));
        Calculator.setThreadSavedParameter("session_heart_beat", "false");
    }

    public void destroy() {
        for (int i = modules.length - 1; i >= 0; i--) {
            if (modules[i].isNeedReleaseResource()) {
                modules[i].stop();
            }
        }
    }
}
