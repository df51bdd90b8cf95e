package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session of the report server: what a user opened, with the parameters of the request that opened it.
 */
public abstract class SessionIDInfor {

    private String sessionID;
    private final String remoteAddress;
    private final Map parameterMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private final Map attributes = new HashMap();
    private final java.util.Set imageIDs = new java.util.HashSet();

    protected SessionIDInfor(String remoteAddress, Map parameterMap) {
        this.remoteAddress = remoteAddress;
        if (parameterMap != null) {
            this.parameterMap.putAll(parameterMap);
        }
    }

    public String getSessionID() {
        return sessionID;
    }

    void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * @return the title of the page of the session
     */
    public abstract String getWebTitle();

    /**
     * @return the data sets the formulas of the session read
     */
    public abstract TableDataSource getTableDataSource();

    public Object getParameterValue(String name) {
        return parameterMap.get(name);
    }

    /**
     * @return the parameters the session executes with
     */
    public Map getParameterMap4Execute() {
        return parameterMap;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    /**
     * @return a calculator that knows the session's parameters
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        return calculator;
    }

    /**
     * @return the parameters of the session of the id as a name space (none when there is no such session)
     */
    public static NameSpace asNameSpace(String sessionID) {
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
        return ParameterMapNameSpace.create(infor == null ? new HashMap() : infor.parameterMap);
    }

    /**
     * Keeps the id of an attachment the session's pages show.
     */
    public void addImageID(String imageID) {
        imageIDs.add(imageID);
    }
}
