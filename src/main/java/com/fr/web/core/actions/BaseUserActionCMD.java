package com.fr.web.core.actions;

/**
 * An action of a designer signed in to the server.
 */
public abstract class BaseUserActionCMD implements UserActionCMD {
}
