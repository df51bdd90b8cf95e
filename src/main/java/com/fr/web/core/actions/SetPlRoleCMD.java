/*
 * Edits reportlet Excel-submit permissions of a role, chosen by the state parameter: 0 edits, 1
 * adds and 2 deletes. Add and edit parse the reports_add and reports_remove JSON arrays of paths.
 * They apply those arrays to the role's allocation, which a new role, a rename or a lookup
 * provides. Every change goes through one authority filter, which is always ended in the finally
 * block.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改权限
 *  
 */
public class SetPlRoleCMD extends ActionNoSessionCMD {
    private static int STATE_EDIT   = 0;

    private static int STATE_ADD    = 1;

    private static int STATE_DELETE = 2;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // The filter is ended by doEnd in finally, on success and on failure alike.
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(true);
        try {
            String roleName = WebUtils.getHTTPRequestParameter(req, "roleName");
            String roleNewName = WebUtils.getHTTPRequestParameter(req, "newRoleName");
            // parseInt throws NumberFormatException for a missing or non-numeric state; that
            // exception is logged and rethrown.
            int state = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "state"));
            String addArray = WebUtils.getHTTPRequestParameter(req, "reports_add");
            String removeArray = WebUtils.getHTTPRequestParameter(req, "reports_remove");

            // Deleting uses only roleName; the new name and both path arrays are ignored.
            if (state == STATE_DELETE) {
                AuthorityRoleDAOManager.removeAuthorityRole(filter, new Authority(roleName), false);
            } else {
                JSONArray addJOA = new JSONArray(addArray);
                JSONArray removeJOA = new JSONArray(removeArray);
                Allocation allocation = null;
                // Adding registers the role under newRoleName with a fresh allocation, which the
                // loops below fill.
                if (state == STATE_ADD) {
                    allocation = new Allocation();
                    AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority(roleNewName),
                            allocation, true, false);
                } else {
                    // Any state other than 1 or 2 takes this edit path. With a new name the role
                    // is renamed and its allocation returned; without one the current allocation
                    // is looked up.
                    if (roleNewName != null) {
                        allocation = AuthorityRoleDAOManager.changeAuthorityRoleName(filter,
                                roleName, roleNewName, false);
                    } else {
                        AuthorityAllocation authorityAllocation = AuthorityRoleDAOManager
                                .getAuthorityAllocation(filter, roleName);
                        if (authorityAllocation != null) {
                            allocation = authorityAllocation.getAllocation();
                        }

                    }
                }

                // With no allocation found, the parsed path arrays are not applied.
                if (allocation != null) {
                    for (int i = 0; i < addJOA.length(); i++) {
                        allocation.addExcelSubmit(new FileFrag(addJOA.getString(i), false));
                    }
                    for (int i = 0; i < removeJOA.length(); i++) {
                        allocation.removeExcelSubmit(new FileFrag(removeJOA.getString(i), false));
                    }
                }
            }

        } catch (Exception ex) {
            // Logged here and rethrown, so the caller still sees the failure after the filter is
            // ended.
            FRContext.getLogger().error(ex.getMessage(), ex);
            throw ex;

        } finally {
            AuthorityRoleDAOManager.doEnd(filter);
        }
    }

    /**
     * getCMD
     * @return cmd
     */
    public String getCMD() {
        return "set_pl_role";
    }
}
