/*
 * For one department, deletes the company roles of each given post and clears the department and
 * post from that post's users, if the caller holds the custom module privilege. postid holds
 * comma-separated ids, and each is handled in turn. Roles whose post id equals getPostAllID() are
 * kept. The reply is a JSON object whose success flag is the AND of every delete and remove
 * result.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveCompanyRolePostAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "auth_removejrole_post";
	}

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long currentUserID = ServiceUtils
				.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(
    			currentUserID)) {
			throw new NoPrivilegeException();
		}
    	String departmentId = WebUtils.getHTTPRequestParameter(req, "departid");
        String pid = WebUtils.getHTTPRequestParameter(req, "postid");
        // Starts true and is ANDed with each call's result, so a single false makes it false. If
        // either parameter is missing, nothing changes and true is returned.
        boolean hasError = true;
        if (departmentId != null && pid != null) {
        	
            String[] postid = pid.split(",");
            // An id that fails to parse makes Long.valueOf throw NumberFormatException out of the
            // action, after any earlier posts were already processed.
            long departid = Long.valueOf(departmentId).longValue();
                            
            for (int i = 0; i < postid.length; i++) {
                long postId = Long.valueOf(postid[i]).longValue();
                
                //查找该部门、该职务下所有的角色
				List rolelist = CompanyRoleControl.getInstance().getJRole(
						departid, postId, false);
				if(rolelist != null && rolelist.size() > 0){
					for(int j = 0; j < rolelist.size(); j++){
						CompanyRole roledat = (CompanyRole)rolelist.get(j);
						long roleid = roledat.getId();
						if(roledat.getPostId() == CompanyRoleControl.getInstance().getPostAllID()){
							continue;
						}
						hasError &= CompanyRoleControl.getInstance().deleteCompanyRole(roleid);
					}
				}
                
				// The rows are reread for every post. Index 0 holds the user id as a Long and
				// index 2 holds the Post.
				List userPostList = DepartmentControl.getInstance().getUserAndPosts(departid);
				if(userPostList != null){
					int userPostNumber = userPostList.size();
					for(int j = 0; j < userPostNumber; j++){
						Object[] userPost = (Object[])userPostList.get(j);
						Post post = (Post)userPost[2];
						if(post.getId() == postId){
							long userID = ((Long)userPost[0]).longValue();
							hasError &= UserControl.getInstance().removeDepartmentAndPost2User(userID);
						}
					}
				}              
            }
        }
        // 结果的对象
        JSONObject jo = new JSONObject();
        jo.put("success", hasError);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
