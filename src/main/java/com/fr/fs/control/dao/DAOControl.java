package com.fr.fs.control.dao;

/**
 * Where the platform keeps its users and departments: the platform database (type 0) or a data set (type 1).
 */
public interface DAOControl {

    int getControlType();

    UserDAO getUserDAO();

    DepartmentDAO getDepartmentDAO();

    FavoriteNodeDAO getFavoriteNodeDAO();

    BIReportDAO getBIReportDAO();

    BISharedReportDAO getBISharedReportDAO();

    PasswordValidator getPv();
}
