package com.fr.web.core.actions;

/**
 * An action of a designer working on the server, as BaseUserActionCMD.
 */
public abstract class UserActionBase extends BaseUserActionCMD {
}
