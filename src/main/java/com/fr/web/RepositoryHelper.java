package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

/**
 * Helpers for repositories.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * @return the session the repository writes for
     */
    public static SessionIDInfor getSessionIDInfor(Repository repository) {
        return ((ReportRepositoryDeal) repository).getSessionIDInfor();
    }
}
