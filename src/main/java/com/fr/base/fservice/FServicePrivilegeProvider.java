package com.fr.base.fservice;

import com.fr.json.JSONArray;

import java.util.Map;

/**
 * What other modules ask the platform of its users and roles.
 */
public interface FServicePrivilegeProvider {

    long[] getCompanyRolesByUserId(long userId) throws Exception;

    long[] getCustomRolesByUserId(long userId) throws Exception;

    long[] getUsersByCompanyRoleId(long roleId) throws Exception;

    long[] getUsersByCustomRoleId(long roleId) throws Exception;

    /**
     * @return the user's id, -1 when there is no such user
     */
    long getUserIdByName(String username) throws Exception;

    /**
     * @return the mail address of each user who has one, by user name
     */
    Map getUserEmails() throws Exception;

    /**
     * @return the users who have a mail address, by name, as {text: name (or real name(name)), value: address}
     */
    JSONArray getAllMailUsers(Boolean showName) throws Exception;
}
