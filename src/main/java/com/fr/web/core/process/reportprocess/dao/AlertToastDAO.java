package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.AlertToast;

/**
 * The alerts waiting for the users.
 */
public class AlertToastDAO extends ProcessDAO<AlertToast> {

    private static final AlertToastDAO INSTANCE = new AlertToastDAO();

    private AlertToastDAO() {
        super(AlertToast.class, AlertToast.TABLE_MAPPER);
    }

    public static AlertToastDAO getInstance() {
        return INSTANCE;
    }
}
