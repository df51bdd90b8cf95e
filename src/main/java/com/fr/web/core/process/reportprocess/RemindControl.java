package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;

/**
 * How the operators of a task are reminded when it comes to them: {useEmail, email_to: [user names], email_title,
 * email_context, useToast, toast_to: [user names], toast_context}.
 */
public class RemindControl {

    private final JSONObject jo;

    public RemindControl(String control) {
        this.jo = new JSONObject(control);
    }

    public boolean isUseEmail() {
        return jo.optBoolean("useEmail");
    }

    /**
     * @return the JSON array of the users mailed
     */
    public String getEmail_to() {
        return jo.optString("email_to", "[]");
    }

    public String getEmail_title() {
        return jo.optString("email_title");
    }

    public String getEmail_context() {
        return jo.optString("email_context");
    }

    public boolean isUseToast() {
        return jo.optBoolean("useToast");
    }

    /**
     * @return the JSON array of the users shown the message
     */
    public String getToast_to() {
        return jo.optString("toast_to", "[]");
    }

    public String getToast_context() {
        return jo.optString("toast_context");
    }
}
