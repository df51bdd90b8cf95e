package com.fr.base.fservice;

import com.fr.json.JSONArray;

/**
 * Finds the messages (toasts) that wait for a user of the platform.
 */
public interface ToastChecker {

    /**
     * @return the messages waiting for the user
     */
    JSONArray check(long userId) throws Exception;
}
