package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.HomePageCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.dao.FSDAOManager;

/**
 * Whether the platform is in use, and its data.
 */
public class FSContext {

    private static boolean dataInited;

    private FSContext() {
    }

    public static boolean isUseFS() {
        return FSConfig.getInstance().isUseFS();
    }

    /**
     * Puts the platform in use, when it is not: its configuration says so from now on, and its data is set up.
     */
    public static void setUseingFS() {
        if (isUseFS()) {
            return;
        }
        FSConfig.getInstance().setUseFS(true);
        try {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        initData();
    }

    /**
     * Sets up the platform's data once (again after resetDataOn): makes the platform database's missing tables,
     * reads the users of the data set that keeps them, if one does, and forgets what the caches hold, so that
     * they read it again.
     */
    public static synchronized void initData() {
        if (dataInited) {
            return;
        }
        dataInited = true;
        try {
            FSDAOManager.initDB();
            if (FSConfig.getInstance().getControl().getControlType() == 1) {
                TableDataSyncDB.getInstance().reinit();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        UserCache.removeAllCache();
        DepartmentCache.reInit();
        CompanyRoleCache.reInitCache();
        CustomRoleCache.reInitCache();
        EntryCache.reInit();
        HomePageCache.reInit();
    }

    /**
     * Lets the next initData set up the platform's data again.
     */
    public static synchronized void resetDataOn() {
        dataInited = false;
    }
}
