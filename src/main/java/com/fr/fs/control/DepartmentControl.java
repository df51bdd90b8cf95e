/*
 * Manages departments by reading from DepartmentCache and writing through the department DAO, then
 * updating the cache and falling back to a full cache rebuild when an incremental update throws.
 * The member queries build rows of {relation id, User, Post} from the DAO iterator; the other
 * member methods filter or project those rows into user sets or JSON arrays. Adding a department
 * also registers a company-role row for it, and deleting one undoes that role before clearing the
 * department and user caches. The JSON tree methods pick between a root-wrapped or root-less tree
 * depending on the control type, role privileges and grade-authority setting.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.DepartmentTreeNode;
import com.fr.fs.cache.UserCache;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 部门管理
 */
public class DepartmentControl {

    /**
     * Shared instance, created lazily by getInstance on its first call and reused afterwards.
     */
    private static DepartmentControl dc; 

    public static DepartmentControl getInstance() {
        if (dc == null) {
        	dc = new DepartmentControl(); 
        }
        return dc;
    }    
    
    /**
     * 获取单个部门
     *  
     * @param did
     *            部门id
     * @return 该部门
     */
    public Department getDepartment(long did){
    	return DepartmentCache.getDepartment(did);
    }
    
    /**
     * 获取部门
     *  
     * @param depName 部门名字
     * @param did 父部门id
     * @return 该部门
     */
    public Department getDepartmentByNameAndPid(String depName, long did) throws Exception{
    	return DepartmentCache.getDepartmentByNameAndPid(depName, did);
    }

    /**
     * Delegates to the cache; the return value is whatever DepartmentCache reports for that parent
     * id.
     */
    public Long[] getDpidsByPid(long pid) throws Exception{
    	return DepartmentCache.getDpidsByPid(pid);
    }
    
    /**
     * 获取所部门下的成员
     * 
     * @param did
     *            部门id
     * @return 部门下的用户
     */
    public Set<User> getUsers(long did) throws Exception{
    	// A set is used because one user holding several posts in the department appears in
    	// several rows, and each user should be returned once.
    	Set<User> users = new HashSet<User>();
        List<Object[]> userPostList =getUserAndPosts(did);
        // getUserAndPosts returns null for a negative id, which becomes an empty set here.
        if(userPostList == null){
        	return users;
        }
        for(Object [] obj:userPostList){
        	users.add((User)obj[1]);
        }
        return users;
    }

    /**
     * 获取所部门下的成员和岗位信息
     * <p>每项为 {关系id, 用户, 岗位}
     * 
     * @param did 部门id
     * @return  部门下的用户与岗位信息，部门id小于0时返回null
     */
    public List getUserAndPosts(long did) throws Exception{
    	if(did<0){
    		return null;
    	}
    	// The DAO yields RelationObjects; each is split into a fixed three-slot array so callers
    	// index by position: 0 = relation id, 1 = User, 2 = Post.
    	Iterator userAndPostIt = FSConfig.getInstance().getControl().getDepartmentDAO().getUserAndPostIterator(did, true);
    	List<Object[]> list = new ArrayList<Object[]>();
    	while (userAndPostIt.hasNext()) {
			RelationObject relationObject = (RelationObject) userAndPostIt.next();
			Object[] objArray = new Object[3];
			objArray[0] = relationObject.getId();
			objArray[1] = relationObject.getValue(User.class);
			objArray[2] = relationObject.getValue(Post.class);
			list.add(objArray);
		}
    	
    	return list;
    }

    public JSONArray getUserAndPostsInfo(long did) throws Exception{
        JSONArray jsonArray = new JSONArray();
        // A negative did gives null, so the result is an empty array rather than an exception.
        List uAPList = getUserAndPosts(did);
        if(uAPList != null){
        	for (int i = 0, count = uAPList.size(); i < count; i++) {
        		Object[] objArray = (Object[]) uAPList.get(i);
        		JSONObject jsonObject = new JSONObject();
        		// The relation id is cast to Long, so it must be boxed as Long by getUserAndPosts;
        		// the row id lets callers address the user-post link itself.
        		jsonObject.put("id", ((Long)objArray[0]).longValue());
        		User user = (User)objArray[1];
        		jsonObject.put("userid", user.getId());
        		jsonObject.put("username", user.getUsername());
        		Post post = (Post)objArray[2];
        		jsonObject.put("postid", post.getId());
        		jsonObject.put("postname", post.getPostname());
        		jsonArray.put(jsonObject);
        	}   
        }
        return jsonArray;    	
    }

    public JSONArray getUserInfoByDepartAndPost(long did, long postid) throws Exception{
        JSONArray jsonArray = new JSONArray();
        List uAPList = getUserAndPosts(did);
        if(uAPList != null){
        	int size = uAPList.size();
        	for (int i = 0; i < size; i++) {
        		Object[] objArray = (Object[]) uAPList.get(i);
        		// Only rows whose post id equals postid are emitted; unlike getUserAndPostsInfo,
        		// the output carries realname and omits the post fields.
        		if(((Post)objArray[2]).getId() == postid){
        			JSONObject jsonObject = new JSONObject();
        			jsonObject.put("id", ((Long)objArray[0]).longValue());
        			User user = (User)objArray[1];
        			jsonObject.put("userid", user.getId());
        			jsonObject.put("username", user.getUsername());
        			jsonObject.put("realname", user.getRealname());
        			jsonArray.put(jsonObject);        			
        		}
        	}
        }
        return jsonArray;    	
    }
    
    /**
     * 更新部门名称
     * 
     * @param did
     *            部门id
     * @param newName
     *            新部门名
     */
    public boolean updateDepartmentName(long did,String newName) throws Exception{
    	if(did < 0 || StringUtils.isBlank(newName)) {
    		return false;
    	}
        Department dep = getDepartment(did);
        // Rejects the rename when a sibling under the same parent already has newName; this
        // includes the department itself, so renaming to its current name also returns false.
        Department parDep = getDepartmentByNameAndPid(newName,dep.getPid());
        if(parDep != null){
        	return false;
        }
       
        // The cache is touched only after the DAO reports success, so a failed database update
        // leaves the cache unchanged.
        if(FSConfig.getInstance().getControl().getDepartmentDAO().updateDepartmentName(did, newName)){
        	try{
        		DepartmentCache.cacheNewName(did, newName);
        	}catch(Exception e){
        		// If patching the cached name fails, the whole department cache is rebuilt so it
        		// cannot stay out of step with the database.
        		DepartmentCache.reInit();
        	}  
        	return true;
        }else{
        	return false;          
        }
    }

    /**
     * 添加部门
     * 若该部门已存在，则将已有部门id设置给department并返回false，
     * 不存在，则保存该部门并添加一个公司岗位的记录
     * 
     * @param department
     *            要添加的部门对象
     * 
     * @return boolean
     */
    public boolean addDepartment(Department department) throws Exception{
        if(department == null){
            return false;
        }
        Department dep = getDepartmentByNameAndPid(department.getName(),department.getPid());
        if(dep != null){
        	// On a duplicate name under the same parent, the caller's object receives the existing
        	// id, letting it refer to the existing department even though false is returned.
        	department.setId(dep.getId());
        	return false;
        }
        FSConfig.getInstance().getControl().getDepartmentDAO().save(department);
        // save is expected to assign an id; a negative id after saving is treated as a failed
        // insert and nothing is cached.
        if(department.getId() < 0){
        	return false;
        }
    	try{
    		DepartmentCache.cache(department);
    	}catch(Exception e){
    		DepartmentCache.reInit();
    	}
    	
        //默认添加公司岗位
        long compRoleId = CompanyRoleControl.getInstance().getPostAllID();        
        // Links the new department to the post-all company role id with an empty third argument,
        // so each department added here starts with that role entry.
        CompanyRole compRoleKey = new CompanyRole(compRoleId, department.getId(), "");
        CompanyRoleControl.getInstance().addCompanyRole(compRoleKey);
        return true;
    }
    
    /**
     * 获取部门显示名称
     * 
     * @param did
     *            部门id
     * @return String 部门显示名称，部门id小于0时返回null
     */    
    public String getDepartmentShowName(long did){
    	return getDepartmentShowName(did,null);
    }
    
    /**
     * 获取部门显示名称
     * 
     * @param did
     *            部门id
     * @param appendStr
     *          部门名称后追加字符串
     * @return String 部门显示名称，部门id小于0时返回null
     */
    public String getDepartmentShowName(long did,String appendStr){
    	if(did < 0){
    		return null;
    	}
    	return DepartmentCache.getShowDepartmentName(did,appendStr);
    }

    /**
     * 根据部门id获取部门path
     * @param did
     *            部门id
     * @return  部门id路径
     */
    public Long[] getDepartmentIDPath(long did){
    	if(did < 0){
    		return null;
    	}
    	return DepartmentCache.getDepartmentPath(did);
    }

    /**
     * 删除部门
     */
    public boolean deleteDepartment(long did) throws Exception{

    	boolean flag = true;
    	
    	try{
	        // Looks up the company role pairing this department with the post-all id; only the
	        // first match is deleted, and an empty list leaves flag true.
	        List crList = CompanyRoleControl.getInstance().getJRole(did, CompanyRoleControl.getInstance().getPostAllID(), false);
	        if(crList.size() > 0){
	            CompanyRole compRole = (CompanyRole) crList.get(0);
	            flag = CompanyRoleControl.getInstance().deleteCompanyRole(compRole.getId());
	        }
    	}catch(Exception e){
    		// A failure while removing the company role rebuilds the role cache and keeps flag at
    		// its previous value.
    		CompanyRoleCache.reInitCache();
    	}
    	
    	try{    		
    		// removeCache is called first so it runs even when flag is already false; the result
    		// is true only if both steps succeeded.
    		flag = DepartmentCache.removeCache(did) && flag;
    	}catch(Exception e){
    		DepartmentCache.reInit();
    	}
    	
		try{
			// Users still pointing at the removed department are refreshed; if that fails the
			// whole user cache is dropped so it is rebuilt rather than left stale.
			UserCache.refreshAfterDelDepartment(did);
		}catch(Exception e){
    		UserCache.removeAllCache();
		}
    	
        return flag;
    }
    
    /**
     * 根据部门权限获取部门
     * @param roleId 角色id
     * @param presetCrityPost 是否显示公司岗位专用的部门
     * @return 部门配置JSONArray
     */
    public JSONArray getDepartmentInfoPrivilege(long roleId, boolean presetCrityPost) throws Exception{
    	// The super custom role skips privilege filtering and receives the same output as
    	// getAllDepartmentInfo.
    	if(roleId == CustomRoleControl.getInstance().getSuperCustomRoleID()){
    		//超级用户
    		return getAllDepartmentInfo(presetCrityPost);
    	}
    	JSONArray jsonArray;
    	// Control type 0 wraps the visible departments under the root node; any other value
    	// returns them as top-level items.
    	if(FSConfig.getInstance().getControl().getControlType() == 0){
    		jsonArray = createPrivilegeJSONConfigFromRoot(roleId);
    	}else{
    		jsonArray = createPrivilegeJSONConfigWithNoRoot(roleId);
    	}
    	if(presetCrityPost){
    		// The department with the company-role-dedicated id is appended as a last item when
    		// requested; if the cache lacks it, nothing is added.
    		Department dep = DepartmentCache.getDepartment(CompanyRoleControl.getInstance().getDepartmentAllID());
    		if(dep != null){
    			jsonArray.put(dep.createJSONConfig());
    		}
    	}
    	return jsonArray;
    }

	private JSONArray createPrivilegeJSONConfigFromRoot(long roleId)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();

		DepartmentTreeNode parent = DepartmentCache.getRootNode();
		// The filtered children are built before the check so the same array serves both the
		// root-wrapped and the root-less result.
		JSONArray childArray = createPrivilegeJSONConfigWithNoRoot(roleId);
		// With grade authority on, a role lacking the all-departments privilege must not see the
		// root, so only its permitted subtrees are returned.
		if (FSConfig.getInstance().isGradeAuthority()
				&& !hasAllDepartmentPrivilege(roleId)) {
			// 没有全部部门权限时去掉根节点
			return childArray;
		}
		JSONObject jsonObject = parent.getDepartment().createJSONConfig();
		// The root's own config gets the filtered children under "ChildNodes", giving a
		// single-element array holding the whole tree.
		jsonObject.put("ChildNodes", childArray);
		jsonArray.put(jsonObject);
		
		return jsonArray;
	}

	private JSONArray createPrivilegeJSONConfigWithNoRoot(long roleId)
			throws JSONException {
		DepartmentTreeNode parent = DepartmentCache.getRootNode();
		// The root's children are filtered by roleId; a null or empty result yields an empty
		// array.
		DepartmentTreeNode[] depsTree = parent.getNodes(roleId, null);
		JSONArray childArray = new JSONArray();
		if(!ArrayUtils.isEmpty(depsTree)){
			for(DepartmentTreeNode treeNode : depsTree){
				childArray.put(treeNode.createJSONConfig());
			}
		}
		return childArray;
	}

    private boolean hasAllDepartmentPrivilege(long roleId) {
		// Starts as an empty set so a failed lookup, which is only logged, makes the method return
		// false instead of throwing.
		Set<RoleDepAndCRolePrivilege> privileges = new HashSet<RoleDepAndCRolePrivilege>();
		try {
			privileges = UserCache.getAllDepAndCRolePrivileges(roleId);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		Iterator iterator = privileges.iterator();
		while (iterator.hasNext()) {
			RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) iterator
					.next();
			// 部门类型且部门id为-1表示全部部门
			if (privilege.getType() == 0 && privilege.getDeporcroleid() == -1L) {
				return true;
			}
		}
		return false;
	}
    
    /**
     * 获取所有部门信息
     * @param presetCrityPost 是否显示公司岗位专用的部门
     * @return 部门配置JSONArray
     */
    public JSONArray getAllDepartmentInfo(boolean presetCrityPost) throws Exception{
    	JSONArray jsonArray = new JSONArray();
    	// Unlike the privilege version, the root's full config is used directly, so the whole tree
    	// is emitted without filtering.
    	if(FSConfig.getInstance().getControl().getControlType() == 0){
    		jsonArray.put(DepartmentCache.getRootNode().createJSONConfig());
    	}else{
	        // Any other control type lists each top-level child of the root as its own array item.
	        DepartmentTreeNode[] depsTree = DepartmentCache.getRootNode().getNodes();
	        if(!ArrayUtils.isEmpty(depsTree)){
	            for(int i = 0; i < depsTree.length; i++){
	                jsonArray.put(depsTree[i].createJSONConfig());
	            }
	        }
    	}
        if(presetCrityPost){
    		Department dep = DepartmentCache.getDepartment(CompanyRoleControl.getInstance().getDepartmentAllID());
    		if(dep != null){
    			jsonArray.put(dep.createJSONConfig());
    		}
    	}
        return jsonArray;
    }
    
}
