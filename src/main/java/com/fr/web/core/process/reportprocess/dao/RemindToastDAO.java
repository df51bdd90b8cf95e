package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.RemindToast;

/**
 * The reminders waiting for the users.
 */
public class RemindToastDAO extends ProcessDAO<RemindToast> {

    private static final RemindToastDAO INSTANCE = new RemindToastDAO();

    private RemindToastDAO() {
        super(RemindToast.class, RemindToast.TABLE_MAPPER);
    }

    public static RemindToastDAO getInstance() {
        return INSTANCE;
    }
}
