package com.fr.fs.control.dao;

import com.fr.bi.fs.BIReportNode;

import java.util.List;

/**
 * The users' BI reports.
 */
public interface BIReportDAO {

    List findByUserID(long userId) throws Exception;

    BIReportNode findByID(long id) throws Exception;
}
