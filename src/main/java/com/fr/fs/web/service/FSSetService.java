package com.fr.fs.web.service;

import com.fr.web.core.ActionCMD;

/**
 * op=fs_set: the platform's settings: users, roles and their privileges.
 */
public class FSSetService extends ActionsService {

    public FSSetService() {
        super(new ActionCMD[]{
                new FSSetAuthSaveAction(),
                new FSSetAuthGetAllUserAction(),
                new FSSetAuthGetEntryUsersAction(),
                new FSSetAuthRemoveDepartAction(),
                new FSSetAuthRemoveCompanyRolePostAction()
        });
    }

    public String actionOP() {
        return "fs_set";
    }
}
