package com.fr.web.core.process.reportprocess;

import com.fr.base.fservice.ToastChecker;
import com.fr.json.JSONArray;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.platform.SystemToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the alerts and reminders of the workflow that wait for a user.
 */
public class ProcessToastChecker implements ToastChecker {

    private static final ProcessToastChecker INSTANCE = new ProcessToastChecker();

    private ProcessToastChecker() {
    }

    public static ProcessToastChecker getInstance() {
        return INSTANCE;
    }

    public JSONArray check(long userId) throws Exception {
        List toasts = new ArrayList(AlertToastDAO.getInstance().listByFieldValue("userId", userId));
        toasts.addAll(RemindToastDAO.getInstance().listByFieldValue("userId", userId));
        JSONArray array = new JSONArray();
        for (int i = 0; i < toasts.size(); i++) {
            array.put(((SystemToast) toasts.get(i)).createJSONObject());
        }
        return array;
    }
}
