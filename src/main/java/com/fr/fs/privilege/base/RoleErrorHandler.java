/*
 * Answers a request that lacks role privileges. Mobile devices get a NoPrivilegeException for
 * their caller to handle, and every other device gets the noPri.html page written directly to the
 * response.
 */
package com.fr.fs.privilege.base;

import com.fr.data.DataUtils;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Inter;
import com.fr.general.ManagerFactory;
import com.fr.privilege.PrivilegeHandler;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 角色错误处理类
 */
public class RoleErrorHandler implements PrivilegeHandler {

    private static RoleErrorHandler instance;

    /**
     * Lazy singleton; synchronizing the whole method ensures that only one instance is ever
     * created.
     */
    public static synchronized RoleErrorHandler getInstance() {
        if (instance == null) {
            instance = new RoleErrorHandler();
        }
        return instance;
    }

    public void handler(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (WebUtils.getDevice(req).isMobile()) {
            throw new NoPrivilegeException();
        } else {
            Map<String,Object> params = new HashMap<String, Object>();
            // The page template receives the server charset and a localized no-privilege title as
            // its parameters.
            params.put("charset", ManagerFactory.getConfigProvider().getServerCharset());
            params.put("title", Inter.getLocText("HasNoPrivilegeToVisit"));
            DataUtils.writeOutTemplate("/com/fr/fs/privilege/html/noPri.html", res, params);
        }

    }

}
