package com.fr.fs.cache.tabledata;

import com.fr.fs.adhoc.ADHOCReportNode;

/**
 * An ad-hoc report kept with the users of a data set, by the name of its user.
 */
public class TableDataADHOCReportNode extends ADHOCReportNode {

    private String userName;

    public TableDataADHOCReportNode(long id) {
        this.id = id;
    }

    public TableDataADHOCReportNode(String userName, ADHOCReportNode report) {
        this(report.getId());
        this.userName = userName;
        setPath(report.getPath());
        setReportName(report.getReportName());
        setDescription(report.getDescription());
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the report, of the user of that id
     */
    public ADHOCReportNode getADHOCReportNode(long userId) {
        ADHOCReportNode report = new ADHOCReportNode();
        report.setId(id);
        report.setUserId(userId);
        report.setPath(getPath());
        report.setReportName(getReportName());
        report.setDescription(getDescription());
        return report;
    }
}
