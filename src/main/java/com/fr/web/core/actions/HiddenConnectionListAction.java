/*
 * Answers env_get_role with a JSON array naming the data connections the given user may not see.
 * For example, when connections A and B exist and the user's roles grant only A, the reply is
 * [{"name":"B"}]. It reuses getVisibleDSConn from ResourceSaveAction and overrides actionCMD4User,
 * so the inherited user-id check does not run. Root manager credentials yield an empty array, and
 * an empty user name is checked as free authentication.
 */
package com.fr.web.core.actions;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HiddenConnectionListAction extends ResourceSaveAction {

	@Override
	public String getCMD() {
		return "env_get_role";
	}
	
	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,	UserContext cxt, Object lock) throws Exception {
		JSONArray array = new JSONArray();
		PrivilegeManager manager = PrivilegeManager.getInstance();
        String currentUsername = WebUtils.getHTTPRequestParameter(req, "currentUsername");
        String currentPwd = WebUtils.getHTTPRequestParameter(req, "currentPwd");;
        // Both name and password must match the root manager for the list to stay empty. A
        // mismatch in either one filters the list as for an ordinary user.
        if(!ComparatorUtils.equals(manager.getRootManagerName(), currentUsername)
        		|| !ComparatorUtils.equals(manager.getRootManagerPassword(), currentPwd)){
            AbstractCommonAuthentication authentication = null;
            if (StringUtils.isEmpty(currentUsername)){
            	authentication = new FreeAuthentication();
            } else {
                authentication = new UsernamePasswordAuthentication(
                        currentUsername, currentPwd);
            }
            HashSet<String> visibleNames = getVisibleDSConn(manager, authentication);
            DatasourceManager dsManager = DatasourceManager.getInstance();
            Iterator iterator = dsManager.getConnectionNameIterator();
            while(iterator.hasNext()){
            	String dsName =  (String)iterator.next();
            	// Works as a set difference: every connection name missing from the visible set is
            	// reported, so a user with no matching role gets every connection listed.
            	if(!visibleNames.contains(dsName)){
            		JSONObject hiddenDS = new JSONObject();
            		hiddenDS.put("name", dsName);
            		array.put(hiddenDS);
            	}
            }
        }
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(array.toString());
        writer.flush();
        writer.close();
	}

}
