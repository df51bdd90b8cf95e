/*
 * Saves privilege changes for company roles and custom roles, read from the JSON arrays
 * companyRole and customRole, after checking the privilege module privilege. Each element carries
 * add and remove lists for modules, entries, templates, depandcroles and dataconnections, and the
 * string2* helpers turn these into sets. Company roles are updated through CompanyRoleControl.
 * Custom roles go through CustomRoleControl, or, for ids of -1000 and below, through
 * TableDataCustomRoleDAO by role name under a lock, followed by a CustomRoleCache refresh. The
 * reply is the plain text success, or error if any step throws.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthSaveAction extends ActionNoSessionCMD {
	
	public static String modules = "modules";
	public static String reports = "reports";
	public static String add = "add";
	public static String remove = "remove";
	/**
	 * Per-instance monitor that serializes the DAO writes of the sync methods, so one role's add
	 * and remove batch is applied as a unit when requests share this action instance.
	 */
	private final Object lock = new Object();
	/**
	 * string2Set drops this token from parsed id lists.
	 */
	private static String customRoleRootID = "-99";

	public String getCMD() {
		return "auth_save";
	}
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long currentUserID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentUserID)) {
			throw new NoPrivilegeException();
		}
    	// Decoding and the JSONArray cast happen before the try block, so a failure here
    	// propagates as an exception instead of producing the error reply.
    	JSONArray ep0p1Adr = (JSONArray)BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "companyRole"));
    	JSONArray ep0p1RoleName = (JSONArray)BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "customRole"));
        PrintWriter pw = null;
        boolean hasError = false;
        pw = WebUtils.createPrintWriter(res);
		// Company roles are handled first. If they throw, the custom roles are skipped, and
		// updates already made are not undone here.
		try {
			addCompanyRolePrivilege(ep0p1Adr);
			
			addCustomRolePrivilege(ep0p1RoleName);
			
		} catch (Exception e) {
			pw.print("error");
			pw.flush();
			pw.close();
			hasError = true;
		}
		
		// Exactly one of success or error is printed, and the writer is closed on both paths.
		if(!hasError){
			pw.print("success");
			pw.flush();
			pw.close();
		}
		
    }
    
    /**
     * Each element names a departmentId and an optional postId. All five sub-objects and their add
     * and remove strings are required, because getJSONObject and getString throw when a key is
     * missing.
     */
    private void addCompanyRolePrivilege(JSONArray ep0p1Adr) throws Exception{
    	int countAdr = ep0p1Adr.length();
		for (int i = 0; i < countAdr; i++) {
			JSONObject adr_jo = ep0p1Adr.getJSONObject(i);
			long departmentID = adr_jo.getLong("departmentId");
			// Without postId, the role is looked up with the id from getPostAllID.
			long postID = CompanyRoleControl.getInstance().getPostAllID();
			if(adr_jo.has("postId")){
				postID = adr_jo.getLong("postId");
			}
			
			JSONObject rp = adr_jo.getJSONObject("modules");
			String tempmodule = rp.getString("add");
			Set module2Add = string2ModuleSet(tempmodule);
			tempmodule = rp.getString("remove");
			Set module2Remove = string2ModuleSet(tempmodule);

			JSONObject ent = adr_jo.getJSONObject("entries");
			tempmodule = ent.getString("add");
			Set e2Add = string2EntrySet(tempmodule);
			tempmodule = ent.getString("remove");
			Set e2Remove = string2EntrySet(tempmodule);

			JSONObject rpt = adr_jo.getJSONObject("templates");
			tempmodule = rpt.getString("add");
			Set rpt2Add = string2TemplateSet(tempmodule);
			tempmodule = rpt.getString("remove");
			Set rpt2Remove = string2TemplateSet(tempmodule);

			JSONObject depAndCRole = adr_jo.getJSONObject("depandcroles");
			tempmodule = depAndCRole.getString("add");
			Set depandcrole2Add = string2Set(tempmodule);
			tempmodule = depAndCRole.getString("remove");
			Set depandcrole2Remove = string2Set(tempmodule);
			
			JSONObject dataConnection = adr_jo.getJSONObject("dataconnections");
			tempmodule = dataConnection.getString("add");
			Set dataConnection2Add = string2Set(tempmodule);
			tempmodule = dataConnection.getString("remove");
			Set dataConnection2Remove = string2Set(tempmodule);
				// All sets are parsed before the role lookup, so malformed input fails before any
				// update for this element. A null role skips the element.
				CompanyRole companyRole = CompanyRoleControl.getInstance().getOrCreateAllRole(departmentID, postID);
				if(companyRole == null){
					continue;
				}


				// 员工的实体授权
				CompanyRoleControl.getInstance().updateEntryPrivileges(companyRole.getId(), e2Add, e2Remove);
				// 模块授权
				CompanyRoleControl.getInstance().updateModulePrivileges(companyRole.getId(), module2Add, module2Remove);
				// 模板授权
				CompanyRoleControl.getInstance().updateTemplatePrivileges(companyRole.getId(), rpt2Add, rpt2Remove);
				// The depandcroles and dataconnections sets are plain string id sets from
				// string2Set, unlike the typed sets above.
				CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(companyRole.getId(), depandcrole2Add, depandcrole2Remove);
				CompanyRoleControl.getInstance().updateDataConnectionPrivileges(companyRole.getId(), dataConnection2Add, dataConnection2Remove);
		}
    }
    
    /**
     * Each element has the same five sub-objects plus roleId, which chooses between the synced DAO
     * path and the CustomRoleControl path.
     */
    private void addCustomRolePrivilege(JSONArray ep0p1RoleName) throws Exception{
    	int countRole = ep0p1RoleName.length();
		for (int j = 0; j < countRole; j++) {
			JSONObject role_jo = ep0p1RoleName.getJSONObject(j);
			JSONObject re_m = role_jo.getJSONObject("modules");
			String roleTempModule = re_m.getString("add");
			Set roleModule2Add = string2ModuleSet(roleTempModule);
			roleTempModule = re_m.getString("remove");
			Set roleModule2Remove = string2ModuleSet(roleTempModule);

			JSONObject roleEnt = role_jo.getJSONObject("entries");
			roleTempModule = roleEnt.getString("add");
			Set roleE2Add = string2EntrySet(roleTempModule);
			roleTempModule = roleEnt.getString("remove");
			Set roleE2Remove = string2EntrySet(roleTempModule);

			JSONObject roleRe = role_jo.getJSONObject("templates");
			roleTempModule = roleRe.getString("add");
			Set roleRpt2Add = string2TemplateSet(roleTempModule);
			roleTempModule = roleRe.getString("remove");
			Set roleRpt2Remove = string2TemplateSet(roleTempModule);

			JSONObject roleDepAndCRole = role_jo.getJSONObject("depandcroles");
			roleTempModule = roleDepAndCRole.getString("add");
			Set roleDepAndCRole2Add = string2Set(roleTempModule);
			roleTempModule = roleDepAndCRole.getString("remove");
			Set roleDepAndCRole2Remove = string2Set(roleTempModule);
			
			JSONObject roleDataConnection = role_jo.getJSONObject("dataconnections");
			roleTempModule = roleDataConnection.getString("add");
			Set roleDataConnection2Add = string2Set(roleTempModule);
			roleTempModule = roleDataConnection.getString("remove");
			Set roleDataConnection2Remove = string2Set(roleTempModule);

			long roleID = role_jo.getLong("roleId");

			// Ids of -1000 and below, such as -1000 or -1205, take the synced path that writes by
			// role name. Ids of -999 and above go to CustomRoleControl by id.
			if (roleID <= -1000) {
				// 要两边同步
				CustomRole customRole = CustomRoleControl.getInstance()
						.getCustomRole(roleID);

				// The order is entries, modules, templates, depandcroles, then dataconnections.
				// Each call returns early on an empty role name, and a throw stops the calls after
				// it.
				addSyncCustomeRoleEntryPrivilege(customRole, roleE2Add, roleE2Remove);
				addSyncCustomRoleModulePrivilege(customRole, roleModule2Add, roleModule2Remove);
				addSyncCustomRoleTemplatePrivilege(customRole, roleRpt2Add, roleRpt2Remove);
				addSyncCustomRoleDepAndCRolePrivilge(customRole, roleDepAndCRole2Add, roleDepAndCRole2Remove);
				addSyncCustomRoleDataConnectionPrivilege(customRole, roleDataConnection2Add, roleDataConnection2Remove);
				
			} else {
				// The same five updates in the same order, keyed by the custom role's id.
				CustomRole customRole = CustomRoleControl.getInstance()
						.getCustomRole(roleID);
				// 员工的实体授权
				CustomRoleControl.getInstance().updateEntryPrivileges(customRole.getId(), roleE2Add, roleE2Remove);
				// 模块授权
				CustomRoleControl.getInstance().updateModulePrivileges(customRole.getId(), roleModule2Add, roleModule2Remove);
				// 模板授权
				CustomRoleControl.getInstance().updateTemplatePrivileges(customRole.getId(), roleRpt2Add, roleRpt2Remove);
				
				CustomRoleControl.getInstance().updateDepAndCRolePrivileges(customRole.getId(), roleDepAndCRole2Add, roleDepAndCRole2Remove);
				
				CustomRoleControl.getInstance().updateDataConnectionPrivileges(customRole.getId(), roleDataConnection2Add, roleDataConnection2Remove);
			}
		}
    }
    
    /**
     * Adds and removes template privileges by role name, then reloads the stored set into the
     * cache entry for the role's id.
     */
    private void addSyncCustomRoleTemplatePrivilege(CustomRole customRole, Set add2Update, Set remove2Del) throws Exception{
		// 模板权限同步
				String roleName = customRole.getRolename();
				// An empty role name skips both the write and the cache refresh.
				if (StringUtils.isEmpty(roleName)) {
					return;
				}
				// 锁定同步(相当于执行一个原子操作)
				synchronized (lock) {
					// Null sets become empty lists, so the DAO always receives two non-null lists.
					// The copying and the write both happen inside the lock.
					List rptAdd = new ArrayList();
					if (add2Update != null) {
						rptAdd.addAll(add2Update);
					}
					List rptRemove = new ArrayList();
					if (remove2Del != null) {
						rptRemove.addAll(remove2Del);
					}
					TableDataCustomRoleDAO.getInstance().updateTemplatePrivileges(roleName,
							rptAdd, rptRemove);
				}

				// 更新权限缓存
				try {
					// The cache is refreshed outside the lock, from a fresh read rather than from
					// the request sets. If the read or the refresh throws, the whole custom role
					// cache is rebuilt instead.
					Set updateset = TableDataCustomRoleDAO.getInstance()
							.getTemplatePrivileges(roleName);
					CustomRoleCache.refreshTemplatePrivileges(customRole.getId(), updateset);
				} catch (Exception ex2) {
					CustomRoleCache.reInitCache();
				}
    }
    
    /**
     * Same lock, copy and refresh pattern as the template method, applied to depandcroles through
     * updateDepAndCrolePrivilege and getDepAndCrolePrivileges.
     */
    private void addSyncCustomRoleDepAndCRolePrivilge(CustomRole customRole, Set add2Update, Set remove2Del) throws Exception{
				String roleName = customRole.getRolename();
				if (StringUtils.isEmpty(roleName)) {
					return;
				}
				// 锁定同步(相当于执行一个原子操作)
				synchronized (lock) {
					List rptAdd = new ArrayList();
					if (add2Update != null) {
						rptAdd.addAll(add2Update);
					}
					List rptRemove = new ArrayList();
					if (remove2Del != null) {
						rptRemove.addAll(remove2Del);
					}
					TableDataCustomRoleDAO.getInstance().updateDepAndCrolePrivilege(roleName,
							rptAdd, rptRemove);
				}
				// 更新权限缓存
				try {
					Set updateset = TableDataCustomRoleDAO.getInstance()
							.getDepAndCrolePrivileges(roleName);
					CustomRoleCache.refreshDepAndCRolePrivileges(customRole.getId(), updateset);
				} catch (Exception ex2) {
					CustomRoleCache.reInitCache();
				}
    }
    
    /**
     * Same pattern for data connection ids, via updateDataConnectionPrivileges and
     * getDataConnectionPrivileges.
     */
    private void addSyncCustomRoleDataConnectionPrivilege(CustomRole customRole, Set add2Update, Set remove2Del) throws Exception{
		String roleName = customRole.getRolename();
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		// 锁定同步(相当于执行一个原子操作)
		synchronized (lock) {
			List rptAdd = new ArrayList();
			if (add2Update != null) {
				rptAdd.addAll(add2Update);
			}
			List rptRemove = new ArrayList();
			if (remove2Del != null) {
				rptRemove.addAll(remove2Del);
			}
			TableDataCustomRoleDAO.getInstance().updateDataConnectionPrivileges(roleName,
					rptAdd, rptRemove);
		}
		
		// 更新权限缓存
		try {
			Set updateset = TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName);
			CustomRoleCache.refreshDataConnectionPrivileges(customRole.getId(), updateset);
		} catch (Exception ex2) {
			CustomRoleCache.reInitCache();
		}
    }
    
    /**
     * Same pattern for module privileges, whose sets hold RoleModulePrivilege objects from
     * string2ModuleSet.
     */
    private void addSyncCustomRoleModulePrivilege(CustomRole customRole, Set add2Update, Set remove2Del) throws Exception{
		String roleName = customRole.getRolename();
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		// 锁定同步(相当于执行一个原子操作)
		synchronized (lock) {
			List moduleAdd = new ArrayList();
			if (add2Update != null) {
				moduleAdd.addAll(add2Update);
			}
			List moduleRemove = new ArrayList();
			if (remove2Del != null) {
				moduleRemove.addAll(remove2Del);
			}
			TableDataCustomRoleDAO.getInstance().updateModulePrivileges(roleName,
					moduleAdd, moduleRemove);
		}
		
		// 更新权限缓存
		try {
			Set updateset = TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName);
			CustomRoleCache.refreshModulePrivileges(customRole.getId(), updateset);
		} catch (Exception ex2) {
			CustomRoleCache.reInitCache();
		}
    }
    
    /**
     * Same pattern for entry privileges, whose sets hold EntryTypeAndID objects from
     * string2EntrySet.
     */
    private void addSyncCustomeRoleEntryPrivilege(CustomRole customRole, Set add2Update, Set remove2Del) throws Exception{
		String roleName = customRole.getRolename();
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		// 锁定同步(相当于执行一个原子操作)
		synchronized (lock) {
			List entryAdd = new ArrayList();
			if (add2Update != null) {
				entryAdd.addAll(add2Update);
			}
			List entryRemove = new ArrayList();
			if (remove2Del != null) {
				entryRemove.addAll(remove2Del);
			}
			TableDataCustomRoleDAO.getInstance().updateEntryPrivileges(roleName,
					entryAdd, entryRemove);
		}
		// 更新权限缓存
		try {
			
			Set entryUpdateSet = TableDataCustomRoleDAO.getInstance()
					.getEntryPrivileges(roleName);
			CustomRoleCache.refreshEntryPrivileges(customRole.getId(),
					entryUpdateSet);
		} catch (Exception ex2) {
			CustomRoleCache.reInitCache();
		}
    }
    
    /**
     * Splits a bracketed list without JSON parsing. It strips every double quote, drops the first
     * and last characters, and splits the rest on commas, so ["a","b"] gives a and b.
     */
    private static String[] dealWithStringArray(String input){
		String array;
		if(input == null){
			return new String[0];
		}else{
			array = input.replaceAll("\"", "");
		}
		// Null input, or text of at most two characters after trimming such as [], gives an empty
		// array. Tokens are not trimmed, so [a, b] yields "a" and " b".
		if(array.trim().length() <= 2){
			return new String[0];
		}
		String test = array.substring(1, array.length() - 1);
		return test.split(",");
    }
    
    /**
     * First parses a JSON array of objects with type and id. view defaults to 1, and design and
     * edit default to 0.
     */
    private static Set string2EntrySet(String a_entrySet) throws JSONException {
    	Set re;
		try {
			JSONArray ja = (JSONArray) BaseUtils.jsonDecode(a_entrySet);
			re = new HashSet();
			int len = ja.length();
			for(int i = 0; i < len; i++){
				JSONObject jo = ja.getJSONObject(i);
				EntryTypeAndID eti = EntryTypeAndID.getInstance(jo.getInt("type"), jo.getLong("id"), jo.optLong("view", 1), jo.optLong("design", 0), jo.optLong("edit", 0));
				re.add(eti);
			}
			return re;
		} catch (Exception e) {
			// A two-character string such as [] gives an empty set.
			if (a_entrySet.length()==2){
				return new HashSet();
			}
			String array[] = dealWithStringArray(a_entrySet);
			for (int i=0; i<array.length; i++){
				// Removes one surrounding pair of double quotes from a token when present.
				java.util.regex.Matcher m = Pattern.compile("^\".+\"$").matcher(array[i]);
				if (m.find()){					
					array[i] = array[i].substring(1,array[i].length()-1);
				}
			}
			re = dealWithEntryInfo(array);
			return re;			
		}		
    }
    
    /**
     * Each element needs an id, and view and design default to 0 when absent. A missing id or a
     * non-object element throws out to the caller.
     */
    private static Set string2ModuleSet(String a_moduleSet) throws JSONException {
    	Set re = new HashSet();
		JSONArray ja = (JSONArray) BaseUtils.jsonDecode(a_moduleSet);

		int len = ja.length();
		for(int i = 0; i < len; i++){
			JSONObject jo = ja.getJSONObject(i);
			long mid = jo.getLong("id");
			long view = 0;
			long design = 0;
			if(jo.has("view")){
				view = jo.getLong("view");
			}
			if(jo.has("design")){
				design = jo.getLong("design");
			}
			RoleModulePrivilege mp = new RoleModulePrivilege(mid, view, design);
			re.add(mp);
		}
		return re;
    }
    
    /**
     * Each element needs a path, and page, write and design default to 0 when absent. For example,
     * {"path":"a.cpt","write":1} gives page 0, write 1 and design 0.
     */
    private static Set string2TemplateSet(String a_templateSet) throws JSONException {
    	Set re = new HashSet();
		JSONArray ja = (JSONArray) BaseUtils.jsonDecode(a_templateSet);

		int len = ja.length();
		for(int i = 0; i < len; i++){
			JSONObject jo = ja.getJSONObject(i);
			String path = jo.getString("path");
			long page = 0;
			long write = 0;
			long design = 0;
			if(jo.has("page")){
				page = jo.getLong("page");
			}
			if(jo.has("write")){
				write = jo.getLong("write");
			}
			if(jo.has("design")){
				design = jo.getLong("design");
			}
			RoleTemplatePrivilege mp = new RoleTemplatePrivilege(path, page, write, design);
			re.add(mp);
		}
		return re;
    }
    
    /**
     * Null or two-character input such as [] gives an empty set. Otherwise the tokens from
     * dealWithStringArray are kept as strings without customRoleRootID, so ["-99","12"] gives
     * {12}.
     */
    private static Set<String> string2Set(String a_Set){
    	Set re;
    	if (a_Set==null || a_Set.length()==2){
    		return new HashSet<String>();
    	}
		String array[] = dealWithStringArray(a_Set);
		re = new HashSet();
		for(int i = 0; i < array.length; i++){
			//新添加为角色的时候，需要判断是否是根节点
			if(!ComparatorUtils.equals(array[i], customRoleRootID)){
				re.add(array[i]);
			}
		}
		return re;
    }
    
    /**
     * A token's first character is the entry type and the rest is the id, so 3105 gives type 3 and
     * id 105. A token shorter than two characters, or one with non-digits, throws.
     */
    private static Set dealWithEntryInfo(String array[]){
		if(array == null){
			return null;
		}
		Set entrySet = new HashSet();
		for(int i = 0; i < array.length; i++){
			EntryTypeAndID entrytype = null;
			entrytype = EntryTypeAndID.getInstance(Integer.parseInt(array[i].substring(0,1)), Long.parseLong(array[i].substring(1)));
			entrySet.add(entrytype);
		}
		return entrySet;
    }
}
