package com.fr.privilege;

/**
 * The answers a module registers for the refusals of the privilege checks: not logged in (auth error), logged in
 * without the privilege (role error), the login timed out, and a login asked for with an encrypted password.
 */
public class PrivilegeHandlerFactory {

    private static PrivilegeHandler authErrorHandler;
    private static PrivilegeHandler roleErrorHandler;
    private static PrivilegeHandler authTimeoutHandler;
    private static PrivilegeHandler encryptSignInHandler;

    private PrivilegeHandlerFactory() {
    }

    public static void registerAuthErrorHandler(PrivilegeHandler handler) {
        authErrorHandler = handler;
    }

    public static void registerRoleErrorHandler(PrivilegeHandler handler) {
        roleErrorHandler = handler;
    }

    public static void registerAuthTimeoutHandler(PrivilegeHandler handler) {
        authTimeoutHandler = handler;
    }

    public static void registerEncryptSignInHandler(PrivilegeHandler handler) {
        encryptSignInHandler = handler;
    }

    public static PrivilegeHandler getAuthErrorHandler() {
        return authErrorHandler;
    }

    public static PrivilegeHandler getRoleErrorHandler() {
        return roleErrorHandler;
    }

    public static PrivilegeHandler getAuthTimeoutHandler() {
        return authTimeoutHandler;
    }

    public static PrivilegeHandler getEncryptSignInHandler() {
        return encryptSignInHandler;
    }
}
