package com.fr.fs.control;

/**
 * The management modules of the platform a user may use: the super manager all of them, other users those their roles give.
 */
public class ModuleControl {

    /**
     * Users, departments, posts and roles.
     */
    public static final long CUSTOM_MODULE_ID = 1;
    /**
     * The privileges of roles.
     */
    public static final long PRIVILEGE_MODULE_ID = 2;

    private static final ModuleControl INSTANCE = new ModuleControl();

    public static ModuleControl getInstance() {
        return INSTANCE;
    }

    public boolean hasCustomModulePrivilege(long userId) {
        return UserControl.getInstance().hasModulePrivilege(userId, CUSTOM_MODULE_ID);
    }

    public boolean hasPrivilegeModulePrivilege(long userId) {
        return UserControl.getInstance().hasModulePrivilege(userId, PRIVILEGE_MODULE_ID);
    }
}
