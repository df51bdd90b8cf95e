package com.fr.fs;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.stable.fun.Service;

import java.util.List;

/**
 * A plate of the platform: its services, tables, entries and privileges, and whether the licence opens it.
 * It has no client files or texts of its own unless it says so.
 */
public abstract class AbstractFSPlate implements FSPlate {

    public String[] getPlateJavaScriptFiles4WebClient() {
        return new String[0];
    }

    public String[] getPlateCssFiles4WebClient() {
        return new String[0];
    }

    public String getLocaleFile() {
        return null;
    }

    public abstract Service[] service4Register();

    /**
     * @return the mappers of the plate's tables
     */
    public abstract ObjectTableMapper[] mappers4Register();

    /**
     * @return the columns of the user data set that the plate reads
     */
    public abstract TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    public abstract List getAllPrivilegesID();

    public abstract List<EntryDAO> getEntryDaoAccess();

    /**
     * Brings the plate's tables up to date.
     */
    public abstract void refreshManager();

    /**
     * @return whether the licence opens the plate
     */
    public abstract boolean isSupport();
}
