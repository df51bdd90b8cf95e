package com.fr.base.fservice;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Map;

/**
 * What other modules ask the platform of its users and roles.
 */
public interface FServicePrivilegeProvider {

    long[] getCompanyRolesByUserId(long userId);

    long[] getCustomRolesByUserId(long userId);

    long[] getUsersByCompanyRoleId(long roleId);

    long[] getUsersByCustomRoleId(long roleId);

    /**
     * @return the user's id, -1 when there is no such user
     */
    long getUserIdByName(String username);

    /**
     * @return the mail address of each user who has one, by user name
     */
    Map getUserEmails() throws Exception;

    /**
     * @return the user (username, realname, email, departments: the ids of his departments), null when there is none
     */
    JSONObject getUser(long userId);

    /**
     * @param showName whether the text of a user is his real name with his user name, else the user name
     * @return the users, each {value: user name, text, username, realname}
     */
    JSONArray getAllUsers(boolean showName);

    /**
     * @return the company roles ({value: "1_" + id}) and custom roles ({value: "2_" + id}), each with its text,
     * departmentname and postname (a custom role's name as its post)
     */
    JSONArray getAllRoles();

    /**
     * @return the departments, each {value: id, text: its name}
     */
    JSONArray getAllDepart();

    /**
     * Adds a checker of the messages that wait for the users.
     */
    void addToastChecker(ToastChecker checker);

    /**
     * Sends the user the messages the checkers find waiting for him.
     */
    void startToastCheck(long userId);

    /**
     * @return the users who have a mail address, by name, as {text: name (or real name(name)), value: address}
     */
    JSONArray getAllMailUsers(Boolean showName) throws Exception;
}
