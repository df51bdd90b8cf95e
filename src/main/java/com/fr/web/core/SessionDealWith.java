package com.fr.web.core;

import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sessions of the report server, by id.
 */
public class SessionDealWith {

    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();

    private SessionDealWith() {
    }

    /**
     * Opens a session of the weblet with the parameters of the request.
     *
     * @return the id of the new session
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        SessionIDInfor infor = weblet.createSessionIDInfor(req, WebUtils.getIpAddr(req), WebUtils.parameters4SessionIDInfor(req));
        if (infor == null) {
            return null;
        }
        String sessionID = UUID.randomUUID().toString().replace("-", "");
        infor.setSessionID(sessionID);
        SESSIONS.put(sessionID, infor);
        return sessionID;
    }

    /**
     * @return whether the request must be shown the licence form instead: so it is while no licence is registered
     */
    public static boolean generateSessionID_isPromptRegisted(HttpServletRequest req) {
        return !VT4FR.isLicAvailable(StableUtils.getBytes());
    }

    public static boolean hasSessionID(String sessionID) {
        return sessionID != null && SESSIONS.containsKey(sessionID);
    }

    /**
     * @return the session, null when there is none of that id
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : SESSIONS.get(sessionID);
    }
}
