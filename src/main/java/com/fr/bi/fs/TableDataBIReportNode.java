package com.fr.bi.fs;

/**
 * A BI report kept with the users of a data set, by the name of its user.
 */
public class TableDataBIReportNode extends BIReportNode {

    private String userName;

    public TableDataBIReportNode(long id) {
        this.id = id;
    }

    public TableDataBIReportNode(String userName, BIReportNode report) {
        this(report.getId());
        this.userName = userName;
        setPath(report.getPath());
        setReportName(report.getReportName());
        setCreateTime(report.getCreateTime());
        setModifyTime(report.getModifyTime());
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
    public BIReportNode getBIReportNode(long userId) {
        BIReportNode report = new BIReportNode();
        report.setId(id);
        report.setUserId(userId);
        report.setPath(getPath());
        report.setReportName(getReportName());
        report.setCreateTime(getCreateTime());
        report.setModifyTime(getModifyTime());
        report.setDescription(getDescription());
        return report;
    }
}
