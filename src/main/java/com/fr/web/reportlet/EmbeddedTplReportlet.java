package com.fr.web.reportlet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.Actor;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A template that the server itself holds on its class path, shown by a given actor with given parameters.
 */
public class EmbeddedTplReportlet extends Reportlet {

    private final String path;
    private final Actor actor;
    private final Map parameterMap;

    public EmbeddedTplReportlet(String path, Actor actor, Map parameterMap) {
        this.path = path;
        this.actor = actor;
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public String getReportletPath() {
        return path;
    }

    public Actor getActor() {
        return actor;
    }

    protected Actor getActor(HttpServletRequest req) {
        return actor;
    }

    public com.fr.web.core.SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception {
        Map all = new HashMap(parameterMap);
        all.putAll(this.parameterMap);
        return super.createSessionIDInfor(req, remoteAddress, all);
    }

    public TemplateWorkBook createReport(ReportletRequest request) throws WebletException {
        InputStream in = EmbeddedTplReportlet.class.getResourceAsStream(path);
        if (in == null) {
            throw new WebletException("Template not found: " + path);
        }
        try {
            try {
                WorkBook workBook = new WorkBook();
                workBook.readStream(in);
                return workBook;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new WebletException(e.getMessage(), e);
        }
    }
}
