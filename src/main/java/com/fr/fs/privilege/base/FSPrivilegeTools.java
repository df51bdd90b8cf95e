/*
 * Evaluates a role's privileges on platform entries and on report template paths, and builds the
 * JSON used to display them. Entry privileges are EntryTypeAndID items in a Set, where type 0
 * denotes a folder. Folder grants reach descendants by walking parent ids through EntryControl,
 * and the item (0, -1) acts as a super privilege. Template privileges are RoleTemplatePrivilege
 * items that carry a path and page, write and design flags. filterFile and the recursive
 * getReportletsOfCurrentEnv use them to build a filtered reportlet tree. getEntryUsers uses the
 * entry rules to merge, per user, the flags from every company and custom role.
 */
package com.fr.fs.privilege.base;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FSPrivilegeTools {

    /**
     * Created eagerly when the class loads; the class keeps no mutable state of its own, so the
     * single instance is shared.
     */
    private static FSPrivilegeTools FSPT = new FSPrivilegeTools();

    private FSPrivilegeTools() {
    }

    public static FSPrivilegeTools getInstance() {
        return FSPT;
    }

    /**
     * 要改变目录时权限的判断(是否有指定目录的编辑权限或所拥有目录下有编辑权限).
     *
     * @param privileges 权限集
     * @param et         条目和条目的类型
     * @return 是true否false
     */
    public boolean hasFolderEditPrivilege(Set privileges, EntryTypeAndID et) {
        //判断是否有超级权限
        if (privileges.contains(EntryTypeAndID.getInstance(0, -1L))) {
            // The super privilege grants edit on any entry, before any per-entry check.
            return true;
        }

        // Each element must be an EntryTypeAndID, because of the cast below.
        Iterator it = privileges.iterator();
        while (it.hasNext()) {
            EntryTypeAndID privilege = (EntryTypeAndID) it.next();
            // A direct grant needs both an equal entry and an edit flag of 1.
            if (ComparatorUtils.equals(privilege, et) && privilege.getEdit() == 1L) {
                return true;
            }
            //如果选中THEME编辑权限
            if (privilege.getType() == 0 && privilege.getEdit() == 1L) {
                // For every folder privilege that has edit, the target's ancestor chain is walked
                // again from the target itself.
                Entry entry = EntryControl.getInstance().getEntry(et.getType(), et.getId());

                // Climbs parent ids until one is not positive. For a report in folder 7 inside
                // folder 3, a folder privilege with id 3 matches on the second step.
                while (entry.getParentId() > 0) {
                    if (entry.getParentId() == privilege.getId()) {
                        return true;
                    }

                    entry = EntryControl.getInstance().getEntry(0, entry.getParentId());
                }
            }

        }
        return false;
    }


    /**
     * 返回条目和条目类型已包含权限.
     *
     * @param privileges 权限
     * @param et         条目类型
     * @return 条目和条目类型
     */
    public EntryTypeAndID getEntryPrivilege(Set privileges, EntryTypeAndID et) {
        // Returns the set's own matching object when it has a non-zero view. Otherwise et is
        // filled in from the nearest ancestor folder that has a recorded privilege, or from the
        // super privilege, and then returned.
        EntryTypeAndID entryPrivilege = getEntryPrivilegeNoFolder(privileges, et);
        //如果有权限, 则直接返回EntryPrivilege
        if (entryPrivilege.getView() != 0L) {
            return entryPrivilege;
        }
        //如果条目没有权限,则逐级向上查找父节点的权限
        Entry en = EntryControl.getInstance().getEntry(et.getType(), et.getId());
        // Only the nearest ancestor folder with a non-zero view decides; folders further up are
        // not consulted after it.
        while (en != null && en.getParentId() > 0) {
            EntryTypeAndID fake = EntryTypeAndID.getInstance(0, en.getParentId());
            EntryTypeAndID epf = getEntryPrivilegeNoFolder(privileges, fake);
            // Flags cascade, and each needs the one before it. Parent view 1, authorized 1, edit 0
            // gives et view 1 and authorized 1, with edit unchanged. A parent view of 2 leaves et
            // unchanged.
            if (epf.getView() != 0L) {
                if (epf.getView() != 1L) {
                    return et;
                }
                // This mutates the caller's et object, so callers that reuse it must recreate it
                // afterwards.
                et.setView(1L);

                if (epf.getAuthorized() != 1L) {
                    return et;
                }
                et.setAuthorized(1L);
                if (epf.getEdit() != 1L) {
                    return et;
                }
                et.setEdit(1L);
                return et;
            }
            en = EntryControl.getInstance().getEntry(0, en.getParentId());
        }

        //如果有超级权限
        if (privileges.contains(EntryTypeAndID.getInstance(0, -1L))) {
            // Reached only when no ancestor folder decided, so a folder grant of view 2 takes
            // precedence over the super privilege.
            et.setView(1L);
            et.setAuthorized(1L);
            et.setEdit(1L);
        }

        // May be the caller's own object, either unchanged or mutated; the view flag tells callers
        // whether any grant applied.
        return et;
    }

    /**
     * 是否由当前路径的权限(设计).
     *
     * @param path       路径
     * @param privileges FS权限位
     * @return 是true否false
     * @throws Exception 异常
     */
    public boolean hasDesignPrivilege(String path, Set privileges) throws Exception {
        // Both paths are given a leading slash so that a and /a compare equal.
        path = StringUtils.perfectStart(path, "/");
        Iterator it = privileges.iterator();
        while (it.hasNext()) {
            RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) it.next();
            // A design grant covers the path itself or anything below it. Adding a trailing slash
            // stops /a from covering /ab/x.cpt while still covering /a/x.cpt.
            String p = StringUtils.perfectStart(rtp.getPath(), "/");
            //只要路径在有design权限的目录或模版下,就返回true
            if (rtp.getDesign() == 1 && (ComparatorUtils.equals(path, p) || path.startsWith(p.endsWith("/") ? p : p + "/"))) {
                return true;
            }
        }
        return false;

    }

    /**
     * 是否有当前路径的权限(page或write)
     *
     * @param path       路径
     * @param privileges FS权限位
     * @return 是true否false
     * @throws Exception 异常
     */
    public boolean hasPageOrWritePrivilege(String path, Set privileges) throws Exception {
        path = StringUtils.perfectStart(path, "/");
        Iterator it = privileges.iterator();
        while (it.hasNext()) {
            RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) it.next();
            // Unlike the design check, only an exact path match counts, so page and write grants
            // on a folder do not reach the templates inside it.
            String p = StringUtils.perfectStart(rtp.getPath(), "/");
            //只要该路径的模版有page或write权限,就返回true
            if ((rtp.getPage() == 1 || rtp.getWrite() == 1) && ComparatorUtils.equals(p, path)) {
                return true;
            }
        }
        return false;

    }


    /**
     * Appends to children each file node that some privilege at the requested level covers. It
     * first copies that privilege's page, write and design flags onto the node.
     */
    public void filterFile(FileNode[] files, Set privileges, ArrayList children, int filterLevel) throws Exception {
        for (int i = 0; i < files.length; i++) {
            String path = files[i].getEnvPath();
            //当env.path为/结尾的路径,
            //代表env的根路径
            if (StringUtils.isBlank(path.substring(path.indexOf("/")))) {
                // Nodes whose path after the first slash is blank are skipped and never added.
                continue;
            }

            Iterator it = privileges.iterator();
            while (it.hasNext()) {
                RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) it.next();
                // Privileges without the flag required by filterLevel are ignored for this node.
                if (!hasPrivilege(rtp, filterLevel)) {
                    continue;
                }
                // The first qualifying privilege in the set's iteration order supplies the flags.
                // The break keeps each node from being added more than once.
                if (examineTemplatePath(files[i], rtp)) {
                    files[i].setPage(rtp.getPage());
                    files[i].setWrite(rtp.getWrite());
                    files[i].setDesign(rtp.getDesign());
                    children.add(files[i]);
                    break;
                }

            }
        }

    }


    /**
     * 　列出模版路径下,所有用户＋角色,已含权限的JSONList
     *
     * @param templatePath 模版路径
     * @return 已包含权限的用户角色列表
     * @throws Exception 抛出异常
     */
    public JSONArray getEntryUsers(String templatePath) throws Exception {
        JSONArray jsonArray = new JSONArray();
        if (StringUtils.isBlank(templatePath)) {
            return jsonArray;
        }
        // Company roles are processed before custom roles, and both write into the same array, so
        // flags merge per user across both kinds.
        addUserFromCompanyRole(jsonArray, templatePath);
        addUserFromCustomRole(jsonArray, templatePath);
        return jsonArray;
    }


    private void addUserFromCompanyRole(JSONArray jsonArray, String tempPath) throws Exception {
        // The first character gives the entry type and the rest gives the id; 1123 parses as type
        // 1, id 123. Non-numeric text throws NumberFormatException.
        int type = Integer.parseInt(tempPath.substring(0, 1));
        long id = Long.parseLong(tempPath.substring(1));
        EntryTypeAndID entry = EntryTypeAndID.getInstance(type, id);
        List crList = CompanyRoleControl.getInstance().getAllCompanyRole();
        for (int i = 0; i < crList.size(); i++) {
            CompanyRole companyRole = (CompanyRole) crList.get(i);
            List rolePrivileges = CompanyRoleControl.getInstance().getAllEntryPrivileges(companyRole.getId());
            Set privileges = new HashSet();
            privileges.addAll(rolePrivileges);
            // getEntryPrivilege may set flags on entry. Every call that changes it sets view to 1,
            // so it counts as a hit below.
            EntryTypeAndID et = getInstance().getEntryPrivilege(privileges, entry);
            if (et.getView() != 0L) {
                addCompanyUser(companyRole, et, jsonArray);
                // Recreated after a hit so that flags copied onto entry for this role do not carry
                // over to the next role.
                entry = EntryTypeAndID.getInstance(type, id);
            }
        }
    }


    /**
     * Same flow as the company-role pass, but over custom roles and their members.
     */
    private void addUserFromCustomRole(JSONArray jsonArray, String tempPath) throws Exception {
        int type = Integer.parseInt(tempPath.substring(0, 1));
        long id = Long.parseLong(tempPath.substring(1));
        EntryTypeAndID entry = EntryTypeAndID.getInstance(type, id);
        List crList = CustomRoleControl.getInstance().getAllCustomRole();
        for (int i = 0; i < crList.size(); i++) {
            CustomRole companyRole = (CustomRole) crList.get(i);
            List rolePrivileges = CustomRoleControl.getInstance().getAllEntryPrivileges(companyRole.getId());
            Set privileges = new HashSet();
            privileges.addAll(rolePrivileges);
            EntryTypeAndID et = getInstance().getEntryPrivilege(privileges, entry);
            if (et.getView() != 0L) {
                addCustomUser(companyRole, et, jsonArray);
                entry = EntryTypeAndID.getInstance(type, id);
            }
        }

    }


    /**
     * Adds every member of the role to the array, each with the flags the role grants on the
     * entry.
     */
    private void addCompanyUser(CompanyRole cr, EntryTypeAndID et, JSONArray jsonArray) throws Exception {
        Set studentsID = CompanyRoleControl.getInstance().getUsersID(cr.getId());
        Iterator it_Student = studentsID.iterator();
        while (it_Student.hasNext()) {
            long studentID = ((Long) it_Student.next()).longValue();
            User student = UserControl.getInstance().getUser(studentID);
            addUser(student, jsonArray, et);
        }

    }


    private void addCustomUser(CustomRole cr, EntryTypeAndID et, JSONArray jsonArray) throws Exception {
        Set studentsID = CustomRoleControl.getInstance().getUsersID(cr.getId());
        Iterator it_Student = studentsID.iterator();
        while (it_Student.hasNext()) {
            long studentID = ((Long) it_Student.next()).longValue();
            User student = UserControl.getInstance().getUser(studentID);
            addUser(student, jsonArray, et);
        }
    }


    /**
     * Merges one user's flags into the array, with one JSON object per user id. Repeated users
     * only have flags raised from 0 to 1, never lowered, so the final value is the OR across all
     * their roles.
     */
    private void addUser(User student, JSONArray jsonArray, EntryTypeAndID et) throws Exception {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            if (jo.getLong("id") == student.getId()) {
                long view = getView(et.getView());
                long jo_view = jo.getLong("view");
                // A stored value that is neither 0 nor 1 is left as it is.
                if (jo_view == 0 && view == 1) {
                    jo.put("view", 1);
                }
                long design = getDesignAndEdit(et.getAuthorized());
                long jo_design = jo.getLong("design");
                if (jo_design == 0 && design == 1) {
                    jo.put("design", 1);
                }
                long edit = getDesignAndEdit(et.getEdit());
                long jo_edit = jo.getLong("edit");
                if (jo_edit == 0 && edit == 1) {
                    jo.put("edit", 1);
                }
                return;
            }
        }
        // The design key takes its value from the entry's authorized flag, not from a separate
        // design flag.
        JSONObject jo = student.createUnEditInfoJSONConfig();
        jo.put("view", getView(et.getView()));
        // 需要设计权限
        jo.put("design", getDesignAndEdit(et.getAuthorized()));
        jo.put("edit", getDesignAndEdit(et.getEdit()));
        jo.put("id", student.getId());
        jsonArray.put(jo);

    }


    /**
     * A view value of 2 is shown as 1; every other value passes through unchanged.
     */
    private long getView(long view) {
//        如果获取的权限为可见不可控等，显示时显示为可见可控，不能做任何更改
        if (view == 2) {
            view = 1;

        }

        return view;
    }


    /**
     * A value of 2 is shown as 0; every other value passes through unchanged.
     */
    private long getDesignAndEdit(long design) {
//        如果获取的权限为可见不可控等，显示时显示为不可见不可控
        if (design == 2) {
            design = 0;

        }

        return design;
    }


    /**
     * When a user has only part authority in the path and not have all privilege
     * this method can return the exactly path to display
     * eg: path1=/xx/xxx path2=/xx/xx/xxx.cpt return path2
     *
     * @param fn  path1=/xx/xxx
     * @param rtp path2=/xx/xx/xxx.cpt
     * @return true if the path is correct
     */
    private boolean examineTemplatePath(FileNode fn, RoleTemplatePrivilege rtp) {
        // The prefix before the first slash, the environment root such as reportlets, is dropped,
        // which leaves a path starting with a slash.
        String oldPath = fn.getEnvPath();
        oldPath = oldPath.substring(oldPath.indexOf("/"));

        if (ComparatorUtils.equals(oldPath, "/" + rtp.getPath())) {
            return true;
        }
        // Splitting on the leading slash gives an empty first segment on both sides, and these
        // always match.
        String[] fileNames = StringUtils.perfectStart(oldPath, "/").split("/");
        String[] rtpPaths = StringUtils.perfectStart(rtp.getPath(), "/").split("/");
        // A node deeper than the privilege path matches when the privilege's segments are its
        // prefix, meaning it lies inside a privileged folder.
        if (fileNames.length > rtpPaths.length) {
            int length = rtpPaths.length;
            for (int i = 0; i < length; i++) {
                if (!ComparatorUtils.equals(fileNames[i], rtpPaths[i])) {
                    return false;
                }
            }

            return true;
        } else if (fn.isDirectory() && rtpPaths.length > fileNames.length) {
            int length = fileNames.length;
            for (int i = 0; i < length; i++) {
                if (!ComparatorUtils.equals(fileNames[i], rtpPaths[i])) {
                    return false;
                }
            }

            return true;
        } else {
            // Equal depth without an exact match is never a match.
            return false;
        }
    }


    /**
     * 得到当前环境的报表脚本,先获取根目录
     *
     * @param reportlets 当前的根文件夹下的文件
     * @return 文件
     * @throws Exception 异常
     */
    public static JSONArray getReportletsOfCurrentEnv(FileNode[] reportlets, Set privileges, IdGenerator id, String type, int filterLevel) throws Exception {

        JSONArray reports = new JSONArray();
        // Builds one JSON node per filtered and sorted file. Each node's page, write and design
        // values come from what filterFile set on the FileNode.
        FileNode[] fs = ReportWebUtils.filterAndSortFile(reportlets, type);
        for (int i = 0; i < fs.length; i++) {
            FileNode currentFile = fs[i];
            // Removes the reportlets prefix and its slash, 11 characters in all, so
            // reportlets/a/b.cpt becomes a/b.cpt.
            String filePath = currentFile.getEnvPath().substring("reportlets".length() + 1);

            JSONObject currentJO = new JSONObject();
            // The node is added before its fields are filled, so a JSONException leaves a partly
            // filled node in the result.
            reports.put(currentJO);
            try {
                currentJO.put("id", id.generateId());
                currentJO.put("text", currentFile.getName());
                currentJO.put("value", currentFile.getName());
                currentJO.put("path", filePath);
                currentJO.put("complete", true);
                currentJO.put("isexpand", false);
                currentJO.put("page", currentFile.getPage());
                currentJO.put("write", currentFile.getWrite());
                currentJO.put("design", currentFile.getDesign());

                if (currentFile.isDirectory()) {
                    currentJO.put("hasChildren", true);
                    // Children are listed directly from the current environment and filtered at
                    // the same level before recursing. A directory whose children are all filtered
                    // out still gets an empty ChildNodes array.
                    FileNode[] temp = FRContext.getCurrentEnv().listFile(currentFile.getEnvPath());
                    ArrayList array = new ArrayList();
                    getInstance().filterFile(temp, privileges, array, filterLevel);
                    FileNode[] files = new FileNode[array.size()];
                    int size = array.size();
                    for (int j = 0; j < size; j++) {
                        files[j] = (FileNode) array.get(j);
                    }
                    // The same generator is passed down, so every node in the tree draws its id
                    // from one sequence.
                    JSONArray childNodes = getReportletsOfCurrentEnv(files, privileges, id, type, filterLevel);
                    currentJO.put("ChildNodes", childNodes);
                }
            } catch (JSONException jsonE) {
                FRContext.getLogger().error(jsonE.getMessage(), jsonE);
            }
        }

        return reports;


    }

    private boolean isCptOrFrm(RoleTemplatePrivilege temp) {
        String path = temp.getPath();

        // True only for paths ending in .cpt or .frm.
        return path.endsWith(".cpt") || path.endsWith(".frm");
    }


    public static final int FILTERLEVELPAGE = 1;

    public static final int FILTERLEVELWRITE = 2;

    public static final int FILTERLEVELDESIGN = 3;

    /**
     * Maps a filter level to the flag it requires. FILTERLEVELNONE, like any other unlisted value,
     * lets every privilege through.
     */
    private boolean hasPrivilege(RoleTemplatePrivilege temp, int filterLevel) {
        if (filterLevel == FILTERLEVELPAGE) {
            return temp.getPage() == 1;
        } else if (filterLevel == FILTERLEVELWRITE) {
            return temp.getWrite() == 1;
        } else if (filterLevel == FILTERLEVELDESIGN) {
            return temp.getDesign() == 1;
        }
        return true;
    }

    public static final int FILTERLEVELNONE = 0;


    /**
     * Returns the edit flag of the nearest ancestor folder present in the set, or 0 when none is
     * found or en is null.
     */
    private long getEditFromParent(Set privileges, Entry en) {
        while (en != null && en.getParentId() > 0) {
            EntryTypeAndID fake = EntryTypeAndID.getInstance(0, en.getParentId());
            Iterator it = privileges.iterator();
            while (it.hasNext()) {
                EntryTypeAndID epf = (EntryTypeAndID) it.next();
                if (ComparatorUtils.equals(epf, fake)) {
                    return epf.getEdit();
                }
            }
            en = EntryControl.getInstance().getEntry(0, en.getParentId());
        }
        return 0;
    }


    /**
     * Linear scan with equality and no ancestor lookup. A match returns the set's own object, so
     * its stored flags are visible to the caller.
     */
    private EntryTypeAndID getEntryPrivilegeNoFolder(Set privileges, EntryTypeAndID et) {
        Iterator it = privileges.iterator();
        while (it.hasNext()) {
            EntryTypeAndID epf = (EntryTypeAndID) it.next();
            if (ComparatorUtils.equals(epf, et)) {
                return epf;
            }
        }
        // No match: et itself is returned unchanged.
        return et;
    }


}
