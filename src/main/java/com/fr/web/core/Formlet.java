package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.form.main.Form;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebletException;
import com.fr.web.core.reserve.FormletDealWith;
import com.fr.xml.SynchronizedStyleList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A form (.frm) that a browser opens: one of the reportlets folder, or one the server holds on its class path,
 * opened with given parameters.
 */
public class Formlet implements Weblet {

    private final String formPath;
    private final boolean embedded;
    private final Map parameterMap;

    public Formlet(String formPath, boolean embedded, Map parameterMap) {
        this.formPath = formPath;
        this.embedded = embedded;
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FormletDealWith.dealWithFormlet(req, res, this);
    }

    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception {
        Form form = createForm();
        Map all = new HashMap();
        for (int i = 0; i < form.getParameters().length; i++) {
            all.put(form.getParameters()[i].getName(), form.getParameters()[i].getValue());
        }
        all.putAll(parameterMap);
        all.putAll(this.parameterMap);
        return new FormSessionIDInfor(remoteAddress, all, form, formPath);
    }

    /**
     * @return the form read from its file
     */
    public Form createForm() throws WebletException {
        try {
            InputStream in = embedded ? Formlet.class.getResourceAsStream(formPath) : FRContext.getCurrentEnv().readBean(formPath, "reportlets");
            if (in == null) {
                throw new WebletException("Form not found: " + formPath);
            }
            try {
                Form form = new Form();
                SynchronizedStyleList.getSynchronizedStyleList().clear();
                XMLableReader.createXMLableReader(XMLEncryptUtils.decodeInputStream(in)).readXMLObject(form);
                return form;
            } finally {
                in.close();
            }
        } catch (WebletException e) {
            throw e;
        } catch (Exception e) {
            throw new WebletException(e.getMessage(), e);
        }
    }
}
