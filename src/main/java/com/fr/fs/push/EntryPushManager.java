package com.fr.fs.push;

import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

/**
 * Pushes messages about entries to the users' mobile clients. No push server serves this platform, so a
 * message is written to the log.
 */
public class EntryPushManager {

    private static final EntryPushManager INSTANCE = new EntryPushManager();

    private EntryPushManager() {
    }

    public static EntryPushManager getInstance() {
        return INSTANCE;
    }

    public void push(JSONObject message, String[] users) {
        FRLogger.getLogger().info("[Push] " + message + " to " + StableUtils.join(users, ","));
    }
}
