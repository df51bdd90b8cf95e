package com.fr.fs.dao.properties;

import com.fr.data.dao.DAOProperties;
import com.fr.data.impl.Connection;
import com.fr.fs.dao.FSDAOManager;

/**
 * The tables of the schedule, kept in the platform database.
 */
public class ScheduleDAOProperties extends DAOProperties {

    private static final ScheduleDAOProperties INSTANCE = new ScheduleDAOProperties();

    private ScheduleDAOProperties() {
    }

    public static ScheduleDAOProperties getInstance() {
        return INSTANCE;
    }

    public Connection createDataBaseConnection() {
        return FSDAOManager.createDatabaseConnection();
    }

    public java.sql.Connection createConnection() throws Exception {
        return createDataBaseConnection().createConnection();
    }
}
