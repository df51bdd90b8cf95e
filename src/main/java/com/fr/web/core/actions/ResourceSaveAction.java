/*
 * Handles design_save_resource, where a designer uploads the XML of one server configuration
 * resource and the matching manager reads it from the request body. Each call checks the user id,
 * then, under the caller's lock, checks permission on resources/<name> and dispatches on the
 * resource name. The datasource resource is handled differently from the others. Root manager
 * credentials load it whole, while any other user goes through a privilege filter built from the
 * connections their roles can see and the table data those connections reach. That user gets the
 * filter's result back as UTF-8 text. getVisibleDSConn is protected so subclasses can reuse it.
 */
package com.fr.web.core.actions;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.MapXMLHelper;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.file.FunctionManager;
import com.fr.form.ui.WidgetManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpClient;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.actions.user.UserContext;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceSaveAction implements UserActionCMD {


	/**
	 * 相应请求
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 非法访问
	 */
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserContext cxt, Object lock) throws Exception{
		// An id unknown to the user context ends the request with InvalidUserException before the
		// resource or the body is read.
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		if (cxt.getUser(id) == null){
			throw new InvalidUserException("invalid user.");
		}
		saveResource(req, res, cxt, lock, id);
	}

	private void saveResource(HttpServletRequest req, HttpServletResponse res, UserContext cxt, Object lock, String id) throws Exception{
		String resource = WebUtils.getHTTPRequestParameter(req, "resource");

		// The permission check below works on this joined path, while the dispatch compares the
		// bare resource name.
		String filePath = StableUtils.pathJoin("resources", resource);

		// The whole check-read-apply sequence runs under the caller's lock, so two saves that
		// share that lock never interleave.
		synchronized(lock){
            // On a false result the body is left unread and nothing further is written here.
            if (!ResourcePermissionChecker.checkPermission(res, filePath, cxt, id)) {
                return;
            }
			InputStream in = HttpClient.getInputStream(req);
			// Each branch compares the name with one manager's file name. The first match consumes
			// the body, and later branches are not tried.
			if(ComparatorUtils.equals(DatasourceManager.getInstance().fileName(), resource)){
	            PrivilegeManager manager = PrivilegeManager.getInstance();
	            String currentUsername = WebUtils.getHTTPRequestParameter(req, "currentUsername");
	            String currentPwd = WebUtils.getHTTPRequestParameter(req, "currentPwd");
	            // Both name and password must equal the root manager's for the unfiltered load.
	            if (ComparatorUtils.equals(manager.getRootManagerName(), currentUsername)
	            		&& ComparatorUtils.equals(manager.getRootManagerPassword(), currentPwd)){
	            	// Loads the whole stream with the user id and no privilege filtering.
	            	DatasourceManager.readInputStream(in, id);
	            } else{
	                AbstractCommonAuthentication authentication = null;
	                // An empty user name is treated as free authentication, and its roles come
	                // from that authentication.
	                if (StringUtils.isEmpty(currentUsername)){
	                	authentication = new FreeAuthentication();
	                } else{
	                    authentication = new UsernamePasswordAuthentication(
	                            currentUsername, currentPwd);
	                }
	                HashSet<String> visibleNames = getVisibleDSConn(manager,
	                        authentication);
	                // The table data names are derived from the same visible connection set, so
	                // both filters agree on which connections count.
	                String result = DatasourceManager.readInputStreamWithPrivilege(in, visibleNames,
	                        getAccessibleTableDataNames(manager, visibleNames), authentication);
	                // Only this branch writes a response body; the other resources return with
	                // none.
	                writeResponse(result, res);
	            }
	        } else if(ComparatorUtils.equals(WidgetManager.getInstance().fileName(), resource)){
	            WidgetManager.readInputStream(in);
	        } else if(ComparatorUtils.equals(FunctionManager.getInstance().fileName(), resource)){
	            FunctionManager.readInputStream(in);
	        } else if(ComparatorUtils.equals(ConfigManager.getInstance().fileName(), resource)){
				ConfigManager.readInputStream(in);
	        } else if(ComparatorUtils.equals(CacheManager.getInstance().fileName(), resource)){
				CacheManager.readInputStream(in);
	        } else if(ComparatorUtils.equals(SAPTransferManager.getInstance().fileName(), resource)){
	            SAPTransferManager.readInputStream(in);
	        } else if(ComparatorUtils.equals(MapXMLHelper.getInstance().fileName(), resource)){
	        	MapXMLHelper.readInputStream(in);
	        } else if(ComparatorUtils.equals(ChartPreStyleServerManager.getInstance().fileName(), resource)){
	        	ChartPreStyleServerManager.readInputStream(in);
	        } else{
	            // An unmatched name is only logged. The request completes normally and the body
	            // stays unread.
	            FRContext.getLogger().error("The XMLFileManager for resource :" + resource + " may not exist!");
	        }
		}
		
	}

	private void writeResponse(String content, HttpServletResponse res){
        try{
            PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
            writer.print(content);
            writer.flush();
            writer.close();
        } catch (IOException e){
            FRContext.getLogger().error(e.getMessage());
        }
    }

	public String getCMD(){
		return "design_save_resource";
	}


    /**
     * Builds the set of connection names that the authentication's roles may see. Each authority
     * allocation whose name equals one of the roles adds its datasource privileges, so a user with
     * roles R1 and R2 gets the union of both. With no control filter the set is empty. A failure
     * while iterating is logged and rethrown as a RuntimeException.
     */
    protected HashSet<String> getVisibleDSConn(PrivilegeManager priv, Authentication authentication){
        String[] roles = PrivilegeManager.getRoleFromAuthentication(authentication);
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        HashSet<String> visibleNames = new HashSet<String>();
        
        if(filter != null){
            try {
                Iterator iter = AuthorityRoleDAOManager.authorityAllocationIterator(filter);
                while(iter.hasNext()){
                    Map.Entry entry = (Map.Entry)iter.next();
                    AuthorityAllocation aa = (AuthorityAllocation)entry.getValue();
                    String roleName = aa.getAuthority().getName();
                    
                    for(int i = 0; i < roles.length; i++){
                        if(ComparatorUtils.equals(roleName, roles[i])){
                            visibleNames.addAll(aa.getAllocation().getDSPrivilege());
                        }
                    }
                }
            }
            catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
                throw new RuntimeException(e);
            }
        }

        return visibleNames;
    }

    // 收集连接可见的数据集名称
    private HashSet<String> getAccessibleTableDataNames(PrivilegeManager priv, 
    		HashSet<String> visibleNames)
    {
        // Goes through every table data in the datasource manager and keeps the names that
        // collectIfAccessible accepts.
        HashSet<String> tableDatas = new HashSet<String>();
        DatasourceManager manager = DatasourceManager.getInstance();
        Iterator it = manager.getTableDataNameIterator();
        while(it.hasNext()){
            String name = (String)it.next();
            TableData td = manager.getTableData(name);
            collectIfAccessible(td, visibleNames, name, tableDatas);
        }
        return tableDatas;
    }

    private void collectIfAccessible(TableData td, HashSet<String> visibleNames, String tdName, HashSet<String> tdset )
    {
        // Database table data is kept only when it uses a named connection whose name is visible
        // or empty. Any other connection type is left out.
        if(td instanceof DBTableData){
            Connection connection = ((DBTableData)td).getDatabase();
            if(connection instanceof NameDatabaseConnection){
                NameDatabaseConnection conn = (NameDatabaseConnection)connection;
                String dsName = conn.getName();
                if(visibleNames.contains(dsName) || StringUtils.isEmpty(dsName)){
                    tdset.add(tdName);
                }
            }
        } else if(td instanceof SAPTableData){
        	// SAP table data is judged by its connection name alone, with the same
        	// visible-or-empty rule.
        	String dsName = ((SAPTableData)td).getConnectionName();
            if(visibleNames.contains(dsName) || StringUtils.isEmpty(dsName)){
                tdset.add(tdName);
            }
        } else if(td instanceof StoreProcedure){
            Connection connection = ((StoreProcedure)td).getDatabaseConnection();
            if(connection instanceof NameDatabaseConnection){
                NameDatabaseConnection conn = (NameDatabaseConnection)connection;
                String dsName = conn.getName();
                if(visibleNames.contains(dsName) || StringUtils.isEmpty(dsName)){
                    tdset.add(tdName);
                }
            }
        } else{
            // Any other table data type is kept without a connection check.
            tdset.add(tdName);
        }
    }

}
