package com.fr.fs.control.dao;

/**
 * Which BI reports are shared with which users.
 */
public interface BISharedReportDAO {

    long[] findTemplateIdsByUserId(long userId) throws Exception;
}
